/*
 * Takes two text inputs and submits them, with the stored one-time key, to succeedMailLogin. A
 * SUCCESS reply stores the returned user id, a new one-time key and a registration code in
 * preferences. A dialog that cannot be dismissed without OK then restarts the app from
 * SplashActivity. A FAILED reply shows the server's message, and any other outcome shows the
 * activity's generic error dialog.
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

import app.binding.EditFormBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class SucceedFragment extends Fragment {
    public static final String TAG = "c6";
    private EditFormBinding binding;
    private ApiService api;
    /**
     * Application context set in onCreateView and used for every preference read and write here.
     */
    private Context context;

    // ビュー生成時に呼ばれる
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugTagged(TAG, "onCreateView");
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_succeed, null, false);
        binding.setViewModel(this);
        binding.setActivity(((MainActivity) getActivity()));

        if (getActivity() != null) {
            api = ((AppController) getActivity().getApplication()).getApiService();
            context = getActivity().getApplicationContext();
        }

        return binding.getRoot();
    }

    // 新しいインスタンス
    static SucceedFragment newInstance() {
        return new SucceedFragment();
    }

    // アプリを再起動
    private void restartApp(DialogInterface dialog, int which) {
        // Starts SplashActivity with NEW_TASK and CLEAR_TOP, then finishes the current activity so
        // the app runs again from the splash screen.
        Intent i = new Intent(getActivity(), SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        // The activity is checked only after startActivity; finish is skipped if the fragment has
        // already detached.
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
    }

    /**
     * Reads the SUCCESS reply by position: field 1 is stored as UID, field 2 as ONETIME_KEY, and
     * field 3 decides REGIST_CD, with "1" giving 2 and any other value 1. Example: ["SUCCESS",
     * "u", "k", "1"] saves UID u, ONETIME_KEY k and REGIST_CD 2. The reply needs at least four
     * fields.
     */
    private void saveRegistration(ArrayList<String> data) {
        AppUtils.putPrefString(context, "PREFS", "UID", data.get(1));
        AppUtils.putPrefString(context, "PREFS", "ONETIME_KEY", data.get(2));
        if (data.get(3).equals("1")) {
            AppUtils.putPrefInt(context, "PREFS", "REGIST_CD", 2);
        } else {
            AppUtils.putPrefInt(context, "PREFS", "REGIST_CD", 1);
        }

        // 再起動
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_succeed_result)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> restartApp(dialog, which))
                .show();
    }

    /**
     * Focus-change handler that hides the soft keyboard when a view loses focus.
     */
    public void hideKeyboardOnFocusLost(View v, boolean hasFocus) {
        if (getActivity() == null) {
            return;
        }

        if (!hasFocus) {
            AppUtils.hideKeyboard(getActivity(), v);
        }
    }

    public void clearInputFocus() {
        binding.inputFirst.clearFocus();
        binding.inputSecond.clearFocus();
    }

    public void submitRegistration() {
        if (getActivity() == null) {
            return;
        }

        clearInputFocus();

        // Both inputs must be non-empty before anything is sent.
        if (binding.inputFirst.getText().length() == 0 ||
            binding.inputSecond.getText().length() == 0) {
            // エラーを出す
            AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialog_empty_mail_address,
                    R.string.dialog_ok);
            return;
        }

        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));

        // Sends the stored one-time key and both inputs exactly as entered.
        Call<String> call = api.succeedMailLogin(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                binding.inputFirst.getText().toString(), binding.inputSecond.getText().toString());

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> reply = AppUtils.splitTabs(response.body());
                    // Only the first field is checked here; saveRegistration then reads fields 1
                    // to 3.
                    if (reply.size() > 0 && reply.get(0).equals("SUCCESS")) {
                        // 成功した場合
                        saveRegistration(reply);
                        return;
                    } else if(reply.size() > 1 && reply.get(0).equals("FAILED")) {
                        // 失敗した場合
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, reply.get(1),
                                R.string.dialog_ok);
                        return;
                    }
                }
                // 失敗した場合
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                // 失敗した場合
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

}
