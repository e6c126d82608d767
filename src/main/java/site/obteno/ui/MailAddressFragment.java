package site.obteno.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import g6.b_2;
import g6.d_2;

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
            AppUtils.showDialog(o(),
                    R.string.dialog_error,
                    R.string.dialog_empty_mail_address,
                    R.string.dialog_ok);
            return;
        }

        AppUtils.showProgress(o(), W(R.string.sendingMessage));

        repository.registMailAddress(
                AppUtils.loadPreference(appContext,
                        "PREFS",
                        "ONETIME_KEY"),
                binding.primaryInput.getText().toString(),
                binding.secondaryInput.getText().toString()).
                D(new d_2<String>() {
                    @Override
                    public void a(b_2<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (o() == null) return;
                        ((MainActivity) o()).showErrorDialog();
                    }

                    @Override
                    public void b(b_2<String> call, g6.b0_2<String> response) {

                        AppUtils.dismissProgress();
                        if (o() == null) return;

                        if (response.d()) {
                            ArrayList<String> infoList =
                                    AppUtils.parseFields(response.a());

                            if (infoList.size() > 0
                                    && infoList.get(0).equals("SUCCESS")) {

                                AppUtils.savePreference(appContext,
                                        "PREFS",
                                        "MAIL_ADDRESS",
                                        binding.primaryInput.getText().toString());

                                AppUtils.savePreference(appContext,
                                        "PREFS",
                                        "PASSWORD",
                                        binding.secondaryInput.getText().toString());

                                binding.primaryView.setText(binding.primaryInput.getText().toString());

                                binding.primaryInput.getEditableText().clear();
                                binding.secondaryInput.getEditableText().clear();

                                AppUtils.showDialog(o(),
                                        0,
                                        R.string.dialog_save_result,
                                        R.string.dialog_ok);
                                return;
                            }

                            if (infoList.size() > 1
                                    && infoList.get(0).equals("FAILED")) {
                                AppUtils.showMessageDialog(o(),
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

        binding.primaryView.setText(AppUtils.loadPreference(appContext,
                "PREFS", "MAIL_ADDRESS"));
        return binding.getRoot();
    }
}
