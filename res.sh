# Unpacks each AAR that Maven copied to target/aar: its classes.jar (and libs/*.jar) into target/classes
# (so javac and the tests see them), its res/ into aapt's inputs. aapt (Debian's, v1) then builds R.java
# for the app and, with --extra-packages, for every library package, plus target/resources.ap_, which
# Robolectric loads through test_config.properties.
# aapt v1 reads neither aapt2's <id name=".."/> shorthand, nor android:lStar (API 31; Debian's
# framework-res.apk is API 29), nor a format given again to an android: attribute: all are
# rewritten in the unpacked copies only.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
args=(); pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  if [ -d $d/res ]; then
    find $d/res -path '*values*' -name '*.xml' -exec sed -i -E -e 's|<id name="([^"]*)"( */>\|></id>)|<item type="id" name="\1"/>|g' -e '\|<attr name="android:lStar"/>|d' \
      -e 's|<attr format="[^"]*" name="(android:[^"]*)"/>|<attr name="\1"/>|' {} +
    args+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
