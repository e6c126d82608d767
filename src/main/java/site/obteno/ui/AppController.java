/*
 * Keeps the state that the screens share through the Application object for the life of the
 * process. That state is a few boolean flags the screens set and read, and one Retrofit client for
 * the server that is built on first use. Each call for the billing lifecycle object is passed on
 * to BillingClientLifecycle.
 */
package site.obteno.ui;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import site.tt2.obteno.billing.BillingClientLifecycle;

/**
 * The application: holds the server client and the flags that the screens share for the life of
 * the process.
 */
public class AppController extends Application {

    /** Set by SplashActivity when getAndroidHome answers "0". */
    public boolean noUpdate = false;
    /** Set by SplashActivity from checkFunction's reply. */
    public boolean functionAvailable = false;
    public boolean functionEnabled = false;
    /** Set once MainActivity has handed the FCM token to the server. */
    public boolean fcmTokenRegistered = false;

    private ApiService apiService;

    /**
     * The server client, built once. The system property api.base.url, when set, replaces
     * ApiConfig.getBaseUrl(). Replies are handed to the callers on the main thread, where the
     * screens touch their views.
     */
    public ApiService getApiService() {
        // The client is built on the first call and then cached, so a change to the api.base.url
        // property after that call has no effect.
        if (apiService == null) {
            // The scalars converter turns reply bodies into plain strings or primitives with no
            // JSON mapping, which is why the screens split replies into fields themselves.
            apiService = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", ApiConfig.getBaseUrl()))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        // Nothing is cached here: each call asks BillingClientLifecycle.getInstance, with the
        // Application as the context.
        return BillingClientLifecycle.getInstance(this);
    }
}
