/*
 * Runs the launch sequence as a chain of callbacks. fetchSettings comes first, then
 * checkForUpdate, which can stop the chain with a store dialog, then fetchConfig, which stores two
 * feature flags on AppController. navigateNext then registers the device when no UID is stored,
 * shows the registration prompt when REGIST_CD is 0, or otherwise logs in. A successful login
 * saves ONETIME_KEY and starts MainActivity, forwarding the notification extras. Every error path
 * calls showNetworkError, and the chain stops there. The progress indicator shown in fetchSettings
 * stays up until a success branch or the error path dismisses it.
 */
package site.obteno.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import app.binding.BaseSplashBinding;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private ApiService api;
    private AppController app;
    private BaseSplashBinding binding;

    /**
     * Read from preferences in onCreate. It is cleared when the server answers MISSING and
     * replaced in handleNewUser.
     */
    private String uid;
    /**
     * Prefilled from preferences with a "0.0" fallback. Only registerDevice sends these fields;
     * loginWithKey reads the preferences directly.
     */
    private String latitude = "0.0";
    private String longitude = "0.0";
    /**
     * The URL-encoded default WebView user agent. It stays empty if encoding throws.
     */
    private String userAgent = "";
    private String versionName = "";
    /**
     * Shared by registerDevice and loginWithKey, so only one of the two calls is in flight at a
     * time.
     */
    private boolean requestInProgress = false;

    /**
     * Accepted replies come in two forms. "SUCCESS\t<uid>", with exactly two fields, stores the
     * UID and reveals the same message that navigateNext shows for REGIST_CD 0, since registration
     * is not done yet. "SUCCESS\tPREVIOUS_ID\t<uid>\t<flag>", with more than three fields,
     * restores an earlier account through handleNewUser. An empty reply or any other shape shows
     * the error.
     */
    private void registerDevice() {
        if (requestInProgress) {
            return;
        }
        requestInProgress = true;
        api.activateUser(AppUtils.getLanguageTag(), "JP", 1, AppUtils.getAndroidId(this), userAgent, latitude, longitude).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Cleared before branching, so the loginWithKey call that handleNewUser makes
                // passes its own guard.
                requestInProgress = false;
                if (response.isSuccessful()) {
                    ArrayList<String> items = AppUtils.splitTabs(response.body());
                    if (items.size() == 0) {
                        showNetworkError();
                        return;
                    }
                    if (items.get(0).equals("SUCCESS") && items.size() == 2) {
                        AppUtils.dismissProgress();
                        AppUtils.putPrefString(getApplicationContext(), "PREFS", "UID", items.get(1));
                        binding.message.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (items.size() > 3 && items.get(0).equals("SUCCESS") && items.get(1).equals("PREVIOUS_ID")) {
                        handleNewUser(items);
                        return;
                    }
                    showNetworkError();
                    return;
                }
                showNetworkError();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                requestInProgress = false;
                showNetworkError();
            }
        });
    }

    public void showTopFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.container, RegistrationSucceedFragment.newInstance()).addToBackStack(null).commit();
    }

    /**
     * The reply must be exactly "SUCCESS\t<flag>". A flag of "0" sets app.noUpdate, while any
     * other value leaves it as it was. Either way the chain goes on to checkForUpdate.
     */
    private void fetchSettings() {
        AppUtils.showProgress(this, getString(R.string.loadingMessage));
        api.getAndroidHome(versionName).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> items = AppUtils.splitTabs(response.body());
                    if (items.size() != 2 || !items.get(0).equals("SUCCESS")) {
                        showNetworkError();
                        return;
                    }
                    if (items.get(1).equals("0")) {
                        app.noUpdate = true;
                    }
                    checkForUpdate();
                    return;
                }
                showNetworkError();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                showNetworkError();
            }
        });
    }

    /**
     * An odd or empty reply is not an error here and simply continues to fetchConfig. For example,
     * "SUCCESS\t" has an empty second field and continues. Only a non-empty second field stops the
     * chain: it becomes the text of a non-cancelable dialog whose single button opens the store.
     */
    private void checkForUpdate() {
        api.checkVersion().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> items = AppUtils.splitTabs(response.body());
                    if (items.size() != 2 || !items.get(0).equals("SUCCESS") || items.get(1).length() <= 0) {
                        fetchConfig();
                        return;
                    }
                    AppUtils.dismissProgress();
                    new AlertDialog.Builder(SplashActivity.this)
                            .setMessage(items.get(1))
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_yes, (dialog, which) -> openMarket(dialog, which))
                            .show();
                    return;
                }
                showNetworkError();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                showNetworkError();
            }
        });
    }

    private void fetchConfig() {
        api.checkFunction().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> items = AppUtils.splitTabs(response.body());
                    // At least three fields are needed. Each flag is true only when its field is
                    // exactly "1".
                    if (items.size() > 2 && items.get(0).equals("SUCCESS")) {
                        app.functionAvailable = items.get(1).equals("1");
                        app.functionEnabled = items.get(2).equals("1");
                        navigateNext();
                        return;
                    }
                }
                showNetworkError();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                showNetworkError();
            }
        });
    }

    private void navigateNext() {
        // An empty UID means this device has never been registered, or was reset after a MISSING
        // reply. REGIST_CD 0 shows the registration prompt, while 1 or 2 go on to log in.
        if (uid.length() == 0) {
            registerDevice();
            return;
        }
        if (AppUtils.getPrefInt(getApplicationContext(), "PREFS", "REGIST_CD") == 0) {
            AppUtils.dismissProgress();
            binding.message.setVisibility(View.VISIBLE);
            return;
        }
        loginWithKey(uid);
    }

    private void loginWithKey(String token) {
        if (requestInProgress) {
            return;
        }
        requestInProgress = true;
        api.initUser(AppUtils.encodeRequest(token, 4), AppUtils.getPrefString(getApplicationContext(), "PREFS", "LATITUDE"), AppUtils.getPrefString(getApplicationContext(), "PREFS", "LONGITUDE"), AppUtils.getAndroidId(this), versionName, userAgent)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Cleared before branching, so the registerDevice call in the MISSING
                        // branch is not blocked by this same flag.
                        requestInProgress = false;
                        if (response.isSuccessful()) {
                            ArrayList<String> items = AppUtils.splitTabs(response.body());
                            if (items.size() == 0) {
                                showNetworkError();
                                return;
                            }
                            if (items.get(0).equals("MISSING")) {
                                AppUtils.putPrefString(getApplicationContext(), "PREFS", "UID", "");
                                uid = "";
                                registerDevice();
                                return;
                            }
                            if (items.get(0).equals("SUCCESS") && items.size() > 1) {
                                AppUtils.dismissProgress();
                                AppUtils.putPrefString(getApplicationContext(), "PREFS", "ONETIME_KEY", items.get(1));
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                Intent previous = getIntent();
                                // A notification's messageId and type are forwarded only when both
                                // are positive, and they take precedence. Otherwise a positive
                                // userId is forwarded. Clear-task flags stop Back from returning
                                // here.
                                if (previous.getLongExtra("messageId", 0L) > 0 && previous.getIntExtra("type", 0) > 0) {
                                    intent.putExtra("messageId", previous.getLongExtra("messageId", 0L));
                                    intent.putExtra("type", previous.getIntExtra("type", 0));
                                } else if (previous.getIntExtra("userId", 0) > 0) {
                                    intent.putExtra("userId", previous.getIntExtra("userId", 0));
                                }
                                // A fourth field is a notice. MainActivity starts only after the
                                // user acknowledges it.
                                if (items.size() > 3) {
                                    new AlertDialog.Builder(SplashActivity.this)
                                            .setMessage(items.get(3))
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.dialog_ok, (dialog, which) -> openMain(intent, dialog, which))
                                            .show();
                                    return;
                                }
                                startActivity(intent);
                                finish();
                                return;
                            }
                            showNetworkError();
                            return;
                        }
                        showNetworkError();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        requestInProgress = false;
                        showNetworkError();
                    }
                });
    }

    public void goToRegist() {
        Intent intent = new Intent(this, RegistActivity.class);
        // Clearing the task removes the splash screen from the back stack, so Back from
        // registration exits.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_splash);
        binding.setActivity(this);
        app = (AppController) getApplication();
        api = app.getApiService();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        latitude = AppUtils.getPrefString(getApplicationContext(), "PREFS", "LATITUDE");
        longitude = AppUtils.getPrefString(getApplicationContext(), "PREFS", "LONGITUDE");
        // Empty coordinates are written back as "0.0", so loginWithKey also reads "0.0" rather
        // than an empty string.
        if (latitude.length() == 0 || longitude.length() == 0) {
            AppUtils.putPrefString(getApplicationContext(), "PREFS", "LATITUDE", "0.0");
            AppUtils.putPrefString(getApplicationContext(), "PREFS", "LONGITUDE", "0.0");
            latitude = "0.0";
            longitude = "0.0";
        }
        Adjust.trackEvent(new AdjustEvent("EVENT_TOKEN_3"));
        versionName = AppUtils.getVersionName(getApplicationContext());
        createNotificationChannel();
        try {
            // A throwaway WebView is created only to read the platform's default user agent. It is
            // URL-encoded because it is sent as a request parameter.
            userAgent = URLEncoder.encode(new WebView(this).getSettings().getUserAgentString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        uid = AppUtils.getPrefString(getApplicationContext(), "PREFS", "UID");
        // The UID must be loaded before this point, because navigateNext, at the end of the chain,
        // checks it.
        fetchSettings();
    }

    private void createNotificationChannel() {
        // Notification channels exist only on API 26 and later. Creating the same id again on
        // later launches does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("channel1", getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Clears the progress indicator and shows the generic alert. Nothing retries afterwards, so
     * the launch chain ends here.
     */
    private void showNetworkError() {
        AppUtils.dismissProgress();
        AppUtils.showAlert(this, R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
    }

    /**
     * Field 2 is the restored UID, and field 3 set to "1" gives REGIST_CD 2, while anything else
     * gives 1. For example, "SUCCESS\tPREVIOUS_ID\tabc\t1" stores UID abc with REGIST_CD 2. Both
     * values are non-zero, so later launches skip the prompt and log in, and this one logs in
     * right away.
     */
    private void handleNewUser(ArrayList<String> data) {
        AppUtils.putPrefString(getApplicationContext(), "PREFS", "UID", data.get(2));
        uid = data.get(2);
        if (data.get(3).equals("1")) {
            AppUtils.putPrefInt(getApplicationContext(), "PREFS", "REGIST_CD", 2);
        } else {
            AppUtils.putPrefInt(getApplicationContext(), "PREFS", "REGIST_CD", 1);
        }
        loginWithKey(data.get(2));
    }

    private void openMarket(DialogInterface dialog, int which) {
        // Opens this package's store page. The splash screen stays open and the launch chain does
        // not go on.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName())));
    }

    private void openMain(Intent intent, DialogInterface dialog, int which) {
        startActivity(intent);
        finish();
    }
}
