/*
 * Hosts the app's single fragment container and serves as the hub that other screens call to
 * navigate, buy points and refresh shared UI. On creation it binds the layout, fetches the
 * logged-in user's data and stores parts of it in the PREFS preferences, and routes any
 * notification extras through onNewIntent. Otherwise it shows the first screen and may ask for
 * location. Every resume refreshes the unread badge, retries messaging-token registration until
 * the server accepts it, and may open a news popup. Purchase updates from BillingClientLifecycle
 * flow into onPurchasesUpdated, then into processPurchase, which posts the receipt, reports
 * revenue and consumes the purchase. Server replies are tab-split lists whose first field is
 * SUCCESS or FAILED.
 */
package site.obteno.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.activity.result.contract.ActivityResultContracts;

import app.binding.MainNavBinding;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import model.ChatMessage;
import model.ProductItem;

import site.tt2.obteno.billing.BillingClientLifecycle;

import com.google.android.gms.tasks.Task;

/**
 * Most show* methods replace whatever is in R.id.container and push the transaction onto the back
 * stack under TAG, so Back returns to the previous screen. A few of them first check whether the
 * current fragment is already of the target type, so repeated taps do not stack duplicate entries.
 */
public class MainActivity extends AppCompatActivity {

    final public static String TAG = "MainActivity";
    private MainNavBinding binding;

    private ApiService apiService;
    private AppController appController;

    List<ChatMessage> newsItems = new ArrayList<>();
    /**
     * Stays null until getLocation runs with a granted permission, which is why onStop checks it
     * before removing updates.
     */
    private FusedLocationProviderClient fusedLocationClient = null;
    /**
     * Kept in a field so the close listener can detach this exact view from whatever parent
     * addContentView gave it.
     */
    private View newsPopupView;
    private BillingClientLifecycle billingLifecycle;

    /**
     * Read by queryProductDetails, which collects each entry's productId; when the list is empty,
     * an empty id list is passed to billing.
     */
    List<ProductItem> productList = new ArrayList<>();

    /**
     * Set when a popup is attached and cleared when it is closed, so resumes that happen while a
     * popup is open do not add a second one.
     */
    private boolean popupShown = false;

    /**
     * Set by onNewIntent only when it actually navigated, so onCreate skips its default first
     * screen instead of covering the screen the intent opened; onCreate clears it again.
     */
    private boolean intentHandled = false;
    /**
     * Ensures that only one receipt upload runs at a time; it is cleared in both Retrofit
     * callbacks, so a finished or failed request allows the next one.
     */
    private boolean purchaseProcessing = false;

    /**
     * One-shot callback: it stores the newest fix and then unregisters itself, so updates
     * requested in handleLocation stop after the first delivery.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(@NonNull LocationAvailability availability) {
            super.onLocationAvailability(availability);
            if (!availability.isLocationAvailable()){
                Logger.debug("!isLocationAvailable");
            }
        }

        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);
            Location location = locationResult.getLastLocation();
            if (location != null) {
                String latitude = String.valueOf(location.getLatitude());
                String longitude = String.valueOf(location.getLongitude());
                Logger.debugTagged("location", latitude + " : " + longitude);

                AppUtils.putPrefString(getApplicationContext(), "PREFS", "LATITUDE", latitude);
                AppUtils.putPrefString(getApplicationContext(), "PREFS", "LONGITUDE", longitude);
            }
            //停止
            fusedLocationClient.removeLocationUpdates(this);
        }
    };

    /**
     * Success listener for getLastLocation. A null value means no cached fix exists, so a request
     * is built with a 5000 ms interval, a 3000 ms fastest interval and balanced power priority,
     * and results are delivered on the main looper to locationCallback.
     */
    private void handleLocation(Location location) {
        if (location == null) {
            Logger.debugTagged(TAG + " getLocation","lastLocation is null requestLocationUpdates");
            LocationRequest.Builder lrBuilder = new LocationRequest.Builder(5000);
            lrBuilder.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            lrBuilder.setMinUpdateIntervalMillis(3000);
            LocationRequest lr = lrBuilder.build();
            fusedLocationClient.requestLocationUpdates(lr, locationCallback, Looper.getMainLooper());
        } else {
            // Coordinates are stored as decimal strings under the same keys the callback uses; for
            // example, a latitude of 35.68 becomes "35.68".
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());
            Logger.debugTagged("location", latitude + " : " + longitude);
            AppUtils.putPrefString(getApplicationContext(), "PREFS", "LATITUDE", latitude);
            AppUtils.putPrefString(getApplicationContext(), "PREFS", "LONGITUDE", longitude);
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. Both the location request and the notification request use this
     * launcher, so both results arrive in onPermissionResult.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult
            );

