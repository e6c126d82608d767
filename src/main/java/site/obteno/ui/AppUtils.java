/*
 * Gathers static helpers the screens share: one progress spinner kept in a static field, unit and
 * date conversions, request-header encoding, preference access, password encryption with an
 * Android Keystore key, and alert and keyboard helpers. Date text flows from toRelativeTime
 * through toLocalTime, which moves a UTC+9 time to the device zone, and then into parseDateTime,
 * which reads fields at fixed character positions. showProgress and dismissProgress share the
 * progressDialog field, so a spinner shown from one screen is the one the next dismissProgress
 * call closes. Most other methods keep no state between calls.
 */
package site.obteno.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.apache.commons.lang3.RandomStringUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * アプリ内での利用を想定したアクセッサや、共通して利用する処理
 */
public class AppUtils {

    /**
     * Only one spinner exists at a time. showProgress sets it, and dismissProgress sets it back to
     * null so the next show builds a new dialog.
     */
    private static ProgressDialog progressDialog;

    /** Android Keystoreでパスワードを暗号化する鍵の別名 */
    private static final String PASSWORD_KEY_ALIAS = "PASSWORD_KEY";

    /**
     * 進捗を表示
     * @param context コンテキスト
     * @param message メッセージ
     */
    public static void showProgress(Context context, String message) {
        // 現在別のプログレスバーを表示中でないならば
        if(progressDialog == null || !progressDialog.isShowing()) {
            // A dialog is built only when none is on screen, so a second call while one shows
            // keeps the first dialog and its message.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * 進捗を消す
     */
    public static void dismissProgress() {

        // 表示中のプログレスバーを消す
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the field tells the next showProgress call that no dialog is held.
            progressDialog = null;
        }
    }

    /**
     * dpをピクセルに換算
     * @param context コンテキスト
     * @param dp dp値
     * @return ピクセル値
     */
    static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // 160 dpi is the baseline density where one dp equals one pixel; at densityDpi 320 the
        // factor is 2, so 10 dp gives 20 px.
        return dp * (displayMetrics.densityDpi / 160.0f);
    }

