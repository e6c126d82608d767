/*
 * Runs the sign-up form. The user picks a sex, agrees to the terms, types a name and a message,
 * and sets an address, then submits everything with the UID that is already stored. The address
 * can come from the device: a permission request leads to the last known location, or to one-shot
 * location updates. The coordinates are saved to preferences and ProfileAddressActivity is started
 * with request code 2. Its result fills in the address, country code and coordinates. The address
 * can also be picked by hand, from a prefecture dialog and a city list fetched from the server.
 * countryCode, latitude and longitude are shared by both paths, and the manual path resets them.
 */
package site.obteno.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import app.binding.BaseRegistBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistActivity extends AppCompatActivity {
    public static final String TAG = RegistActivity.class.getSimpleName();
    /**
     * 0 after selectMale and 1 after selectFemale. finishRegistration maps 0 to SEARCH_SEX 2 and
     * any other value to 1.
     */
    private int sex = 0;
    /**
     * Assigned only in requestLocation after a location permission is granted. Until then it is
     * null, which is why onStop checks it.
     */
    private FusedLocationProviderClient locationClient = null;
    /**
     * The values sent on submit. They keep these defaults on the manual path and are overwritten
     * by the extras ProfileAddressActivity returns in onActivityResult.
     */
    private String countryCode = "JP";
    private String latitude = "0.0";
    private String longitude = "0.0";
    private ApiService api;
    private BaseRegistBinding binding;
    /**
     * Filled from the first cell of each row of the getCities reply. onCityConfirmed indexes it
     * with cityIndex.
     */
    private String[] cities;
    /**
     * Marks the preselected row in the prefecture dialog; one more than it is the id sent to
     * getCities. It survives between dialogs, so the last choice is preselected again. For
     * example, the initial 12 requests getCities(13).
     */
    private int prefectureIndex = 12;
    private int cityIndex = 0;
    /**
     * Blocks a second registerAllProfile call while one is pending. Both callbacks clear it.
     */
    private boolean submitting = false;
    private boolean agreed = false;

    /**
     * Receives the update request made in onLocationReceived when no cached fix exists. Every
     * outcome removes the updates, so the request ends after its first answer.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            // This falls back to manual choice and removes the updates.
            if (!locationAvailability.isLocationAvailable()) {
                Logger.debug("!isLocationAvailable");
                showPrefectureDialog();
                locationClient.removeLocationUpdates(this);
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (location == null) {
                showPrefectureDialog();
                locationClient.removeLocationUpdates(this);
                return;
            }
            String lat = String.valueOf(location.getLatitude());
            String lng = String.valueOf(location.getLongitude());
            Logger.debugTagged("location", lat + " : " + lng);
            // Stored under the same keys that SplashActivity.loginWithKey reads, so the
            // coordinates are reused on later launches.
            AppUtils.putPrefString(getApplicationContext(), "PREFS", "LATITUDE", lat);
            AppUtils.putPrefString(getApplicationContext(), "PREFS", "LONGITUDE", lng);
            locationClient.removeLocationUpdates(this);
            // Request code 2 is the one onActivityResult accepts for the address result.
            startActivityForResult(new Intent(RegistActivity.this, ProfileAddressActivity.class), 2);
        }
    };
    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires. The grant map goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * Runs when the prefecture dialog is confirmed. It fetches that prefecture's cities and shows
     * them as a second single-choice dialog.
     */
    private void loadCities() {
        // Index 47 is the entry after the 47 prefectures; it has no city list.
        if (prefectureIndex == 47) {
            binding.addressText.setText(getResources().getStringArray(R.array.prefectures)[prefectureIndex]);
            return;
        }
        // Both callbacks dismiss this progress indicator before they show anything else.
        AppUtils.showProgress(this, getString(R.string.loadingMessage));
        api.getCities(prefectureIndex + 1).enqueue(new Callback<String>() {
            private void onCitySelected(DialogInterface dialog, int which) {
                // Tracks the radio selection only. The address text changes only when OK is
                // pressed.
                cityIndex = which;
            }

            private void onCityConfirmed(DialogInterface dialog, int which) {
                // The manual address is only text in addressText. countryCode and the coordinates
                // keep the defaults set by showPrefectureDialog.
                String address = "\u65e5\u672c, " + getResources().getStringArray(R.array.prefectures)[prefectureIndex]
                        + ", " + cities[cityIndex];
                binding.addressText.setText(address);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (response.isSuccessful()) {
                    // Both an unsuccessful response and a reply that parses to zero rows fall
                    // through to the generic error alert below. In that case no city dialog
                    // appears and the address is unchanged.
                    ArrayList<ArrayList<String>> places = AppUtils.parseTable(response.body());
                    if (places.size() != 0) {
                        cities = new String[places.size()];
                        for (int i = 0; i < places.size(); i++) {
                            cities[i] = places.get(i).get(0);
                        }
                        // Reset so that pressing OK without touching the list selects the first
                        // city, which is the row preselected by the 0 on the next line.
                        cityIndex = 0;
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this)
                                .setCancelable(false)
                                .setTitle(getString(R.string.text_city))
                                .setSingleChoiceItems(cities, 0, (dialog, which) -> onCitySelected(dialog, which))
                                .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onCityConfirmed(dialog, which))
                                .setNegativeButton(getString(R.string.dialog_cancel), null);
                        builder.show();
                        return;
                    }
                }
                AppUtils.showAlert(RegistActivity.this, R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                AppUtils.dismissProgress();
                AppUtils.showAlert(RegistActivity.this, R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            }
        });
    }

    /**
     * The dialog cannot be dismissed by touching outside it. OK continues to loadCities, and
     * Cancel leaves the address as it was. The three fields are reset first, so a manual address
     * is never sent with a country or coordinates from an earlier location result.
     */
    private void showPrefectureDialog() {
        countryCode = "JP";
        latitude = "0.0";
        longitude = "0.0";
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.text_prefecture))
                .setSingleChoiceItems(getResources().getStringArray(R.array.prefectures), prefectureIndex, (dialog, which) -> selectPrefecture(dialog, which))
                .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> confirmPrefecture(dialog, which))
                .setNegativeButton(getString(R.string.dialog_cancel), null);
        builder.show();
    }

    private void finishRegistration(ArrayList<String> data) {
        // A non-zero REGIST_CD makes SplashActivity.navigateNext log in on the next launch instead
        // of showing the registration prompt.
        AppUtils.putPrefInt(getApplicationContext(), "PREFS", "REGIST_CD", 2);
        AppUtils.putPrefInt(getApplicationContext(), "PREFS", "OPEN_LOCATION", 1);
        if (sex == 0) {
            AppUtils.putPrefInt(getApplicationContext(), "PREFS", "SEARCH_SEX", 2);
        } else {
            AppUtils.putPrefInt(getApplicationContext(), "PREFS", "SEARCH_SEX", 1);
        }
        AppUtils.putPrefInt(getApplicationContext(), "PREFS", "SEARCH_ATTACHMENT", 1);
        Adjust.trackEvent(new AdjustEvent("EVENT_TOKEN_1"));
        Adjust.trackEvent(new AdjustEvent("EVENT_TOKEN_2"));
        // Clearing the task means Back cannot return to this form once registration has succeeded.
        startActivity(new Intent(RegistActivity.this, TutorialActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void openTermsOfService() {
        openArticle(0);
    }

    public void openPrivacyPolicy() {
        openArticle(1);
    }

    public void openCompanyInfo() {
        openArticle(2);
    }

    /**
     * Passes 0 for the terms of service, 1 for the privacy policy and 2 for the company info, as
     * chosen by the three public openers above.
     */
    private void openArticle(int articleCd) {
        startActivity(new Intent(this, ProvisionalTermsActivity.class).putExtra("articleCd", articleCd));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_regist);
        // Exposes this activity to the layout binding, which is how its public methods can be
        // reached from the layout.
        binding.setActivity(this);
        // FLAG_SECURE keeps this window out of screenshots and shows it blank in the recent-apps
        // view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        AppController app = (AppController) getApplication();
        api = app.getApiService();
        // The UID comes from SplashActivity's device registration. Without one, the error is shown;
        // the form stays, and the server refuses what it sends.
        if (TextUtils.isEmpty(AppUtils.getPrefString(getApplicationContext(), "PREFS", "UID"))) {
            AppUtils.showAlert(this, R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            return;
        }
    }

    @Override
    protected void onStop() {
        // Stops any pending update request once the screen is no longer visible, so the callback
        // cannot start ProfileAddressActivity from the background.
        super.onStop();
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * The success path of getLastLocation. A null result means no cached fix exists. In that case
     * updates are requested every 5 s (no faster than every 3 s) on the main looper, and
     * locationCallback finishes the flow. Otherwise the fix is stored and the address screen opens
     * right away, just as the callback does.
     */
    private void onLocationReceived(Location location) {
        if (location == null) {
            Logger.debugTagged(TAG + " getLocation", "lastLocation is null requestLocationUpdates");
            LocationRequest.Builder builder = new LocationRequest.Builder(5000L);
            builder.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            builder.setMinUpdateIntervalMillis(3000L);
            locationClient.requestLocationUpdates(builder.build(), locationCallback, Looper.getMainLooper());
            return;
        }
        String lat = String.valueOf(location.getLatitude());
        String lng = String.valueOf(location.getLongitude());
        Logger.debugTagged("location", lat + " : " + lng);
        AppUtils.putPrefString(getApplicationContext(), "PREFS", "LATITUDE", lat);
        AppUtils.putPrefString(getApplicationContext(), "PREFS", "LONGITUDE", lng);
        startActivityForResult(new Intent(RegistActivity.this, ProfileAddressActivity.class), 2);
    }

    /**
     * Any failure of getLastLocation falls back to manual prefecture selection.
     */
    private void onLocationFailed(Exception e) {
        showPrefectureDialog();
    }

    /**
     * One granted location permission, either fine or coarse, is enough. For example, {FINE=false,
     * COARSE=true} goes on to requestLocation. If both are denied, or the map is empty, the loop
     * finds nothing and the manual dialog opens.
     */
    private void onPermissionResult(Map<String, Boolean> grantStates) {
        Logger.debugTagged(TAG + " requestPermissionsLauncher", "grantStates " + grantStates.toString());
        Iterator<Entry<String, Boolean>> it = grantStates.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Boolean> entry = it.next();
            if ((entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION)) || (entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                if (entry.getValue()) {
                    requestLocation();
                    return;
                }
            }
        }
        showPrefectureDialog();
    }

    private void selectPrefecture(DialogInterface dialog, int which) {
        prefectureIndex = which;
    }

    private void confirmPrefecture(DialogInterface dialog, int which) {
        loadCities();
    }

    void requestLocation() {
        // The permission is checked again because requestLocation is package-visible and can be
        // called on its own. If neither permission is held, nothing happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            locationClient.getLastLocation().addOnSuccessListener(this::onLocationReceived).addOnFailureListener(this::onLocationFailed);
        }
    }

    public void onFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            AppUtils.hideKeyboard(this, view);
        }
    }

    public void requestLocationPermission() {
        // When location services are off, the permission prompt is skipped and the user goes
        // straight to manual selection.
        if (AppUtils.isLocationEnabled(this)) {
            permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        } else {
            showPrefectureDialog();
        }
    }

    public void clearEditFocus() {
        binding.messageInput.clearFocus();
        binding.nameInput.clearFocus();
    }

    public void toggleAgreement() {
        agreed = !agreed;
        if (agreed) {
            binding.checkBox.setImageResource(R.drawable.btn_entry_check);
        } else {
            binding.checkBox.setImageResource(R.drawable.btn_entry_checkbox);
        }
    }

    public void selectFemale() {
        sex = 1;
        binding.maleButton.setImageResource(R.drawable.btn_entry_men);
        binding.femaleButton.setImageResource(R.drawable.btn_entry_women_on);
    }

    public void selectMale() {
        sex = 0;
        binding.maleButton.setImageResource(R.drawable.btn_entry_men_on);
        binding.femaleButton.setImageResource(R.drawable.btn_entry_women);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 2 is used. Its extras overwrite both the
        // displayed address and the three values that submitRegistration sends.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    binding.addressText.setText(bundle.getString("address"));
                    countryCode = bundle.getString("countryCd");
                    latitude = bundle.getString("latitude");
                    longitude = bundle.getString("longitude");
                }
            }
        }
    }

    public void submitRegistration() {
        // The agreement check comes before the in-flight guard, so the user still gets the
        // agreement error even while a request is pending.
        if (!agreed) {
            AppUtils.showAlert(this, R.string.dialog_error, R.string.dialogRegisterConfirmErrorMessage, R.string.dialog_ok);
            return;
        }
        if (submitting) {
            return;
        }
        submitting = true;
        AppUtils.showProgress(this, getString(R.string.sendingMessage));
        api.registerAllProfile(
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "UID"),
                sex,
                AppUtils.getAndroidId(this),
                "",
                binding.messageInput.getText().toString(),
                binding.nameInput.getText().toString(),
                binding.addressText.getText().toString(),
                countryCode, latitude, longitude
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                submitting = false;
                AppUtils.dismissProgress();
                if (response.isSuccessful()) {
                    // The body is split on tabs. "FAILED" followed by a message shows that
                    // message; for example, "FAILED\tName too long" alerts "Name too long". A
                    // first field of "SUCCESS" finishes registration. Any other reply, or a failed
                    // HTTP status, shows the generic error.
                    ArrayList<String> data = AppUtils.splitTabs(response.body());
                    if (data.size() > 1 && data.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(RegistActivity.this, R.string.dialog_error, data.get(1), R.string.dialog_ok);
                        return;
                    }
                    if (data.size() > 0 && data.get(0).equals("SUCCESS")) {
                        finishRegistration(data);
                        return;
                    }
                }
                AppUtils.showAlert(RegistActivity.this, R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                submitting = false;
                AppUtils.dismissProgress();
                AppUtils.showAlert(RegistActivity.this, R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            }
        });
    }
}
