/*
 * Shows and edits the signed-in user's profile as a list of eight tappable rows. Each row opens a
 * dialog that writes one field of this fragment and then refreshes the list. loadProfile fills
 * those fields from a tab-separated server reply when the view is created. The address row either
 * runs a location chain (permission request, last known or fresh position, address screen) or
 * falls back to prefecture and city pickers. saveProfile sends the registration fields first and,
 * only after a SUCCESS reply, stores location preferences and uploads the remaining fields and an
 * optional picture. The isSubmitting flag and the wk_index scratch value are shared across these
 * callbacks.
 */
package site.obteno.ui;

import android.Manifest;
import org.apache.commons.lang3.StringUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import app.binding.BaseMyProfileBinding;
import app.binding.MyProfileItemBaseBinding;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

/**
 * Every edit lives only in the fields below until saveProfile sends them; nothing is written to
 * the saved instance state here.
 */
public class MyProfileFragment extends Fragment {

    public static final String TAG = "f3";

    /**
     * Created in onCreateView; every callback that touches views goes through it.
     */
    private BaseMyProfileBinding binding;
    /**
     * Taken from the application object in onCreateView; loadProfile and the save methods need it
     * set before they run.
     */
    private ApiService api;
    private ProfileItemAdapter adapter;
    /**
     * City names from the last getCities reply; onCityConfirmed indexes it with cityIndex, so
     * fetchCities resets both together.
     */
    private String[] cityNames;
    /**
     * An empty string means the field is unset; saveProfile refuses to send when nickName or
     * address is empty or birthday starts with 0000.
     */
    private String nickName = "";
    private String birthday = "";
    private String address = "";
    /**
     * Holds the number typed in the height dialog; loadProfile turns a stored 0 into 160, and the
     * dialog accepts only values of 130 or more.
     */
    private int height = 0;
    /**
     * Each param holds an index into the matching gender-specific string array and is sent to the
     * server as that number.
     */
    private int profileParam1 = 0;
    private int profileParam2 = 0;
    private int profileParam3 = 0;
    private int profileParam4 = 0;
    /**
     * A value of 1 selects the Female arrays and red styling; any other value selects the Male
     * ones.
     */
    private int gender = 0;
    private FusedLocationProviderClient locationClient = null;
    /**
     * countryCode, latitude and longitude go to registerUser; the prefecture picker resets them to
     * these defaults, and the address screen result overwrites them.
     */
    private String countryCode = "JP";
    private String latitude = "0.0";
    private String longitude = "0.0";
    private Context appContext;
    /**
     * Row highlighted first in the prefecture dialog; it keeps the last tapped row, so reopening
     * the dialog starts there.
     */
    private int prefectureIndex = 12;
    private int cityIndex = 0;
    /**
     * Scratch selection shared by the four param dialogs: seeded with the stored value when a
     * dialog opens, replaced on each tap, and copied into the field only on OK, so Cancel leaves
     * the field as it was.
     */
    private int wk_index = 0;
    /**
     * Picked image waiting for upload; cleared after a successful uploadProfile so it is not sent
     * again.
     */
    private Uri pictureUri = null;
    /**
     * Guards saveProfile against a second tap while the two-step save is running; uploadProfile
     * clears it at the end of the SUCCESS path, and saveProfile's own callbacks clear it on the
     * other paths.
     */
    private boolean isSubmitting = false;

