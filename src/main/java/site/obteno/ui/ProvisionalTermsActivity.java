/*
 * Shows one of several legal texts fetched from the server without authentication. onCreate sets a
 * header from the articleCd extra, shows progress, and requests that article in "ja". On a SUCCESS
 * reply it renders the second tab-separated field as HTML with clickable links. Any other outcome
 * shows an error alert. close finishes the activity.
 */
package site.obteno.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.binding.ProvisionalTermsBinding;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;

public class ProvisionalTermsActivity extends AppCompatActivity {
    private ProvisionalTermsBinding binding;

    public void close() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_provisional_terms);
        binding.setActivity(this);

        ApiService apiService = ((AppController) getApplication()).getApiService();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Set before the text arrives so that links in the rendered HTML respond to taps.
        binding.titleText.setMovementMethod(LinkMovementMethod.getInstance());

        // A missing extra defaults to 0, the terms of service. A value outside 0 to 2 leaves the
        // header unchanged but is still sent as the article code.
        int articleCd = getIntent().getIntExtra("articleCd", 0);

        // 0: terms of service, 1: privacy policy, 2: trade law
        switch (getIntent().getIntExtra("articleCd", 0)) {
            case 0:
                binding.descriptionText.setText(R.string.header_terms_of_service);
                break;
            case 1:
                binding.descriptionText.setText(R.string.header_privacy_policy);
                break;
            case 2:
                binding.descriptionText.setText(R.string.header_trade_law);
                break;
        }

        AppUtils.showProgress(this, getString(R.string.loadingMessage));
        apiService.getUnauthArticle("ja", articleCd).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                AppUtils.dismissProgress();
                AppUtils.showAlert(ProvisionalTermsActivity.this, R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.splitTabs(response.body());
                    // Needs at least two fields: status "SUCCESS" first, article text second.
                    if ((resultArray.size() > 1) && (resultArray.get(0).equals("SUCCESS"))) {
                        // The two-argument Html.fromHtml exists only from API 24. Older devices
                        // use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Raw newlines would collapse in HTML, so each one becomes <BR> to
                            // keep line breaks.
                            binding.titleText.setText(Html.fromHtml(resultArray.get(1).replace("\n", "<BR>"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            binding.titleText.setText(Html.fromHtml(resultArray.get(1).replace("\n", "<BR>")));
                        }
                        return;
                    }
                }
                // An HTTP error, a non-SUCCESS status or a missing text field shows the generic
                // error alert, and the activity stays open.
                AppUtils.showAlert(ProvisionalTermsActivity.this, R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            }
        });
    }
}
