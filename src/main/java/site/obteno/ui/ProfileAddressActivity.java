/*
 * Lets the user choose an address by centring a map, and returns address, countryCd, latitude and
 * longitude to the caller as RESULT_OK extras. onCreate binds the layout and requests the map.
 * onMapReady centres the map on saved coordinates. reverseGeocode turns the map centre into
 * "country, admin area, locality" text and, for a Japanese result, asks the server's checkCity to
 * confirm it. Any failure leads into a chain of dialogs: error, then a prefecture list, then a
 * city list fetched with getCities. Each step stores its choice in fields that the next step
 * reads.
 */
package site.obteno.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.binding.ProfileAddressBinding;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileAddressActivity extends AppCompatActivity implements OnMapReadyCallback {
    public static final String TAG = ProfileAddressActivity.class.getSimpleName();

    private GoogleMap mapController;
    private MapFragment mapFragment;

    private ApiService apiService;
    /**
     * Filled by the getCities response and indexed by cityIndex when a city is confirmed.
     */
    private String[] cityNames;
    private String countryCode = "";
    private String address = "";
    /**
     * Set from the map centre by reverseGeocode and returned on every result path, including
     * manual prefecture and city choices.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Position in R.array.prefectures. 12 is the item checked the first time the prefecture dialog
     * opens. The server's prefecture number is this value plus one.
     */
    private int prefectureIndex = 12;
    private int cityIndex = 0;
    private String prefectureName = "";

    /**
     * With a country code other than JP, finishes at once with the geocoded fields. Otherwise the
     * address must be confirmed by checkCity first. Every path dismisses the progress dialog that
     * reverseGeocode showed.
     */
    private void submitAddress() {
        if (!countryCode.equals("JP")) {
            AppUtils.dismissProgress();
            Bundle extras = new Bundle();
            extras.putString("address", address);
            extras.putString("countryCd", countryCode);
            extras.putString("latitude", latitude);
            extras.putString("longitude", longitude);
            setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
            finish();
            return;
        }

        apiService.checkCity(address).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                AppUtils.dismissProgress();
                showLocationError();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (response.isSuccessful()) {
                    ArrayList<String> arrayList = AppUtils.splitTabs(response.body());
                    // The body is split on tabs and the first field is the status. Empty or
                    // "FAILED" shows the error dialog, and "SUCCESS" finishes with the result. Any
                    // other status returns and leaves the activity open with no dialog.
                    if (arrayList.size() != 0 && !arrayList.get(0).equals("FAILED")) {
                        if (arrayList.get(0).equals("SUCCESS")) {
                            Bundle extras = new Bundle();
                            extras.putString("address", address);
                            extras.putString("countryCd", countryCode);
                            extras.putString("latitude", latitude);
                            extras.putString("longitude", longitude);
                            setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
                            finish();
                        }
                        return;
                    }
                }
                showLocationError();
            }
        });
    }


    /**
     * The dialog is not cancelable, so the user's only way forward is prefecture selection. It
     * dismisses progress itself, so callers may reach it with or without a progress dialog
     * showing.
     */
    private void showLocationError() {
        ProfileAddressActivity activity = this;
        AppUtils.dismissProgress();
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_error_location)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_yes, (di, i) -> activity.onLocationErrorConfirmed(di, i))
                .show();
    }

    private void onLocationErrorConfirmed(DialogInterface di, int i) {
        showPrefectureDialog();
    }

    /**
     * Only records the checked item. Nothing happens until OK is pressed.
     */
    private void onPrefectureSelected(DialogInterface di, int i) {
        prefectureIndex = i;
    }

    private void onPrefectureConfirmed(DialogInterface di, int i) {
        prefectureName = getResources().getStringArray(R.array.prefectures)[prefectureIndex];
        loadCities();
    }

    private void loadCities() {
        // Index 47 is taken as a final choice. The address is just the prefecture name, and no
        // city lookup is made.
        if (prefectureIndex == 47) {
            Logger.debugTagged(TAG, "address: " + prefectureName);
            Bundle extras = new Bundle();
            extras.putString("address", prefectureName);
            extras.putString("countryCd", "JP");
            extras.putString("latitude", latitude);
            extras.putString("longitude", longitude);
            setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
            finish();
            return;
        }
        AppUtils.showProgress(this, getString(R.string.loadingMessage));

        // The server numbers prefectures from 1, so the default index 12 requests 13.
        apiService.getCities(prefectureIndex + 1).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                AppUtils.dismissProgress();
                showLocationError();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (response.isSuccessful()) {
                    // Each parsed row is one city, and its first column is the name that is shown.
                    ArrayList<ArrayList<String>> arrayList = AppUtils.parseTable(response.body());
                    if (arrayList.size() != 0) {
                        cityNames = new String[arrayList.size()];
                        // Reset so that confirming without tapping picks item 0, which the dialog
                        // shows as checked.
                        cityIndex = 0;
                        for (int i = 0; i < arrayList.size(); ++i) {
                            cityNames[i] = arrayList.get(i).get(0);
                        }
                        new AlertDialog.Builder(ProfileAddressActivity.this)
                                .setCancelable(false)
                                .setTitle(getString(R.string.text_city))
                                .setSingleChoiceItems(cityNames, 0, (di, i1) -> onCitySelected(di, i1))
                                .setPositiveButton(getString(R.string.dialog_ok), (di, i1) -> onCityConfirmed(di, i1))
                                .setNegativeButton(getString(R.string.dialog_cancel), null)
                                .show();
                        return;
                    }
                }
                // An HTTP error or an empty table shows a generic alert and leaves the activity
                // open with no result.
                AppUtils.showAlert(ProfileAddressActivity.this, R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            }

            private void onCitySelected(DialogInterface di, int i) {
                cityIndex = i;
            }

            private void onCityConfirmed(DialogInterface di, int i) {
                // Builds the same comma-separated "country, prefecture, city" form that
                // reverseGeocode produces, starting with the country name that reverseGeocode
                // checks for.
                String loc = "日本, " + prefectureName + ", " + cityNames[cityIndex];
                Logger.debugTagged(TAG, "address: " + loc);
                Bundle extras = new Bundle();
                extras.putString("address", loc);
                extras.putString("countryCd", "JP");
                extras.putString("latitude", latitude);
                extras.putString("longitude", longitude);
                setResult(Activity.RESULT_OK, new Intent().putExtras(extras));
                finish();
            }
        });
    }

    /**
     * Cancel closes the dialog and leaves the activity open without setting a result.
     */
    private void showPrefectureDialog() {
        ProfileAddressActivity activity = this;
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.text_prefecture))
                .setSingleChoiceItems(getResources().getStringArray(R.array.prefectures), prefectureIndex, (di, i) -> activity.onPrefectureSelected(di, i))
                .setPositiveButton(getString(R.string.dialog_ok), (di, i) -> activity.onPrefectureConfirmed(di, i))
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();
    }

    // for Map
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapController = googleMap;
        // Keeps the map fragment across configuration changes.
        mapFragment.setRetainInstance(true);
        mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        String latitudeStr = AppUtils.getPrefString(getApplicationContext(), "PREFS", "LATITUDE");
        String longitudeStr = AppUtils.getPrefString(getApplicationContext(), "PREFS", "LONGITUDE");
        // Saved values of exactly "0.0" for both coordinates are treated as no saved location, and
        // the fixed fallback coordinates are used. The check compares strings, so "0" would not
        // match.
        if (latitudeStr.equals("0.0") && longitudeStr.equals("0.0")) {
            latitudeStr = "35.689658";
            longitudeStr = "139.691642";
        }
        LatLng latLng = new LatLng(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15.5f).build();
        mapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * onMapReady must have run first, because mapController is only set there. Geocoding
     * runs on the calling thread.
     */
    public void reverseGeocode() {
        AppUtils.showProgress(this, getString(R.string.loadingMessage));
        LatLng mapCenter = mapController.getCameraPosition().target;
        latitude = String.valueOf(mapCenter.latitude);
        longitude = String.valueOf(mapCenter.longitude);
        // Locale.JAPAN asks for Japanese place names, which the startsWith check below depends on.
        Geocoder geocoder = new Geocoder(this, Locale.JAPAN);
        StringBuilder sb = new StringBuilder();
        try {
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses.size() > 0) {
                Address addressResult = addresses.get(0);
                // The country name always comes first. Admin area and locality are appended after
                // ", " only when they are non-empty.
                sb.append(addressResult.getCountryName());
                if (addressResult.getAdminArea() != null && addressResult.getAdminArea().length() > 0) {
                    sb.append(", ");
                    sb.append(addressResult.getAdminArea());
                }
                if (addressResult.getLocality() != null && addressResult.getLocality().length() > 0) {
                    sb.append(", ");
                    sb.append(addressResult.getLocality());
                }

                address = sb.toString();
                countryCode = addressResult.getCountryCode();
                Logger.debugTagged("geocoder mAddress/mCountryCd", address + "/" + countryCode);
                // Both the country code and the text must be Japanese. Any other result, including
                // no result, falls through to the error dialog.
                if ("JP".equals(countryCode) && address.startsWith("日本")) {
                    submitAddress();
                    return;
                }
            }
            showLocationError();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debugTagged("Geocoder Exception", e.getMessage());
            showLocationError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileAddressBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_address);
        binding.setActivity(this);

        // The shared API client used by both checkCity and getCities.
        apiService = ((AppController) getApplication()).getApiService();
        // FLAG_SECURE blocks screenshots and screen recording of this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later. Until then mapController is null and reverseGeocode cannot work.
        mapFragment.getMapAsync(this);
    }
}