    /**
     * 文字列の各文字から指定した値を減算
     * @param text 文字列
     * @param block 減じる値
     * @return 処理後の文字列
     */
    private static String BlockChar(String text , int block) {

        // Each character's code is lowered by block and cast back to char. With block 0 the text
        // comes back unchanged; encodeRequest relies on this shift to turn its stored pattern into
        // a date format.
        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0 ; i < text.length() ; i++) {
            char c = text.charAt(i);
            stringBuilder.append(String.valueOf((char) (c - block)));
        }
        return stringBuilder.toString();
    }

    /**
     * yyyymmdd形式の日付からの経過年数を算出
     * @param firstDate 日付文字列
     * @return 経過年数、未来日の場合は0、パースできない場合例外を送出
     * @throws ParseException 日付文字列のフォーマットエラー
     */
    static String calculateAge(String firstDate) throws ParseException {
        // Hyphens are removed so yyyy-MM-dd and yyyyMMdd input both parse with the one pattern and
        // both suit parseLong below.
        firstDate = firstDate.replace("-" , "");
        DateFormat format = new SimpleDateFormat("yyyyMMdd" , Locale.JAPAN);
        Calendar baseDate = Calendar.getInstance();
        // parseはParseExceptionを送出する
        baseDate.setTime(format.parse(firstDate));

        Date dateB = new Date();
        // A date later than now gives age 0 instead of a negative count.
        if(baseDate.getTime().after(dateB)) {
            return "0";
        }

        Calendar calB = Calendar.getInstance();
        calB.setTime(dateB);

        // 数値にしてみる
        long a = Long.parseLong(format.format(dateB));
        // parseLong throws NumberFormatException if anything but digits is left after the hyphens
        // are removed.
        long b = Long.parseLong(firstDate);

        // 差をとって月日を除外
        long result = a - b;
        // Subtracting the two yyyyMMdd numbers and dropping the last four digits counts whole
        // years. If today's month and day come before those of firstDate, the low digits borrow
        // and the year part drops by one, so a difference of 339914 gives 33.
        result = result / 10000;

        return String.valueOf(result);
    }

    /**
     * 年齢範囲の文字列を算出
     * @param context コンテキスト
     * @param iAge 数値の年齢
     * @return 年齢範囲の文字列
     */
    static String ageRangeText(Context context , int iAge) {

        // Five-year bands are picked by the first bound iAge falls under, so 37 gives
        // text_age_late30. Anything under 20, negatives included, gets text_age_late10.
        if(iAge < 20) {
            return context.getString(R.string.text_age_late10);
        }else if(iAge < 25) {
            return context.getString(R.string.text_age_early20);
        } else if (iAge < 30) {
            return context.getString(R.string.text_age_late20);
        } else if (iAge < 35) {
            return context.getString(R.string.text_age_early30);
        } else if (iAge < 40) {
            return context.getString(R.string.text_age_late30);
        } else if (iAge < 45) {
            return context.getString(R.string.text_age_early40);
        } else if (iAge < 50) {
            return context.getString(R.string.text_age_late40);
        } else if (iAge < 55) {
            return context.getString(R.string.text_age_early50);
        } else if (iAge < 60) {
            return context.getString(R.string.text_age_late50);
        } else if (iAge < 65) {
            return context.getString(R.string.text_age_early60);
        } else if (iAge < 70) {
            return context.getString(R.string.text_age_late60);
        } else if (iAge < 75) {
            return context.getString(R.string.text_age_early70);
        } else if (iAge < 80) {
            return context.getString(R.string.text_age_late70);
        } else if (iAge < 85) {
            return context.getString(R.string.text_age_early80);
        } else if (iAge < 90) {
            return context.getString(R.string.text_age_late80);
        } else if (iAge < 95) {
            return context.getString(R.string.text_age_early90);
        } else if (iAge < 100) {
            return context.getString(R.string.text_age_late90);
        }

        // Ages of 100 and above fall through to an empty string.
        return "";
    }

    /**
     * AndroidID
     * @param context コンテキスト
     * @return AndroidID
     */
    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 位置情報が取得可能か確認
     * @param context コンテキスト
     * @return 真 = 有効
     */
    static boolean isLocationEnabled(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 日時文字列をCalendarに変換
     * @param dateText 日時文字列
     * @return Calendar オブジェクト 失敗した場合はnull
     */
    private static Calendar parseDateTime(String dateText) {

        // longest possible representation "yyyy-MM-dd HH:mm:ss"

        if(dateText == null || dateText.length() < 10) {
            // Ten characters is the shortest form read, the date alone. Shorter or null text
            // yields null, which callers treat as unparsable.
            return null;
        }

        // cal関連の処理を共通化(デフォルト時間 00:00:00)
        Calendar cal = Calendar.getInstance();

        // Fields are read by fixed position, so any single separator works and toLocalTime's slash
        // form parses the same as a hyphen form. Non-digits in those positions throw
        // NumberFormatException.
        cal.set(Calendar.YEAR, Integer.parseInt(dateText.substring(0, 4)));
        // Calendar months are zero-based, so 07 is stored as 6.
        cal.set(Calendar.MONTH, Integer.parseInt(dateText.substring(5, 7)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateText.substring(8, 10)));

        // Time fields are read only when the text reaches 19 characters; otherwise the time is set
        // to midnight.
        if(dateText.length() >= 19) {
            int h = Integer.parseInt(dateText.substring(11, 13));
            int m = Integer.parseInt(dateText.substring(14, 16));
            int s = Integer.parseInt(dateText.substring(17, 19));
            cal.set(Calendar.HOUR_OF_DAY, h);
            cal.set(Calendar.MINUTE, m);
            cal.set(Calendar.SECOND, s);

        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }

        return cal;
    }

    /**
     * yyyy-mm-dd hh:mm:ssの文字列を相対時間の文字列に成形
     * @param datetimeText 日付文字列
     * @param context コンテキスト
     * @return 相対時間の文字列
     */
    static String toRelativeTime(String datetimeText , Context context) {

        // Null or empty input returns this empty string.
        String result = "";

        if(datetimeText != null && datetimeText.length() > 0) {
            // ローカルの日付
            result = toLocalTime(datetimeText);
            Calendar calNow = Calendar.getInstance();
            Calendar calRcv = parseDateTime(result);
            if(calRcv == null) {
                // toLocalTime gives an empty string for unparsable input, so this path returns
                // empty text.
                return result;
            }
            long recMs = calRcv.getTimeInMillis();
            long nowMs = calNow.getTimeInMillis();

            // 受信日が現在時刻より過去の場合、経過時間を取得
            if(nowMs >= recMs) {

                // 60分以内か
                double minDiff = (nowMs - recMs) / 1000.0 / 60.0;
                // Truncating the minute difference means 90 seconds reads as 1 minute, and
                // anything under a minute reads as text_now.
                long minSpan = (long) minDiff;

                if(minSpan < 60) {
                    if(minSpan <= 0) {
                        return context.getString(R.string.text_now);
                    }
                    // x分前
                    return String.valueOf(minSpan) + context.getString(R.string.text_minute);
                }
                // 24時間以内か
                double hrDiff = minDiff / 60.0;
                long hrSpan = (long) hrDiff;
                if(hrSpan < 24) {
                    if(hrSpan <= 0) {
                        hrSpan = 1;
                    }
                    // x時間前
                    return String.valueOf(hrSpan) + context.getString(R.string.text_hour);
                }

                // 30日以内か
                double daySpan = hrDiff / 24.0;
                // Days are rounded up by adding one to the truncated count, so 26 hours (about
                // 1.08 days) shows as 2 days. Because of this, a gap of exactly 30 days gives 31
                // and falls past the limit.
                long dySpan = (long) daySpan + 1;
                if(dySpan <= 30) {
                    if(dySpan<= 0) {
                        dySpan = 1;
                    }
                    // x日前
                    return String.valueOf(dySpan) + context.getString(R.string.text_day);
                }
                // 30日を超過
            }

            // yyyy/mm/dd
            String[] chunk = result.split(" ");
            // Future times, and times 30 days old or more, are shown as the date part only, with
            // the time after the space dropped.
            if(chunk.length == 2) {
                result = chunk[0];
            }
        }
        return result;
    }

    /**
     * 日時文字列を端末のタイムゾーンに合わせ成形
     * @param source 日時文字列
     * @return 日時文字列を成形した文字列
     */
    private static String toLocalTime(String source) {

        if(source != null && source.length() > 0) {
            Calendar calendar = parseDateTime(source);
            if(calendar == null) {
                source = "";
            }else{
                Date date = calendar.getTime();
                // The source is taken as UTC+9. The offset is the device zone's offset minus nine
                // hours, so on a UTC+0 device it is minus nine hours and 12:00:00 becomes
                // 03:00:00.
                final long offset = TimeZone.getDefault().getOffset(date.getTime()) - (9 * 60 * 60 * 1000);
                if(offset == 0) {
                    // GMT+0900なら変換しない
                    return source;
                }
                date.setTime(date.getTime() + offset);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Converted text is rebuilt with slashes in the fixed 19-character layout, which
                // parseDateTime reads back by position; unconverted text keeps its original
                // separators.
                source =
                    String.format(Locale.getDefault(), "%04d/%02d/%02d %02d:%02d:%02d"
                        , cal.get(Calendar.YEAR)
                        , cal.get(Calendar.MONTH) + 1
                        , cal.get(Calendar.DAY_OF_MONTH)
                        , cal.get(Calendar.HOUR_OF_DAY)
                        , cal.get(Calendar.MINUTE)
                        , cal.get(Calendar.SECOND)
                    );
            }
        }else{
            source = "";
        }

        return source;
    }


    /**
     * UserAgentの整形
     * @param context コンテキスト
     * @return UA
     */
    static String getUserAgent(Context context) {

        // Combines the app's versionName with fixed text to form the User-Agent value.
        return "Obteno/" + getVersionName(context) + " Android";
    }

    /**
     * バージョンの文字列を取得
     * @param context コンテキスト
     * @return versionName
     */
    static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // This fallback is returned only when the package lookup fails.
        String version = "1.0.0.0";
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }

    /**
     * 言語コードを取得
     * @return 言語コード
     */
    static String getLanguageTag() {
        String language = Locale.getDefault().getLanguage();

        // zh keeps a script subtag for mainland China (Hans) or Taiwan (Hant) and stays plain zh
        // for other countries. ja passes through, and every other language maps to en.
        switch (language) {
            case "zh":
                String country = Locale.getDefault().getCountry();
                if (country.equals("CN")) {
                    language += "-Hans";
                } else if (country.equals("TW")) {
                    language += "-Hant";
                }
                break;
            case "ja":
                break;
            case "en":
            default:
                language = "en";
                break;
        }
        return language;
    }

    /**
     * タブ区切りテーブルの解析
     * @param tableText テーブルの改行文字列
     * @return 二次元の配列
     */
    public static ArrayList<ArrayList<String>> parseTable(String tableText) {

        // ROW
        ArrayList<ArrayList<String>> table = new ArrayList<>();

        // Null or empty input returns an empty table, not null.
        if(tableText == null || tableText.length() == 0) {
            return table;
        }

        // Rows split on newline and cells on tab. Inside a cell the marker || is turned back into
        // a newline, since a real newline would end the row. String.split drops trailing empty
        // pieces, so a trailing newline or trailing tabs add no empty row or cells.
        String[] rows = tableText.split("\n");

        // COL
        for(String row : rows) {
            ArrayList<String> cols = new ArrayList<>();
            for(String col : row.split("\t")) {
                cols.add(col.replace("||" , "\n"));
            }
            table.add(cols);
        }

        return table;


    }

    /**
     * タブ区切り配列の解析
     * @param rowText 整形済みの行
     * @return 配列
     */
    public static ArrayList<String> splitTabs(String rowText) {

        // COL
        ArrayList<String> cols = new ArrayList<>();

        // Same cell rules as parseTable for a single row. Null or empty input gives an empty list.
        if(rowText == null || rowText.length() == 0) {
            return cols;
        }
        for(String col : rowText.split("\t")) {
            cols.add(col.replace("||" , "\n"));
        }

        return cols;
    }

    /**
     * 送信時のリクエストヘッダー
     *
     * @param op opパラメータ
     * @param version 書式文字列のずらし幅
     * @return エンコード文字列
     */
    static String encodeRequest(String op , int version) {
        // The pattern is stored shifted, and BlockChar lowers each character by version to get the
        // actual SimpleDateFormat pattern. A shift that yields illegal pattern letters makes
        // SimpleDateFormat throw IllegalArgumentException.
        String simepleDateFormat = "/}}}}QQhhLLqqww";
        simepleDateFormat = BlockChar(simepleDateFormat , version);

        DateFormat dateFormat = new SimpleDateFormat(simepleDateFormat, Locale.getDefault());

        Date date = new Date(System.currentTimeMillis());

        // ランダム
        final String uuidFinalData = RandomStringUtils.randomAlphanumeric(1);
        // A digit from 1 to 9 that both leads the result and sets where uuidFinalData is inserted.
        final String uuidPositionData = RandomStringUtils.random(1 , "123456789");

        // The plain text is one random alphanumeric, then op, the formatted time and
        // uuidFinalData. getBytes uses the platform default charset.
        final String plainText = RandomStringUtils.randomAlphanumeric(1) + op + dateFormat.format(date) + uuidFinalData;

        // After Base64 encoding without padding, the digit p is put in front and uuidFinalData is
        // inserted after the first p encoded characters. With p = 3, encoded text ABCDEFG and x,
        // the result is 3ABCxDEFG. The encoded text needs at least p characters for the substring
        // calls.
        String nonConvTarget = Base64.encodeToString(plainText.getBytes() , Base64.NO_PADDING);

        // 指定位置にランダム文字を挿入
        nonConvTarget = uuidPositionData + nonConvTarget.substring(0, Integer.valueOf(uuidPositionData))
                + uuidFinalData + nonConvTarget.substring(Integer.valueOf(uuidPositionData));

        Logger.debugTagged("op", nonConvTarget);
        return nonConvTarget;
    }

    /**
     * MD5ハッシュ値を作成
     * @param string 文字列
     * @return 16進数の文字列
     */
    public static String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // Bytes come from the platform default charset, so non-ASCII input is hashed in that
            // encoding; a null string throws NullPointerException.
            messageDigest.update(string.getBytes());
            byte[] md5 = messageDigest.digest();

            StringBuilder hash = new StringBuilder();
            for (byte aMd5 : md5) {
                // Masking with 0xFF stops sign extension, so byte -1 prints as ff instead of
                // ffffffff. Each byte gives two lowercase hex digits, 32 in all.
                hash.append(String.format("%02x", 0xFF & aMd5));
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The empty string is returned only when MD5 is unavailable.
        return "";
    }

    /**
     * Android Keystoreの鍵でパスワードを暗号化
     * @param password パスワード
     * @return IVと暗号文をつなげたBase64文字列、失敗した場合は""
     */
    public static String encryptPassword(String password) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) must be called before the Android keystore can be queried.
            keyStore.load(null);
            SecretKey key;
            // The key is made once in the keystore, and never leaves it.
            if (!keyStore.containsAlias(PASSWORD_KEY_ALIAS)) {
                // The key is AES for GCM with no padding and serves both encryption and
                // decryption, so the cipher below must use the same mode.
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                keyGenerator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                key = keyGenerator.generateKey();
            } else {
                key = (SecretKey) keyStore.getKey(PASSWORD_KEY_ALIAS, null);
            }
            // No IV is given: the keystore makes a random one for each encryption.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The IV is read after init, when the keystore has picked it. It is stored ahead of
            // the ciphertext so that decryption can split it off again.
            byte[] iv = cipher.getIV();
            // For GCM, doFinal returns the ciphertext with the authentication tag appended.
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));

            byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            // NO_WRAP keeps the Base64 text free of line breaks.
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        // Returned when the keystore or the cipher fails, so the password is never kept as it is.
        return "";
    }

    /**
     * プリファレンスのブーリアンを取得
     * @param context コンテキスト
     * @param preferenceName 設定名
     * @param key キー
     * @return データ
     */
    public static boolean getPrefBoolean(Context context, String preferenceName , String key) {

        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // A missing key reads as false, as getPrefInt reads 0 and getPrefString reads an empty
        // string, so a stored default can't be told apart from a missing key.
        return prefs.getBoolean(key , false);
    }

    /**
     * プリファレンスの整数を取得
     * @param context コンテキスト
     * @param preferenceName 設定名
     * @param key キー
     * @return データ
     */
    public static int getPrefInt(Context context, String preferenceName, String key) {

        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return prefs.getInt(key , 0);
    }

    /**
     * プリファレンスの文字列を取得
     * @param context コンテキスト
     * @param preferenceName 設定名
     * @param key キー
     * @return データ
     */
    public static String getPrefString(Context context, String preferenceName , String key) {

        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return prefs.getString(key , "");
    }

    /**
     * プリファレンスの整数を保存
     * @param context コンテキスト
     * @param preferenceName 設定名
     * @param key キー
     * @param value 値
     */
    public static void putPrefInt(Context context, String preferenceName , String key , int value) {

        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes in the background and returns at once; the key and value are then logged.
        editor.putInt(key , value).apply();
        Logger.debugTagged("SharedPreferences.apply" , key + ": " + value);
    }

    /**
     * プリファレンスの文字列を保存
     * @param context コンテキスト
     * @param preferenceName 設定名
     * @param key キー
     * @param value 値
     */
    public static void putPrefString(Context context, String preferenceName , String key , String value) {

        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key , value).apply();
        Logger.debugTagged("SharedPreferences.apply" , key + ": " + value);
    }

    /**
     * プリファレンスのブーリアンを保存
     * @param context コンテキスト
     * @param preferenceName 設定名
     * @param key キー
     * @param value 値
     */
    public static void putPrefBoolean(Context context, String preferenceName , String key , boolean value) {

        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key , value).apply();
        Logger.debugTagged("SharedPreferences.apply" , key + ": " + value);
    }

    /**
     * アラートを表示
     * @param context コンテキスト
     * @param titleId タイトル文字列のResource ID
     * @param messageId メッセージ文字列のResource ID
     * @param buttonId ボタン文字列のResource ID
     */
    public static void showAlert(Context context, int titleId, int messageId , int buttonId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // リソースから文字列を取得して表示
        if(titleId != 0) {
            // A titleId of 0 leaves the dialog without a title.
            builder.setTitle(context.getString(titleId));
        }
        builder.setMessage(context.getString(messageId));
        // With a null listener the button only closes the dialog. setCancelable(false) stops back
        // presses and outside taps from closing it, so the button is the only way out.
        builder.setPositiveButton(context.getString(buttonId), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * アラートを表示
     * @param context コンテキスト
     * @param titleId タイトル文字列のResource ID
     * @param messageId メッセージ文字列
     * @param buttonId ボタン文字列のResource ID
     */
    public static void showAlertMessage(Context context, int titleId, String messageId , int buttonId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // リソースから文字列を取得して表示
        if(titleId != 0) {
            builder.setTitle(context.getString(titleId));
        }
        // Unlike showAlert, the message is shown as given and is not looked up as a resource.
        builder.setMessage(messageId);
        builder.setPositiveButton(context.getString(buttonId), null);
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * キーボードの非表示
     * @param activity Activityクラス
     * @param editText EditText
     */
    public static void hideKeyboard(Activity activity, View editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the given view's window, so the view must be attached.
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
