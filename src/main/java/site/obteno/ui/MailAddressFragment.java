/*
 * Lets the user register a mail address and password with the server, and shows the address
 * currently stored. onCreateView sets up the binding, API service and context, and fills the
 * current-address text from preferences. The layout calls onFocusChanged and submitCredentials.
 * submitCredentials requires both inputs to be non-empty and sends them with the one-time key. On
 * SUCCESS it stores the address and AppUtils.encryptPassword's output, updates the shown address
 * and clears the inputs. A FAILED reply shows the server's message, and every other outcome falls
 * through to the activity's error dialog.
 */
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
import retrofit2.Response;

import java.util.ArrayList;

import app.binding.BaseMailAddressBinding;

/**
 * Mail address registration screen.
 *
 */
public class MailAddressFragment extends Fragment {
    /**
     * Tag for this fragment's onCreateView debug entry.
     */
    public static final String TAG = "y1";

    private BaseMailAddressBinding binding;

    /**
     * Set in onCreateView after its activity check; submitCredentials needs both this and
     * appContext.
     */
    private ApiService repository;
    private Context appContext;

    static MailAddressFragment newInstance() {
        return new MailAddressFragment();
    }

    /** focus lost action */
    public void onFocusChanged(View view, boolean isFocused) {

        // Hiding the keyboard needs an activity. Gaining focus does nothing; only losing focus
        // hides the keyboard for that view.
        if (getActivity() == null) { return; }

        if (!isFocused) {
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    /**
     * Drops focus from both inputs.
     */
    public void clearEditFocus() {
        binding.primaryInput.clearFocus();
        binding.secondaryInput.clearFocus();
    }

    /** submit register credentials */
    public void submitCredentials() {

        if (getActivity() == null) { return; }

        // Clears input focus before any alert or progress dialog appears.
        clearEditFocus();

        // If either input is empty, an error alert is shown and no request is sent.
        if (binding.primaryInput.getText().length() == 0
                || binding.secondaryInput.getText().length() == 0  ) {
            AppUtils.showAlert(getActivity(),
                    R.string.dialog_error,
                    R.string.dialog_empty_mail_address,
                    R.string.dialog_ok);
            return;
        }

        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));

        // Sends the one-time key, the first input as the address and the second input as the
        // password.
        repository.registMailAddress(
                AppUtils.getPrefString(appContext,
                        "PREFS",
                        "ONETIME_KEY"),
                binding.primaryInput.getText().toString(),
                binding.secondaryInput.getText().toString()).
                enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        // Dismissed before the activity check, so the progress dialog closes even
                        // after detachment.
                        AppUtils.dismissProgress();
                        if (getActivity() == null) return;

                        if (response.isSuccessful()) {
                            ArrayList<String> infoList =
                                    AppUtils.splitTabs(response.body());

                            // SUCCESS needs only one field, while FAILED needs a second field to
                            // supply its message.
                            if (infoList.size() > 0
                                    && infoList.get(0).equals("SUCCESS")) {

                                // The inputs are read again when the reply arrives, so what is
                                // stored is whatever the fields hold at that moment.
                                AppUtils.putPrefString(appContext,
                                        "PREFS",
                                        "MAIL_ADDRESS",
                                        binding.primaryInput.getText().toString());

                                // The password is stored only as the output of
                                // AppUtils.encryptPassword, never as typed.
                                AppUtils.putPrefString(appContext,
                                        "PREFS",
                                        "PASSWORD",
                                        AppUtils.encryptPassword(binding.secondaryInput.getText().toString()));

                                // Must run before the inputs are cleared below, because it reads
                                // the first input.
                                binding.currentMailAddress.setText(binding.primaryInput.getText().toString());

                                binding.primaryInput.getEditableText().clear();
                                binding.secondaryInput.getEditableText().clear();

                                // Confirms the save.
                                AppUtils.showAlert(getActivity(),
                                        0,
                                        R.string.dialog_save_result,
                                        R.string.dialog_ok);
                                return;
                            }

                            if (infoList.size() > 1
                                    && infoList.get(0).equals("FAILED")) {
                                AppUtils.showAlertMessage(getActivity(),
                                        R.string.dialog_error,
                                        infoList.get(1),
                                        R.string.dialog_ok);
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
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
        binding.setActivity((MainActivity) getActivity());

        // With no activity, the bare view is returned and the stored address is not shown.
        if (getActivity() == null) { return binding.getRoot(); }

        repository = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        // Shows the address saved by the last successful registration; this is filled on every
        // view creation.
        binding.currentMailAddress.setText(AppUtils.getPrefString(appContext,
                "PREFS", "MAIL_ADDRESS"));
        return binding.getRoot();
    }
}