    /**
     * Receives a map from permission name to granted flag. Location counts as granted when either
     * the fine or the coarse entry is true; the break makes getLocation run once even if both are
     * true, and it also ends the scan of any entries that remain.
     */
    private void onPermissionResult(Map<String, Boolean> grantStates) {
        Logger.debugTagged(TAG + " requestPermissionsLauncher", "grantStates " + grantStates.toString());
        for(Map.Entry<String,Boolean> entry : grantStates.entrySet()){
            if(entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if(entry.getValue()) {
                    //ロケーションの取得
                    getLocation();
                    break;
                }
            } else
            // Manifest.permission.POST_NOTIFICATIONS
            if(entry.getKey().equals(Manifest.permission.POST_NOTIFICATIONS)){
                if(entry.getValue()) {
                    Logger.debugTagged(TAG ,"permission.POST_NOTIFICATIONS Grant!");
                }
            }
        }
    }

    /***
     * go other fragment
     */
    public void showMyPageFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MyPageFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    public void showMyProfileFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MyProfileFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    void showProfileFragment(int userId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ProfileFragment.newInstance(userId))
                .addToBackStack(TAG)
                .commit();

    }

    /**
     * REGIST_CD equal to 1 is written by saveUserPrefs when the login reply has an empty field 1.
     * In that case a registration dialog is shown instead of the search list.
     */
    public void showStartFragment() {
        if(AppUtils.getPrefInt(getApplicationContext(), "PREFS", "REGIST_CD") == 1) {
            showRegistrationDialog();

        } else {
            // Skips the transaction when the search list is already on screen, so it is not pushed
            // onto the back stack a second time.
            if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchListFragment)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, SearchListFragment.newInstance())
                        .addToBackStack(TAG)
                        .commit();
            }
        }
    }

    void showDeleteAccount() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SecessionFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    public void showSettingsFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SettingFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    void showSucceed() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SucceedFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    void showMessageDetail(long messageId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SystemChatFragment.newInstance(messageId))
                .addToBackStack(TAG)
                .commit();
    }

    void showDocument(int type) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, TermsFragment.newInstance(type))
                .addToBackStack(TAG)
                .commit();
    }

    /**
     * Collects the product id of every entry in productList and asks the billing lifecycle for
     * their details; processPurchase later reads these through getProductDetails when it reports
     * revenue.
     */
    void queryProductDetails() {
        List<String> skuList = new ArrayList<>();
        for (ProductItem item : productList) {
            skuList.add(item.productId);
        }

        billingLifecycle.queryProductDetails(skuList);
    }

    /**
     * Asks the billing lifecycle for owned purchases; any results are expected back through the
     * purchaseUpdates observer set up in onCreate.
     */
    void restorePurchases() {
        billingLifecycle.queryPurchases();
    }

    /**
     * Hides all five tab indicators and then shows the one for positions 1 to 5 (1 search, 2
     * message, 3 bbs, 4 my page, 5 point). Any other value, such as 0, leaves every indicator
     * hidden.
     */
    void setTabIndicator(int position) {
        binding.navSearchOn.setVisibility(View.INVISIBLE);
        binding.navMessageOn.setVisibility(View.INVISIBLE);
        binding.navBbsOn.setVisibility(View.INVISIBLE);
        binding.navMyPageOn.setVisibility(View.INVISIBLE);
        binding.navPointOn.setVisibility(View.INVISIBLE);

        switch (position) {
            case 1:
                binding.navSearchOn.setVisibility(View.VISIBLE);
                break;
            case 2:
                binding.navMessageOn.setVisibility(View.VISIBLE);
                break;
            case 3:
                binding.navBbsOn.setVisibility(View.VISIBLE);
                break;
            case 4:
                binding.navMyPageOn.setVisibility(View.VISIBLE);
                break;
            case 5:
                binding.navPointOn.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Called by the keyboard listener: the footer is removed from layout while the keyboard is up
     * and restored when it closes.
     */
    private void setOverlayHidden(boolean keyboardVisible) {
        binding.footerLayout.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Billing listeners
     */
    private void onPurchasesUpdated(List list) {
        // Called by the purchaseUpdates observer with an untyped list. Purchased items that are
        // already acknowledged are consumed directly. The first purchased item that is not
        // acknowledged gets a product-details query and goes to processPurchase, and then the loop
        // stops, so later items in the same list are left for another update. Pending purchases
        // are skipped.
        if (list != null) {
            for (Purchase item : (List<Purchase>) list) {
                if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (item.isAcknowledged()) {
                        billingLifecycle.consumePurchase(item);
                    } else {
                        billingLifecycle.queryProductDetails(item.getProducts());
                        processPurchase(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Dismisses any progress dialog first so the error does not appear under a spinner; several
     * server callbacks rely on this to clear the progress shown before their request.
     */
    public void showErrorDialog() {
        AppUtils.dismissProgress();

        AppUtils.showAlert(
                this,
                R.string.dialog_error,
                R.string.dialogErrorMessage,
                R.string.dialog_ok
        );
    }

    /**
     * When popBackStackFirst is true, the current screen is popped before billing opens, so Back
     * from the billing screen skips the screen that hit the point error.
     */
    public void showPointErrorDialog(boolean popBackStackFirst) {
        AppUtils.dismissProgress();

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogPointErrorMessage))
                .setPositiveButton(getString(R.string.dialog_yes), (dialog, which) -> {
                    if (popBackStackFirst) getSupportFragmentManager().popBackStack();
                    showBillingFragment();
                })
                .show();
    }

    /**
     * Cannot be cancelled with Back or an outside tap; Cancel just closes it and leaves the
     * current screen in place.
     */
    private void showRegistrationDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialog_user_registration))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_make_profile), (dialog, which) -> {
                    showMyProfileFragment();
                })
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();
    }

    public void showBillingFragment() {
        // Skipped when billing is already showing, which is the case when showPointErrorDialog is
        // reached from inside BillingFragment.
        if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof BillingFragment)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, BillingFragment.newInstance())
                    .addToBackStack(TAG)
                    .commit();
        }
    }

    public void showDetailFragment(int userId, int boardId, String categoryName, String datetime) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, BbsDetailFragment.newInstance(userId, boardId, categoryName, datetime))
                .addToBackStack(TAG)
                .commit();
    }

    public void showBbsListFragment() {
        // Uses the same registration gate as showStartFragment.
        if(AppUtils.getPrefInt(getApplicationContext(), "PREFS", "REGIST_CD") == 1) {
            showRegistrationDialog();

        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, BbsListFragment.newInstance())
                    .addToBackStack(TAG)
                    .commit();
        }
    }

    public void showBbsPostFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, BbsPostFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    void showChatFragment(long messageId, int userId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ChatFragment.newInstance(messageId, userId))
                .addToBackStack(TAG)
                .commit();
    }

    public void showFavoriteFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FavoriteFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    void showHelpDetailFragment(String title, String body) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, HelpDetailFragment.newInstance(title, body))
                .addToBackStack(TAG)
                .commit();
    }

    public void showHelpListFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, HelpListFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    void showInquiryFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, InquiryFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    void showRegisterMail() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MailAddressFragment.newInstance())
                .addToBackStack(TAG)
                .commit();
    }

    public void showMessageThreadFragment() {
        // Avoids pushing a second message thread screen when that screen is already on top.
        if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageThreadFragment)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MessageThreadFragment.newInstance())
                    .addToBackStack(TAG)
                    .commit();
        }
    }

    /**
     * register user
     */
    private void saveUserPrefs(ArrayList<String> resultTabs) {
        // Reads fields of the login reply by position, where index 0 is the status. Field 1 being
        // empty marks the user as unregistered; 7 and 8 are the mail address and password, and the
        // password is stored only after AppUtils.encryptPassword; 19 is parsed as an int. The
        // reply must therefore have at least 20 fields with a numeric field 19, or this throws.
        // REGIST_CD is only ever set to 1 here, never reset.
        if ( TextUtils.isEmpty(resultTabs.get(1)) ) {
            AppUtils.putPrefInt(getApplicationContext(), "PREFS", "REGIST_CD", 1);
        }

        AppUtils.putPrefString(getApplicationContext(), "PREFS", "MAIL_ADDRESS", resultTabs.get(7));
        AppUtils.putPrefString(getApplicationContext(), "PREFS", "PASSWORD", AppUtils.encryptPassword(resultTabs.get(8)));

        AppUtils.putPrefInt(getApplicationContext(), "PREFS", "OPEN_LOCATION", Integer.parseInt(resultTabs.get(19)));
    }

    private void requestNotificationPermission(){
        // POST_NOTIFICATIONS is a runtime permission only from API 33 onward, so older devices
        // skip the request entirely.
        if(Build.VERSION.SDK_INT >= 33) {
            int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            // アプリの通知許可チェック状態
            if(hasPermission != PackageManager.PERMISSION_GRANTED ) {
                // The first time, an explanation dialog is shown and the flag is saved before the
                // dialog appears, so dismissing it without Yes means it is never shown again.
                // Every later call goes straight to the system prompt.
                if(AppUtils.getPrefBoolean(getApplicationContext(), "PREFS", "SHOWED_NOTIFICATION_DIALOG")) {
                    permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
                } else {
                    AppUtils.putPrefBoolean(getApplicationContext(), "PREFS", "SHOWED_NOTIFICATION_DIALOG", true);
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.dialog_notification_permission))
                            .setPositiveButton(getString(R.string.dialog_yes), (dialog, which) -> {
                                permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
                            })
                            .show();
                }
            }
        }
    }

    private void requestLocationPermissionIfNeeded() {
        int hasLocationFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasLocationCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Asks only when neither location permission is held; holding either one goes straight to
        // getLocation.
        if(hasLocationFine != PackageManager.PERMISSION_GRANTED && hasLocationCoarse != PackageManager.PERMISSION_GRANTED) {
            // nextInt(3) returns 0, 1 or 2, so the prompt is launched on roughly one fresh start
            // in three, and only if device location is switched on.
            int val = new Random().nextInt(3);
            // ask only one time in three, and only when location is enabled
            if(val == 0 && AppUtils.isLocationEnabled(this)) {
                permissionLauncher.launch(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        } else {
            getLocation();
        }
    }

    /**
     * The lint warning is suppressed because the permission check is done inline just below.
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        Logger.debug("getLocation Start");
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The client is created here, so removeLocationUpdates elsewhere only works after this
            // has run once.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationClient.getLastLocation().addOnSuccessListener(this::handleLocation);
        }
    }

    private void showNewsPopup() {
        // Checked up front to avoid a network call while a popup is already open; it is checked
        // again in the response because another request may have shown one in the meantime.
        if(popupShown) return;

        apiService.checkNews(AppUtils.getPrefString(
                getApplicationContext(), "PREFS", "ONETIME_KEY")
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    ArrayList<String> resultTabs = AppUtils.splitTabs(response.body());

                    if(resultTabs.size() > 1) {
                        if(resultTabs.get(0).equals("SUCCESS") ) {
                            // 1 news available
                            if( resultTabs.get(1).equals("1") && !popupShown ) {
                                popupShown = true;

                                // The view is inflated against rootView to get its layout params
                                // but is not attached there; addContentView later places it above
                                // all existing content.
                                newsPopupView = getLayoutInflater().inflate(R.layout.news_popup, binding.rootView, false);
                                View.OnClickListener cbClose = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupShown = false;
                                        ((ViewGroup) newsPopupView.getParent()).removeView(newsPopupView);
                                    }
                                };
                                WebView webView = (WebView) newsPopupView.findViewById(R.id.webContent);
                                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                                webView.setBackgroundColor(Color.TRANSPARENT);
                                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                                // The page address is made from ApiConfig's scheme and host, a
                                // fixed path and the ONETIME_KEY preference as the id query
                                // parameter.
                                Uri.Builder uriBuilder = new Uri.Builder();
                                uriBuilder.scheme(ApiConfig.getScheme());
                                uriBuilder.authority(ApiConfig.getHost(""));
                                uriBuilder.path("/articles/getAndroidInformations/");
                                uriBuilder.appendQueryParameter("id", AppUtils.getPrefString(getApplicationContext(), "PREFS", "ONETIME_KEY"));

                                webView.loadUrl(uriBuilder.build().toString());

                                // Setting a listener, even null, makes the overlay clickable, so
                                // taps on it are consumed instead of reaching the screen
                                // underneath; only btnClose removes it.
                                newsPopupView.setOnClickListener(null);
                                newsPopupView.findViewById(R.id.btnClose).setOnClickListener(cbClose);
                                // MATCH_PARENT on both axes makes the popup cover the whole
                                // window.
                                addContentView(newsPopupView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Field 1 of the reply is parsed as an unread count: "3" shows the badge and "0" hides it. A
     * non-numeric field throws NumberFormatException inside the callback. Called from onResume and
     * public, so other screens can refresh it.
     */
    public void refreshBadge() {
        apiService.getUnreadCount(
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "ONETIME_KEY")
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    ArrayList<String> resultTabs = AppUtils.splitTabs(response.body());
                    if(resultTabs.size() > 1) {
                        if(resultTabs.get(0).equals("SUCCESS") ) {
                            if ( Integer.parseInt(resultTabs.get(1)) > 0 ) {
                                // show badge
                                binding.unreadBadge.setVisibility(View.VISIBLE);
                            } else {
                                // hide badge
                                binding.unreadBadge.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debugTagged(TAG, "onCreate");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        // Gives the layout's data binding a reference to this activity, so layout expressions can
        // call its public methods.
        binding.setActivity(this);

        appController = (AppController)getApplication();
        apiService = appController.getApiService();

        // The launch intent is not delivered to onNewIntent by the system, so it is passed in by
        // hand here. This must run before the navigation block below, which reads intentHandled.
        onNewIntent(getIntent());

        // Prevent screenshots
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        KeyboardVisibilityHelper.addKeyboardListener(this, keyboardVisible -> {
            setOverlayHidden(keyboardVisible);
        });

        // Adding the lifecycle as an observer ties its lifecycle callbacks to this activity.
        billingLifecycle = ((AppController)getApplication()).getBillingClientLifecycle();
        getLifecycle().addObserver(billingLifecycle);
        // Observe one-time events.
        billingLifecycle.purchaseUpdates.observe(this, t -> onPurchasesUpdated(t));

        // The reply is handled asynchronously, so the first-screen choice further down still reads
        // the REGIST_CD stored by an earlier session, not the value this request may write.
        apiService.getLoginUserData(AppUtils.getPrefString(getApplicationContext(), "PREFS", "ONETIME_KEY"), 1)
                .enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    ArrayList<String> resultTabs = AppUtils.splitTabs(response.body());
                    if(resultTabs.size() == 0) {
                        showErrorDialog();

                    } else {
                        // FAILED with a message shows the server's text; FAILED with no second
                        // field falls through to the generic error dialog.
                        if ( resultTabs.get(0).equals("FAILED") && resultTabs.size() > 1 ) {
                            AppUtils.dismissProgress();
                            AppUtils.showAlertMessage(MainActivity.this,
                                    R.string.dialog_error,
                                    resultTabs.get(1),
                                    R.string.dialog_ok
                            );
                        } else if ( resultTabs.get(0).equals("SUCCESS") ) {
                            // save userprefs info
                            saveUserPrefs(resultTabs);

                        } else {
                            showErrorDialog();
                        }
                    }
                } else {
                    showErrorDialog();
                }
            }
        });

        // ナビゲーションの利用
        if(intentHandled) {
            // A screen opened by the intent stays; the flag is reset so later recreation follows
            // the normal path.
            intentHandled = false;

        } else if (savedInstanceState == null) {
            // Only a fresh start (null savedInstanceState) chooses a first screen, because on
            // recreation the fragment manager restores the previous screens. The first screen is
            // not added to the back stack, so Back from it leaves the activity.
            if(AppUtils.getPrefInt(getApplicationContext(), "PREFS", "REGIST_CD") == 1) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, MyPageFragment.newInstance())
                        .commit();

            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, SearchListFragment.newInstance())
                        .commit();
            }

            // ロケーションパーミッションの確認
            // 関数内で権限が与えられている場合はロケーションの取得
            requestLocationPermissionIfNeeded();
        }

        if(Build.VERSION.SDK_INT >= 33) {
            requestNotificationPermission();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debugTagged(TAG, "onDestroy");
        super.onDestroy();
        // Closes any progress dialog still tied to this activity so it does not outlive the
        // window.
        AppUtils.dismissProgress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debugTagged(TAG, "onNewIntent");
        super.onNewIntent(intent);

        // Missing extras default to 0, which counts as absent. With a message id and type, type 3
        // opens the system message detail and any other positive type opens the chat with user id
        // 0. A user id is used only when there is no message; with neither, the method returns
        // without setting intentHandled.
        long messageId = intent.getLongExtra("messageId", 0 );
        int type = intent.getIntExtra("type", 0);
        int userId = intent.getIntExtra("userId", 0);

        if ( messageId > 0 && type > 0) {
            Logger.debugTagged(TAG, "messageId: " + messageId);

            if(type == 3) {
                showMessageDetail(messageId);
            } else {
                showChatFragment(messageId, 0);
            }
        } else {
            if ( userId > 0) {
                showProfileFragment(userId);
            } else {
                return;
            }
        }

        intentHandled = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.debug(TAG + ".onResume");

        refreshBadge();

        // The flag lives on AppController, so it survives this activity being recreated. It turns
        // true only after the server returns SUCCESS, so registration is retried on every resume
        // until then.
        if(!appController.fcmTokenRegistered) fetchFcmToken();

        showNewsPopup();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any pending location updates when the activity is no longer visible; the client is
        // still null if getLocation never ran.
        if(fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Payment
     */
    void startPurchase(String productId) {
        Logger.debugTagged(TAG + ": startPurchase", productId);

        // The third argument is an MD5 of the stored UID. Only an immediate non-OK launch code is
        // handled here; the purchase outcome arrives later through purchaseUpdates.
        int response = billingLifecycle.launchBillingFlow(
                this,
                productId,
                AppUtils.md5(AppUtils.getPrefString(getApplicationContext(), "PREFS", "UID"))
        );
        if (response != BillingClient.BillingResponseCode.OK) {
            AppUtils.showAlert(
                    this,
                    R.string.dialog_error,
                    R.string.dialogGooglePlayBillingErrorMessage,
                    R.string.dialog_ok
            );
        }
    }

    private void processPurchase(Purchase purchase) {
        Logger.debugTagged(TAG + ": purchaseProcess", purchase.toString());

        // Drops a purchase that arrives while another upload is in flight; that purchase is
        // neither uploaded nor consumed by this call.
        if(purchaseProcessing) {
            Logger.debugTagged(TAG + " purchaseProcess", "!!isProcessing!!");
            return;
        }

        purchaseProcessing = true;

        // The progress dialog is closed by onResponse directly or by showErrorDialog on failure.
        AppUtils.showProgress(this, getString(R.string.billingMessage));

        apiService.registerPurchase(
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "ONETIME_KEY"),
                purchase.getOriginalJson(),
                purchase.getSignature()
        ).enqueue(
                new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        purchaseProcessing = false;
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        showErrorDialog();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Cleared first, so the next purchase can proceed whatever this reply
                        // contains.
                        purchaseProcessing = false;
                        AppUtils.dismissProgress();
                        if(!response.isSuccessful()) {
                            showErrorDialog();
                            return;
                        }

                        ArrayList<String> resultTabs = AppUtils.splitTabs(response.body());

                        // Both SUCCESS and FAILED need a second field, so a shorter reply is
                        // treated as an error.
                        if(resultTabs.size() < 2) {
                            showErrorDialog();
                            return;
                        }

                        switch (resultTabs.get(0)) {
                            case "FAILED":
                                AppUtils.showAlertMessage(MainActivity.this,
                                        R.string.dialog_error,
                                        resultTabs.get(1),
                                        R.string.dialog_ok
                                );
                                break;
                            case "SUCCESS":
                                // When field 1 is "0", no revenue is reported and no result dialog
                                // is shown, but the purchase is still consumed below. Any other
                                // value is shown to the user in the result message.
                                if( !resultTabs.get(1).equals("0") ) {
                                    // Adjust にレポートする

                                    // purchasedProductsのIDとマッチする product の情報を取得
                                    // purchase の内容候から、商品の単価・通貨を取得する
                                    for(String productId: purchase.getProducts()) {
                                        com.android.billingclient.api.ProductDetails productDetails =
                                                billingLifecycle.getProductDetails(productId);

                                        if (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {

                                            // Revenue is the one-time offer price in micros
                                            // divided by 1,000,000, so 1,200,000,000 micros with
                                            // code JPY is sent as 1200.0 JPY. Products whose
                                            // details were not loaded, or have no one-time offer,
                                            // are skipped.
                                            AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                                            // 購入時の情報を Adjustモジュール に送る
                                            event.setRevenue(
                                                    productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000.0, // micros to currency units
                                                    productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()            // 通貨
                                            );
                                            Adjust.trackEvent(event);
                                        }
                                    }

                                    AppUtils.showAlertMessage(
                                            MainActivity.this,
                                            0,
                                            getString(R.string.dialog_billing_result, resultTabs.get(1)),
                                            R.string.dialog_ok);

                                    // 現在表示しているFragmentが BillingFragment の場合
                                    //   購入履歴画面を最新に更新する
                                    Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                                    // If the billing screen is on top, its point balance and
                                    // product list are reloaded to reflect the new purchase.
                                    if( activeFragment instanceof BillingFragment) {
                                        BillingFragment textActiveFragment = (BillingFragment) activeFragment;
                                        textActiveFragment.loadPoints();
                                        textActiveFragment.loadProducts();
                                    }
                                }

                                // Only the SUCCESS branch consumes; a FAILED or unrecognized reply
                                // leaves the purchase unconsumed in this method.
                                billingLifecycle.consumePurchase(purchase);

                                break;
                            default:
                                showErrorDialog();
                        }
                    }
                }
        );
    }

    /**
     * Requests the current messaging token; the result is handled in onFcmTokenComplete on the
     * main thread.
     */
    private void fetchFcmToken() {
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(this::onFcmTokenComplete);
    }

    /**
     * A failed task or an empty token stops here without sending anything, so fcmTokenRegistered
     * stays false and the next onResume tries again. The flag is set only when the server's first
     * field is SUCCESS.
     */
    private void onFcmTokenComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Logger.debugTagged(TAG, "Fetching FCM registration token failed " + task.getException());
            return;
        }

        String token = task.getResult();
        Logger.debugTagged("deviceToken", token);

        if(!TextUtils.isEmpty(token)) {
            apiService.registerDeviceToken(
                    AppUtils.getPrefString(getApplicationContext(), "PREFS", "ONETIME_KEY"),
                    token
            ).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Logger.debugTagged("onFailure", " Throwable " + t);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(response.isSuccessful()) {
                        ArrayList<String> resultTabs = AppUtils.splitTabs(response.body());

                        if(resultTabs.size() > 0) {
                            if ( resultTabs.get(0).equals("SUCCESS") ) {
                                appController.fcmTokenRegistered = true;
                            }
                        }
                    }
                }
            });
        }
    }
}
