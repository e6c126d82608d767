/*
 * Shows one legal article chosen by an integer code. newInstance stores the code in the fragment
 * arguments, and onCreateView reads it back, sets a header title and calls loadArticle.
 * loadArticle fetches the text asynchronously through ApiService, using a key read from shared
 * preferences. The reply is split on tabs: a SUCCESS status shows the second field as HTML, a
 * FAILED status shows its message in an alert, and other replies fall back to MainActivity's error
 * dialog.
 */
package site.obteno.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.BaseTermsBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class TermsFragment extends Fragment {

    public static final String TAG = "e6";

    private Context appContext;

    private BaseTermsBinding binding;
    private ApiService repository;

    public TermsFragment() {
        // Required empty public constructor
    }

    private void loadArticle(int articleCd) {

        // Returns before the progress indicator is shown, because both showProgress and the
        // callbacks need an attached activity.
        if (getActivity() == null) return;

        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        Call<String> call = repository.getArticleContents(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), articleCd);
        call.enqueue(new Callback<String>() {

            @Override public void onFailure(Call<String> call, Throwable t) {

                Logger.debugTagged("onFailure", " Throwable " + t);

                if (getActivity() == null) return;
                ((MainActivity)getActivity()).showErrorDialog();
            }

            @Override public void onResponse(Call<String> call, Response<String> response) {

                AppUtils.dismissProgress();

                // The reply can arrive after the fragment has left its activity; the progress
                // indicator is dismissed first, so it does not stay on screen.
                if (getActivity() == null) return;

                if (response.isSuccessful()) {

                    // The first field is the status, the second the article text or the error message
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    if ((result.size() > 0) && result.get(0).equals("SUCCESS")) {

                        // Newlines become "<BR>" so that line breaks survive HTML parsing; for
                        // example, "a\nb" becomes "a<BR>b".
                        binding.content.setText(Html.fromHtml(result.get(1).replace("\n", "<BR>")));

                        return;
                    } else if ((result.size() > 1) && result.get(0).equals("FAILED")) {

                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }

                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    static TermsFragment newInstance(int articleCd) {

        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreateView.
        args.putInt("ARG_ARTICLE_CD", articleCd);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debugTagged(TAG, "onCreateView");

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_terms, null, false);
        binding.setModel(this);
        binding.setActivity((MainActivity)getActivity());

        // Without an activity or arguments, no request is made; repository and appContext stay
        // null, so loadArticle must not run.
        if ((getActivity() == null) || (getArguments() == null)) return binding.getRoot();

        repository = ((AppController)getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        // A missing code defaults to 0, which gives the terms-of-service header; codes above 2
        // leave the header unset but are still requested.
        int articleCd = getArguments().getInt("ARG_ARTICLE_CD", 0);

        switch (articleCd) {

            case 0: binding.headerTitle.setText(R.string.header_terms_of_service); break;

            case 1: binding.headerTitle.setText(R.string.header_privacy_policy); break;

            case 2: binding.headerTitle.setText(R.string.header_trade_law); break;
        }

        // Makes links in the parsed HTML respond to taps.
        binding.content.setMovementMethod(LinkMovementMethod.getInstance());

        loadArticle(articleCd);

        return binding.getRoot();
    }
}