    /**
     * Launchers are registered as field initializers because the AndroidX result API needs
     * registration before the fragment is started; registering later, for example from a click,
     * throws.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionResult
    );

    /**
     * OpenDocument takes an array of MIME types, here ApiConfig.imageMimeTypes, and delivers a
     * content Uri, or null when the user cancels.
     */
    private final ActivityResultLauncher<String[]> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(),
            this::onImagePicked
    );

    /**
     * Declaration order is the row order: the adapter and showEditDialog both map a position to a
     * constant with values()[position], so reordering constants moves rows and the dialogs they
     * open together.
     */
    private enum ProfileField {
        NickName, Birthday, Address, Height,
        ProfileParam1, ProfileParam2, ProfileParam3, ProfileParam4
    }


    /**
     * Opens the editor for one row; each branch only updates a field and refreshes the list, and
     * nothing reaches the server until saveProfile.
     */
    private void showEditDialog(ProfileField field) {
        // Dialogs need an activity; a click arriving after detach is ignored.
        if (getActivity() == null) return;

        switch (field) {
            case NickName: {
                // The current name is placed in the field with the cursor after its last
                // character, so typing appends to it.
                @SuppressLint("InflateParams")
                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_text, getActivity().findViewById(R.id.dialogText));
                ((EditText) dialogLayout.findViewById(R.id.text)).setText(nickName);
                ((EditText) dialogLayout.findViewById(R.id.text)).setSelection(nickName.length());
                // Not cancelable, so only OK or Cancel closes it; show() comes before getWindow()
                // because the window exists only once the dialog is shown, and the keyboard is
                // then forced open.
                Window w = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_nick_name))
                        .setView(dialogLayout)
                        .setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) ->
                                onNickNameConfirmed(dialogLayout, dialogInterface, i))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show().getWindow();
                if (w == null) return;
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }

            case Birthday: {
                // Expects yyyy-MM-dd; for example, 1990-05-20 gives year 1990, month 4 and day 20
                // because the picker counts months from zero. A value that does not split into
                // three parts opens at 1980-01-01, and a 0000 year opens at 1980.
                String[] date = birthday.split("-");
                int year = 1980, month = 0, day = 1;
                if (date.length == 3) {
                    year = date[0].equals("0000") ? 1980 : Integer.parseInt(date[0]);
                    month = Integer.parseInt(date[1]) - 1;
                    day = Integer.parseInt(date[2]);
                }
                new DatePickerDialog(getActivity(), (datePicker, i, i1, i2) ->
                        onBirthdaySet(datePicker, i, i1, i2), year, month, day).show();
                break;
            }

            // With location services on, the permission request starts the chain
            // onPermissionResult, requestLocation, onLocationReceived or locationCallback, then
            // the address screen; with them off, or at a failing step, the prefecture picker is
            // shown instead.
            case Address:
                if (AppUtils.isLocationEnabled(getActivity())) {
                    permissionLauncher.launch(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    });
                } else {
                    showPrefectureDialog();
                }
                break;

            case Height: {
                @SuppressLint("InflateParams")
                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_input_height, getActivity().findViewById(R.id.dialogHeight));
                ((EditText) dialogLayout.findViewById(R.id.height)).setText(String.valueOf(height));
                // Puts the cursor at the end of the text: after the single 0 when height is 0,
                // otherwise after three characters, for example after 160.
                int position = (height == 0) ? 1 : 3;
                ((EditText) dialogLayout.findViewById(R.id.height)).setSelection(position);

                Window w = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_height))
                        .setView(dialogLayout)
                        .setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) ->
                                onHeightConfirmed(dialogLayout, dialogInterface, i))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show().getWindow();
                if (w == null) return;
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }

            case ProfileParam1: {
                // The choices depend on gender, so the same stored index shows a different label
                // in the Female and Male arrays.
                String[] params = (gender == 1) ?
                        getResources().getStringArray(R.array.profileParamsFemale1) :
                        getResources().getStringArray(R.array.profileParamsMale1);
                // Seeded before the dialog is shown, so OK without a tap keeps the current value.
                wk_index = profileParam1;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param1))
                        .setSingleChoiceItems(params, wk_index, (dialogInterface, i) ->
                                onProfileParam1Selected(dialogInterface, i))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) ->
                                onProfileParam1Confirmed(dialogInterface, i))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;
            }

            case ProfileParam2: {
                // Same flow as the first param, using the second pair of arrays.
                String[] params = (gender == 1) ?
                        getResources().getStringArray(R.array.profileParamsFemale2) :
                        getResources().getStringArray(R.array.profileParamsMale2);
                wk_index = profileParam2;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param2))
                        .setSingleChoiceItems(params, wk_index, (dialogInterface, i) ->
                                onProfileParam2Selected(dialogInterface, i))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) ->
                                onProfileParam2Confirmed(dialogInterface, i))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;
            }

            case ProfileParam3: {
                // Same flow as the first param, using the third pair of arrays.
                String[] params = (gender == 1) ?
                        getResources().getStringArray(R.array.profileParamsFemale3) :
                        getResources().getStringArray(R.array.profileParamsMale3);
                wk_index = profileParam3;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param3))
                        .setSingleChoiceItems(params, wk_index, (dialogInterface, i) ->
                                onProfileParam3Selected(dialogInterface, i))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) ->
                                onProfileParam3Confirmed(dialogInterface, i))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;
            }

            case ProfileParam4: {
                // Same flow as the first param, using the fourth pair of arrays.
                String[] params = (gender == 1) ?
                        getResources().getStringArray(R.array.profileParamsFemale4) :
                        getResources().getStringArray(R.array.profileParamsMale4);
                wk_index = profileParam4;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param4))
                        .setSingleChoiceItems(params, wk_index, (dialogInterface, i) ->
                                onProfileParam4Selected(dialogInterface, i))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) ->
                                onProfileParam4Confirmed(dialogInterface, i))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;
            }
        }
    }


    /**
     * Fetches the signed-in user's record with the stored ONETIME_KEY and copies it into the
     * fields. The reply is tab-separated: FAILED followed by a message shows that message; SUCCESS
     * fills gender from part 2, name from 1, address from 3, birthday from 6, message from 9,
     * height from 10 and picture URL from 15. Any other reply or a transport failure shows the
     * activity's error dialog.
     */
    private void loadProfile() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        Call<String> call = api.getLoginUserData(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), 1);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //ログインユーザーの情報取得
                AppUtils.dismissProgress();
                // Progress is dismissed first so it never stays up; the fragment may have left its
                // activity while the request was in flight.
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    final ArrayList<String> contents = AppUtils.splitTabs(response.body());
                    // Both checks need at least two parts, so a one-part reply falls through to
                    // the error dialog.
                    if ((contents.size() > 1) && contents.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, contents.get(1), R.string.dialog_ok);
                        return;
                    } else if ((contents.size() > 1) && contents.get(0).equals("SUCCESS")) {
                        gender = Integer.parseInt(contents.get(2));
                        if (gender == 1) {
                            binding.thumbnail.setBackgroundResource(R.drawable.circle_red1);
                        } else {
                            binding.thumbnail.setBackgroundResource(R.drawable.circle_purple2);
                        }
                        // A remote picture is drawn only when the URL is non-empty and lacks
                        // /avatar/; otherwise a bundled image matching gender is shown.
                        if (!TextUtils.isEmpty(contents.get(15)) && !contents.get(15).contains("/avatar/")) {
                            Picasso.with(getActivity())
                                    .load(contents.get(15))
                                    .fit()
                                    .transform(new RoundedTransformationBuilder()
                                            .oval(true)
                                            .build())
                                    .into(binding.thumbnail);
                        } else {
                            if (gender == 1) {
                                binding.thumbnail.setImageResource(R.drawable.mypg_image_women);
                            } else {
                                binding.thumbnail.setImageResource(R.drawable.mypg_image_men);
                            }
                        }
                        nickName = contents.get(1).trim();
                        birthday = contents.get(6);
                        address = contents.get(3);
                        // A stored 0 becomes 160, so the height dialog and row start from a usable
                        // value.
                        height = Integer.parseInt(contents.get(10));
                        if (height == 0) height = 160;
                        // The positions of the four param values in the reply come from
                        // ApiConfig.maleParamIndexes for both genders; each parsed value must be a
                        // valid index into its string array, because onBindViewHolder reads the
                        // label at that index.
                        int[] indexes = ApiConfig.maleParamIndexes;
                        profileParam1 = Integer.parseInt(contents.get(indexes[0]));
                        profileParam2 = Integer.parseInt(contents.get(indexes[1]));
                        profileParam3 = Integer.parseInt(contents.get(indexes[2]));
                        profileParam4 = Integer.parseInt(contents.get(indexes[3]));

                        //ログインユーザーデータを表示
                        adapter.notifyDataSetChanged();
                        // The free-text message is not a list row; it lives in messageEditText and
                        // is read back by uploadProfile.
                        binding.messageEditText.setText(contents.get(9).trim());
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            //失敗
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                // The response can arrive after the fragment is detached, so no dialog is shown
                // then.
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Takes the text exactly as typed, without the trim applied in loadProfile, and may store an
     * empty name, which saveProfile then rejects.
     */
    private void onNickNameConfirmed(View dialogLayout, DialogInterface dialogInterface, int i) {
        nickName = ((EditText) dialogLayout.findViewById(R.id.text)).getText().toString();
        adapter.notifyDataSetChanged();
    }

    private void onBirthdaySet(DatePicker datePicker, int i, int i1, int i2) {
        // The picker month is zero-based, so 1990, 4, 20 becomes 1990-05-20, the same format
        // showEditDialog parses.
        birthday = String.format(Locale.getDefault(), "%04d-%02d-%02d", i, i1 + 1, i2);
        adapter.notifyDataSetChanged();
    }

    private void onProfileParam4Confirmed(DialogInterface dialogInterface, int i) {
        // Copies the scratch index chosen in the dialog; the button index i is not used.
        profileParam4 = wk_index;
        adapter.notifyDataSetChanged();
    }

    private void onHeightConfirmed(View dialogLayout, DialogInterface dialogInterface, int i) {
        String input = ((EditText) dialogLayout.findViewById(R.id.height)).getText().toString();
        // Only all-digit input of 130 or more replaces height: 175 is stored, while 125, an empty
        // field or 17a leave the old value. The list is refreshed either way.
        if (StringUtils.isNumeric(input) && Integer.parseInt(input) >= 130) {
            height = Integer.parseInt(input);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The tap handlers only record the row; the matching Confirmed method commits the value on OK.
     */
    private void onProfileParam1Selected(DialogInterface dialogInterface, int i) {
        wk_index = i;
    }

    private void onProfileParam1Confirmed(DialogInterface dialogInterface, int i) {
        profileParam1 = wk_index;
        adapter.notifyDataSetChanged();
    }

    private void onProfileParam2Selected(DialogInterface dialogInterface, int i) {
        wk_index = i;
    }

    private void onProfileParam2Confirmed(DialogInterface dialogInterface, int i) {
        profileParam2 = wk_index;
        adapter.notifyDataSetChanged();
    }

    private void onProfileParam3Selected(DialogInterface dialogInterface, int i) {
        wk_index = i;
    }

    private void onProfileParam3Confirmed(DialogInterface dialogInterface, int i) {
        profileParam3 = wk_index;
        adapter.notifyDataSetChanged();
    }

    private void onProfileParam4Selected(DialogInterface dialogInterface, int i) {
        wk_index = i;
    }

    /**
     * Handles the last known position. Without one, it asks for fresh updates every 5000 ms, no
     * more often than every 3000 ms, delivered to locationCallback on the main thread. With one,
     * it stores the coordinates in preferences and opens the address screen with request code 2,
     * which onActivityResult handles.
     */
    private void onLocationReceived(Location lastLocation) {
        if (lastLocation == null) {
            Logger.debugTagged(TAG + " getLocation", "lastLocation is null requestLocationUpdates");

            LocationRequest.Builder wk = new LocationRequest.Builder(5000L);
            wk.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // 最短で更新してくる間隔を設定
            wk.setMinUpdateIntervalMillis(3000L);
            locationClient.requestLocationUpdates(wk.build(), locationCallback, Looper.getMainLooper());

        } else {
            // 緯度・経度を取得する
            String stringLatitude = String.valueOf(lastLocation.getLatitude());
            String stringLongitude = String.valueOf(lastLocation.getLongitude());

            Logger.debugTagged("location", stringLatitude + " : " + stringLongitude);

            // Stored as strings in PREFS; saveLocationPrefs later keeps these over the fragment's
            // own coordinates unless they are empty or 0.0.
            AppUtils.putPrefString(appContext, "PREFS", "LATITUDE", stringLatitude);
            AppUtils.putPrefString(appContext, "PREFS", "LONGITUDE", stringLongitude);

            Intent intent = new Intent(getActivity(), ProfileAddressActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * A failure of getLastLocation falls back to manual prefecture selection; the exception itself
     * is not shown.
     */
    private void onLocationError(Exception e) {
        showPrefectureDialog();
    }

    // 座標（ロケーション）更新時に呼ばれるイベント
    private final LocationCallback locationCallback = new LocationCallback() {
        // The branches that end a request remove this callback, so updates stop after the first
        // definite outcome.
        @Override
        public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);

            // When the provider reports no location available, the user picks a prefecture and
            // updates stop.
            if (!locationAvailability.isLocationAvailable()) {
                Logger.debug("!isLocationAvailable");
                showPrefectureDialog();
                locationClient.removeLocationUpdates(this);
            }
        }

        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Uses the newest location in the batch; a null one is treated like unavailability.
            Location location = locationResult.getLastLocation();
            if (location == null) {
                showPrefectureDialog();
                locationClient.removeLocationUpdates(this);
            } else {
                // 緯度・経度を取得する
                String stringLatitude = String.valueOf(location.getLatitude());
                String stringLongitude = String.valueOf(location.getLongitude());
                Logger.debugTagged("location", stringLatitude + " : " + stringLongitude);

                AppUtils.putPrefString(appContext, "PREFS", "LATITUDE", stringLatitude);
                AppUtils.putPrefString(appContext, "PREFS", "LONGITUDE", stringLongitude);

                // Removed before starting the address screen, so further updates do not open it
                // again.
                locationClient.removeLocationUpdates(this);

                Intent intent = new Intent(getActivity(), ProfileAddressActivity.class);
                startActivityForResult(intent, 2);
            }
        }
    };

    /**
     * Either location permission is enough: the first granted entry starts requestLocation. If
     * none is granted, including an empty result, the prefecture picker appears.
     */
    private void onPermissionResult(Map<String, Boolean> grantStates) {
        Logger.debugTagged(TAG + " requestPermissionsLauncher", "grantStates " + grantStates.toString());
        for (Map.Entry<String, Boolean> entry : grantStates.entrySet()) {
            if ((entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                    entry.getValue()) {
                requestLocation();
                return;
            }
        }
        showPrefectureDialog();
    }

    /**
     * Called with null when the picker is cancelled. Only a content type beginning with image/ is
     * kept; Glide draws a circle-cropped preview, and the Uri waits in pictureUri for
     * uploadProfile.
     */
    private void onImagePicked(Uri uri) {
        if (getContext() == null || uri == null) return;
        String mime = getContext().getContentResolver().getType(uri);
        if (mime != null && mime.startsWith("image/")) {
            pictureUri = uri;
            Glide.with(binding.thumbnail.getContext())
                    .load(uri)
                    .circleCrop()
                    .into(binding.thumbnail);
        }
    }

    /**
     * Only records the row; the dialog's OK runs fetchCities with it.
     */
    private void onPrefectureSelected(DialogInterface dialogInterface, int i) {
        prefectureIndex = i;
    }

    private void onPrefectureConfirmed(DialogInterface dialogInterface, int i) {
        fetchCities();
    }

    /**
     * Index 47 of the prefectures array is stored as the address by itself, with no city request.
     * Any other index asks the server for its cities with a one-based number; for example, index
     * 12 is sent as 13.
     */
    private void fetchCities() {
        if (prefectureIndex == 47) {
            address = getResources().getStringArray(R.array.prefectures)[prefectureIndex];
            adapter.notifyDataSetChanged();
            return;
        }

        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        Call<String> call = api.getCities(prefectureIndex + 1);
        call.enqueue(new Callback<String>() {
            //成功
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //市区町村リストの取得
                AppUtils.dismissProgress();
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    // The first column of each row is a city name; an empty table counts as an
                    // error.
                    final ArrayList<ArrayList<String>> cities = AppUtils.parseTable(response.body());
                    if (cities.size() == 0) {
                        ((MainActivity) getActivity()).showErrorDialog();
                        return;
                    }
                    cityNames = new String[cities.size()];
                    for (int i = 0; i < cities.size(); i++) {
                        cityNames[i] = cities.get(i).get(0);
                    }
                    // Reset along with cityNames, so OK without a tap picks the first city,
                    // matching the checked row 0.
                    cityIndex = 0;

                    new AlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setTitle(getString(R.string.text_city))
                            .setSingleChoiceItems(cityNames, 0, (dialogInterface, i) ->
                                    onCitySelected(dialogInterface, i))
                            .setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) ->
                                    onCityConfirmed(dialogInterface, i))
                            .setNegativeButton(getString(R.string.dialog_cancel), null)
                            .show();
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            //失敗
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    private void onCitySelected(DialogInterface dialogInterface, int i) {
        cityIndex = i;
    }

    private void onCityConfirmed(DialogInterface dialogInterface, int i) {
        // Joins the fixed country prefix, the prefecture name and the city name with comma and
        // space; cityNames and prefectureIndex must still match the dialogs just shown.
        address = "日本, "
                + getResources().getStringArray(R.array.prefectures)[prefectureIndex]
                + ", "
                + cityNames[cityIndex];
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes no arguments; all state comes from loadProfile once the view exists.
     */
    static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    /**
     * Shows one row per ProfileField constant and reads the fragment's fields directly on each
     * bind, so an edit only needs notifyDataSetChanged rather than passing data in.
     */
    private class ProfileItemAdapter extends RecyclerView.Adapter<ProfileItemAdapter.ProfileItemViewHolder> {
        class ProfileItemViewHolder extends RecyclerView.ViewHolder {
            private final MyProfileItemBaseBinding binding;

            ProfileItemViewHolder(View itemView) {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
            }
        }

        @Override
        public ProfileItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_my_profile_item, parent, false);
            return new ProfileItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ProfileItemViewHolder holder, int position) {
            if (holder.binding == null) return;

            // The divider is reset on every bind because holders are reused; only the last row,
            // ProfileParam4, hides it.
            holder.binding.divider.setVisibility(View.VISIBLE);
            switch (ProfileField.values()[position]) {
                case NickName:
                    // Throughout this switch the row label goes into contentText and the value
                    // into titleText.
                    holder.binding.contentText.setText(getString(R.string.text_nick_name));
                    holder.binding.titleText.setText(nickName);
                    break;

                case Birthday:
                    holder.binding.contentText.setText(getString(R.string.text_birthday));
                    holder.binding.titleText.setText(birthday);
                    break;

                case Address:
                    holder.binding.contentText.setText(getString(R.string.text_address));
                    holder.binding.titleText.setText(address);
                    break;

                case Height:
                    holder.binding.contentText.setText(getString(R.string.text_height));
                    // The value is formatted through the text_height_value string resource, with
                    // the number as its argument.
                    holder.binding.titleText.setText(getString(R.string.text_height_value, String.valueOf(height)));
                    break;

                case ProfileParam1:
                    holder.binding.contentText.setText(getString(R.string.text_profile_param1));
                    // Looks up the label for the stored index in the array for the user's gender,
                    // the same array the edit dialog shows.
                    if (gender == 1) {
                        holder.binding.titleText.setText(getResources().getStringArray(R.array.profileParamsFemale1)[profileParam1]);
                    } else {
                        holder.binding.titleText.setText(getResources().getStringArray(R.array.profileParamsMale1)[profileParam1]);
                    }
                    break;

                case ProfileParam2:
                    holder.binding.contentText.setText(getString(R.string.text_profile_param2));
                    if (gender == 1) {
                        holder.binding.titleText.setText(getResources().getStringArray(R.array.profileParamsFemale2)[profileParam2]);
                    } else {
                        holder.binding.titleText.setText(getResources().getStringArray(R.array.profileParamsMale2)[profileParam2]);
                    }
                    break;

                case ProfileParam3:
                    holder.binding.contentText.setText(getString(R.string.text_profile_param3));
                    if (gender == 1) {
                        holder.binding.titleText.setText(getResources().getStringArray(R.array.profileParamsFemale3)[profileParam3]);
                    } else {
                        holder.binding.titleText.setText(getResources().getStringArray(R.array.profileParamsMale3)[profileParam3]);
                    }
                    break;

                case ProfileParam4:
                    holder.binding.contentText.setText(getString(R.string.text_profile_param4));
                    if (gender == 1) {
                        holder.binding.titleText.setText(getResources().getStringArray(R.array.profileParamsFemale4)[profileParam4]);
                    } else {
                        holder.binding.titleText.setText(getResources().getStringArray(R.array.profileParamsMale4)[profileParam4]);
                    }
                    holder.binding.divider.setVisibility(View.INVISIBLE);
                    break;
            }

            // The listener captures the bind-time position, which stays valid because the row
            // count and order never change.
            holder.binding.contentLayout.setOnClickListener(view -> onItemClick(position, view));
        }

        private void onItemClick(int position, View view) {
            showEditDialog(ProfileField.values()[position]);
        }

        @Override
        public int getItemCount() {
            // Eight rows, one per constant.
            return ProfileField.values().length;
        }
    }

    /**
     * Entering the manual path discards coordinates from the location chain: registerUser then
     * receives country JP and 0.0 coordinates unless the address screen sets others later. The
     * list starts on the last chosen prefecture.
     */
    private void showPrefectureDialog() {
        countryCode = "JP";
        latitude = "0.0";
        longitude = "0.0";
        String[] prefectures = getResources().getStringArray(R.array.prefectures);
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.text_prefecture))
                .setSingleChoiceItems(prefectures, prefectureIndex, (dialogInterface, i) ->
                        onPrefectureSelected(dialogInterface, i))
                .setPositiveButton(getString(R.string.dialog_ok), (dialogInterface, i) ->
                        onPrefectureConfirmed(dialogInterface, i))
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();
    }

    /**
     * Second step of saveProfile, run only after registerUser succeeds. It sends the message,
     * height and the four param indexes as text/plain parts keyed by ONETIME_KEY, plus an optional
     * picture. Its callbacks finish the save by clearing isSubmitting and, on a response,
     * dismissing the progress dialog shown by saveProfile.
     */
    private void uploadProfile() {
        RequestBody key = RequestBody.create(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), MediaType.parse("text/plain"));
        // The message is percent-encoded with Uri.encode before sending.
        RequestBody commentField = RequestBody.create(Uri.encode(binding.messageEditText.getText().toString()), MediaType.parse("text/plain"));
        RequestBody heightField = RequestBody.create(String.valueOf(height), MediaType.parse("text/plain"));
        RequestBody profileField1 = RequestBody.create(String.valueOf(profileParam1), MediaType.parse("text/plain"));
        RequestBody profileField2 = RequestBody.create(String.valueOf(profileParam2), MediaType.parse("text/plain"));
        RequestBody profileField3 = RequestBody.create(String.valueOf(profileParam3), MediaType.parse("text/plain"));
        RequestBody profileField4 = RequestBody.create(String.valueOf(profileParam4), MediaType.parse("text/plain"));

        String copyPath = "";
        MultipartBody.Part parts = null;

        // The picked Uri is first copied into a cache file so it can be sent as a File body; if
        // the copy fails, the profile is still sent without a picture.
        if (pictureUri != null) {
            UriFileCopier copier = new UriFileCopier();
            if (copier.copyToCache(requireContext(), pictureUri)) {
                Logger.debugTagged(TAG, "copyToCacheDir: " + copier.path);
                copyPath = copier.path;
                File imgFile = new File(copyPath);
                RequestBody body = RequestBody.create(imgFile, MediaType.parse("image/*"));
                // Sent under the form name picture, with the cache file's name percent-encoded.
                parts = MultipartBody.Part.createFormData("picture",
                        Uri.encode(imgFile.getName()), body);
            }
        }

        // Effectively final copy, so the anonymous callback can delete the cache file.
        String finalCopyPath = copyPath;
        Call<String> call = api.registerProfile(
                key, commentField,
                heightField,
                profileField1,
                profileField2,
                profileField3,
                profileField4,
                null,
                null,
                parts,
                null);

        call.enqueue(new Callback<String>() {
            //成功
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                isSubmitting = false;
                AppUtils.dismissProgress();
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    final ArrayList<String> contents = AppUtils.splitTabs(response.body());
                    // On SUCCESS the cache copy is removed and pictureUri cleared, so a later save
                    // does not upload the same image.
                    if (contents.size() > 0 && (contents.get(0).equals("SUCCESS"))) {
                        if (!TextUtils.isEmpty(finalCopyPath)) {
                            File file = new File(finalCopyPath);
                            if (file.delete()) {
                                Logger.debugTagged(TAG, "deleteFile: " + finalCopyPath);
                            }
                        }
                        pictureUri = null;
                        AppUtils.showAlert(getActivity(), 0, R.string.dialog_modify_profile_result, R.string.dialog_ok);
                        return;
                    } else if ((contents.size() > 1) && contents.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, contents.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            //失敗
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                isSubmitting = false;
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    private void saveLocationPrefs() {
        // A REGIST_CD of 1 is moved to 2, so this block runs once and seeds the open-location,
        // search-attachment and search-sex preferences; SEARCH_SEX is 2 when gender is 0 and 1
        // otherwise.
        if (AppUtils.getPrefInt(appContext, "PREFS", "REGIST_CD") == 1) {
            AppUtils.putPrefInt(appContext, "PREFS", "REGIST_CD", 2);
            AppUtils.putPrefInt(appContext, "PREFS", "OPEN_LOCATION", 1);
            if (gender == 0) {
                AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_SEX", 2);
            } else {
                AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_SEX", 1);
            }

            AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_ATTACHMENT", 1);
        }
        String myLatitude = AppUtils.getPrefString(appContext, "PREFS", "LATITUDE");
        String myLongitude = AppUtils.getPrefString(appContext, "PREFS", "LONGITUDE");
        // Coordinates stored by the location chain win; the fragment's own values are written only
        // when the stored ones are empty or 0.0.
        if (myLatitude.length() == 0 || myLongitude.length() == 0 || myLatitude.equals("0.0") || myLongitude.equals("0.0")) {
            AppUtils.putPrefString(appContext, "PREFS", "LATITUDE", latitude);
            AppUtils.putPrefString(appContext, "PREFS", "LONGITUDE", longitude);
        }
    }

    /**
     * Focus listener for the message field; b is the new focus state, and losing focus hides the
     * keyboard.
     */
    public void onNameFocusChanged(View view, boolean b) {
        if (getActivity() == null) return;
        if (!b) { //focus out
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    public void clearNameFocus() {
        binding.messageEditText.clearFocus();
    }

    public void requestImagePick() {
        // The result arrives in onImagePicked.
        imagePickerLauncher.launch(ApiConfig.imageMimeTypes);
    }

    /**
     * Requires a name, an address and a birthday whose year is not 0000. Only then is the
     * isSubmitting guard checked, so a rejected save never sets it. The progress dialog shown here
     * is dismissed by uploadProfile or by a FAILED reply.
     */
    public void saveProfile() {
        if (nickName.length() == 0 || address.length() == 0 || birthday.startsWith("0000")) {
            AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialog_empty_profile, R.string.dialog_ok);
            return;
        }
        if (isSubmitting) return;
        isSubmitting = true;
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));

        Call<String> call = api.registerUser(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                nickName,
                address,
                countryCode,
                birthday,
                latitude,
                longitude);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //ユーザー登録

                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    final ArrayList<String> contents = AppUtils.splitTabs(response.body());
                    if (contents.size() > 0 && contents.get(0).equals("SUCCESS")) {
                        // Location preferences are saved before the upload starts; the progress
                        // dialog and isSubmitting stay set until uploadProfile's callback runs.
                        saveLocationPrefs();
                        uploadProfile();
                        return;
                    } else if ((contents.size() > 1) && contents.get(0).equals("FAILED")) {
                        isSubmitting = false;
                        AppUtils.dismissProgress();
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, contents.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                isSubmitting = false;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                isSubmitting = false;
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Lint's permission warning is suppressed because the check is done by hand below; with
     * neither location permission granted the method returns without showing anything.
     */
    @SuppressLint("MissingPermission")
    void requestLocation() {
        if (getActivity() == null) return;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        // Kept in the field so locationCallback and onDestroy can remove updates through it.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        locationClient.getLastLocation()
                .addOnSuccessListener(this::onLocationReceived)
                .addOnFailureListener(this::onLocationError);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugTagged(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2, used when opening the address screen, is handled; its extras
        // replace the address, the country code and both coordinates.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        address = bundle.getString("address");
                        countryCode = bundle.getString("countryCd");
                        latitude = bundle.getString("latitude");
                        longitude = bundle.getString("longitude");
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugTagged(TAG, "onCreateView");

        // Inflated with no parent; the returned root is attached by the fragment manager.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_profile, null, false);
        // The fragment itself is the layout's searchModel variable, so layout expressions can call
        // its public methods; the activity is bound as well.
        binding.setSearchModel(this);
        binding.setActivity((MainActivity) getActivity());

        // Everything that needs an activity, including the API client, the application context and
        // the first loadProfile, is skipped if there is none.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setTabIndicator(4);

            // api and appContext must be set before loadProfile, which uses both.
            api = ((AppController) getActivity().getApplication()).getApiService();
            appContext = getActivity().getApplicationContext();

            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            adapter = new ProfileItemAdapter();
            binding.recyclerView.setAdapter(adapter);
            // The row count never changes, because getItemCount is fixed.
            binding.recyclerView.setHasFixedSize(true);

            loadProfile();
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fix that arrives after this would open the address screen from a gone fragment.
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }
}
