package site.obteno.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;

import app.binding.BaseMailSettingsBinding;

/**
 * Mail address registration screen.
 *
 */
public class MailAddressFragment extends Fragment {
    public static final String TAG = "y1";

    private BaseMailSettingsBinding binding;

    private ApiService repository;
    private Context appContext;

    static MailAddressFragment newInstance() {
        return new MailAddressFragment();
    }

    /** focus lost action */
    public void onFocusChanged(View view, boolean isFocused) {

        if (o() == null) { return; }

        if (!isFocused) {
            AppUtils.hideKeyboard(o(), view);
        }
    }

    public void clearEditFocus() {
        binding.primaryInput.clearFocus();
        binding.secondaryInput.clearFocus();
    }

    /** submit register credentials */
    public void submitCredentials() {

        if (o() == null) { return; }

        clearEditFocus();

        if (binding.primaryInput.getText().length() == 0
                || binding.secondaryInput.getText().length() == 0  ) {
            AppUtils.showAlert(o(),
                    R.string.dialog_error,
                    R.string.dialog_empty_mail_address,
                    R.string.dialog_ok);
            return;
        }

        AppUtils.showProgress(o(), W(R.string.sendingMessage));

        repository.registMailAddress(
                AppUtils.getPrefString(appContext,
                        "PREFS",
                        "ONETIME_KEY"),
                binding.primaryInput.getText().toString(),
                binding.secondaryInput.getText().toString()).
                D(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (o() == null) return;
                        ((MainActivity) o()).showErrorDialog();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        AppUtils.dismissProgress();
                        if (o() == null) return;

                        if (response.isSuccessful()) {
                            ArrayList<String> infoList =
                                    AppUtils.splitTabs(response.body());

                            if (infoList.size() > 0
                                    && infoList.get(0).equals("SUCCESS")) {

                                AppUtils.putPrefString(appContext,
                                        "PREFS",
                                        "MAIL_ADDRESS",
                                        binding.primaryInput.getText().toString());

                                AppUtils.putPrefString(appContext,
                                        "PREFS",
                                        "PASSWORD",
                                        binding.secondaryInput.getText().toString());

                                binding.primaryView.setText(binding.primaryInput.getText().toString());

                                binding.primaryInput.getEditableText().clear();
                                binding.secondaryInput.getEditableText().clear();

                                AppUtils.showAlert(o(),
                                        0,
                                        R.string.dialog_save_result,
                                        R.string.dialog_ok);
                                return;
                            }

                            if (infoList.size() > 1
                                    && infoList.get(0).equals("FAILED")) {
                                AppUtils.showAlertMessage(o(),
                                        R.string.dialog_error,
                                        infoList.get(1),
                                        R.string.dialog_ok);
                                return;
                            }
                        }
                        ((MainActivity) o()).showErrorDialog();
                    }
                });
    }

    /**
     * mail address layout inflater
     *
     * @param inflater layout inflater
     * @param container view container
     * @param savedInstanceState save instance state
     * @return view
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debugTagged(TAG, "onCreateView");

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_mail_address, null, false);

        binding.setModel(this);
        binding.setActivity((MainActivity) o());

        if (o() == null) { return binding.getRoot(); }

        repository = ((AppController) o().getApplication()).getApiService();
        appContext = o().getApplicationContext();

        binding.primaryView.setText(AppUtils.getPrefString(appContext,
                "PREFS", "MAIL_ADDRESS"));
        return binding.getRoot();
    }
}
