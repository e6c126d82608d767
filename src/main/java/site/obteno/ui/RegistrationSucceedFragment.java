/*
 * Registration form that sends two text inputs to the register API and, on SUCCESS, stores the
 * returned credentials before restarting the app. onCreateView must run with an attached activity
 * so that apiService and context are set before submitRegistration is called. A reply with FAILED
 * in field 0 shows the server's message from field 1, and any other failure shows a general error
 * alert. The saved ONETIME_KEY is the value that the other fragments' requests read from the PREFS
 * store.
 */
package site.obteno.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.FormBaseBinding;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;

/**
 * 登録完了
 *
 */
public class RegistrationSucceedFragment extends Fragment {
    public final static String TAG = "i4";

    private Context context;

    // bindings
    private FormBaseBinding binding;

    // API
    private ApiService apiService;

    /**
     * No arguments are needed; the form starts empty.
     */
    static RegistrationSucceedFragment newInstance() {
        return new RegistrationSucceedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugTagged(TAG, "onCreateView");
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_registration_succeed, null, false);
        binding.setViewModel(this);

        if (getActivity() != null) {
            // API
            apiService = ((AppController) getActivity().getApplication()).getApiService();
            context = getActivity().getApplicationContext();
        }

        return binding.getRoot();
    }

    public void onFocusChanged(View view, boolean hasFocus) {
        if (getActivity() == null) return;

        if (!hasFocus) {
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    /**
     * Clearing focus on both inputs makes them lose focus before the request.
     */
    public void clearFocus() {
        binding.titleInput.clearFocus();
        binding.bodyInput.clearFocus();
    }

    public void goBack() {
        // Returns to the previous back stack entry without sending anything.
        getParentFragmentManager().popBackStack();
    }

    public void submitRegistration() {
        if (getActivity() == null) return;

        // hide keyboard
        clearFocus();

        // Both inputs are required. If either one is empty, an alert is shown and no request is
        // made.
        if (binding.titleInput.getText().length() == 0 ||
                binding.bodyInput.getText().length() == 0) {
            AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialog_empty_mail_address, R.string.dialog_ok);
            return;
        }

        // show dialog
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));

        String title = binding.titleInput.getText().toString();
        String body = binding.bodyInput.getText().toString();

        // The raw text of both inputs is sent without trimming.
        apiService.register(title, body).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                AppUtils.dismissProgress();

                if (getActivity() == null) return;

                AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) return;

                // dismiss dialog
                AppUtils.dismissProgress();

                if (!response.isSuccessful()) {
                    // failed
                    AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
                    return;
                }

                // parse response text
                ArrayList<String> userInfo = AppUtils.splitTabs(response.body());

                // 成功
                if (userInfo.size() > 0 && userInfo.get(0).equals("SUCCESS")) {
                    // saveUserCredentials dismisses the progress dialog itself and then shows the
                    // result dialog.
                    saveUserCredentials(userInfo);
                }
                else if (userInfo.size() > 1 && userInfo.get(0).equals("FAILED")) {
                    AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, userInfo.get(1), R.string.dialog_ok);
                }
                else {
                    // 予期せぬエラー
                    AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
                }
            }
        });
    }

    /**
     * Field 1 is stored as UID and field 2 as ONETIME_KEY, and field 3 decides REGIST_CD.
     */
    private void saveUserCredentials(ArrayList<String> userInfo) {
        // Store user credentials in prefs.
        AppUtils.putPrefString(context, "PREFS", "UID", userInfo.get(1));
        AppUtils.putPrefString(context, "PREFS", "ONETIME_KEY", userInfo.get(2));

        // For example, a reply whose field 3 is "1" stores REGIST_CD 2; any other value, such as
        // "0", stores 1.
        if (userInfo.get(3).equals("1")) {
            AppUtils.putPrefInt(context, "PREFS", "REGIST_CD", 2);
        }
        else {
            AppUtils.putPrefInt(context, "PREFS", "REGIST_CD", 1);
        }

        // dismiss dialog
        AppUtils.dismissProgress();

        // 登録完了
        new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_succeed_result)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_ok, (dialog, which) -> restartApp(dialog, which))
            .show();
    }

    private void restartApp(DialogInterface dialog, int which) {
        // SplashActivity is started with CLEAR_TOP and NEW_TASK, and the current activity is then
        // finished, so Back does not return to this form.
        startActivity(new Intent(getActivity(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        if (getActivity() == null) return;

        getActivity().finish();
    }
}
