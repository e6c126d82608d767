/*
 * Shows the tutorial page in a WebView and, when the user follows the link to END_PATH or presses
 * Back, restarts the app at SplashActivity in a fresh task. The page URL is built from ApiConfig's
 * scheme and host plus PAGE_PATH. The WebViewClient intercepts only the end link and lets every
 * other link load in the same view. FLAG_SECURE keeps the screen out of screenshots and the
 * recent-apps preview.
 */
package site.obteno.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.binding.TutorialBinding;

/**
 * Tutorial shown once after registration, as a page on the app's host. Its last link (path
 * END_PATH) or Back hands the task to SplashActivity, which logs in with the stored UID.
 */
public class TutorialActivity extends AppCompatActivity {
    private static final String PAGE_PATH = "/tutorial/";
    private static final String END_PATH = "/tutorial/end/";

    private TutorialBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tutorial);
        binding.setActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only the path is compared, so any host or query whose path is exactly
                // /tutorial/end/ ends the tutorial; the same path without the trailing slash does
                // not match and loads like any other page.
                if (END_PATH.equals(request.getUrl().getPath())) {
                    finishTutorial();
                    return true;
                }
                // Returning false lets the WebView load the link itself.
                return false;
            }
        });
        // This enabled callback replaces the default Back, so the WebView's page history is never
        // walked back and the tutorial simply ends.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishTutorial();
            }
        });

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ApiConfig.getScheme());
        uriBuilder.authority(ApiConfig.getHost(""));
        uriBuilder.path(PAGE_PATH);
        binding.webView.loadUrl(uriBuilder.build().toString());
    }

    public void finishTutorial() {
        // Registration stores no ONETIME_KEY, so the login in SplashActivity must come first.
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this activity and everything below it, so Back
        // from SplashActivity cannot return to the tutorial.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
