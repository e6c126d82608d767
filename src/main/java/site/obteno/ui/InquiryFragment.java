/*
 * Sends the text from a single input field to the server as an inquiry. onCreateView binds the
 * layout with this fragment as its view model and, when an activity is attached, stores the
 * ApiService and application context. sendInquiry later uses both, together with the stored
 * one-time key. It clears focus, skips empty input, shows a progress dialog and interprets the
 * tab-split reply.
 */
package site.obteno.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;

import app.binding.BaseInquiryBinding;

public class InquiryFragment extends Fragment
{
    public  final static String TAG = "u1";

    private Context context;

    /**
     * The ApiService used by sendInquiry; it is set only in onCreateView when an activity is
     * attached.
     */
    private ApiService viewModel;

    private BaseInquiryBinding binding;

    public InquiryFragment()
    {

    }

    /**
     * @return InquiryFragmentインスタンス
     */
    static InquiryFragment newInstance()
    {
        return new InquiryFragment();
    }

    @SuppressWarnings("unused")
    public void onFocusChanged(View v, boolean hasFocus)
    {
        if (getActivity() == null)
        {
            return;
        }
        // The keyboard is hidden only when focus is lost; gaining focus leaves it as it is.
        if (!hasFocus)
        {
            AppUtils.hideKeyboard(getActivity(), v);
        }
    }

    @SuppressWarnings("unused")
    public void clearInputFocus()
    {
        // binding must already be inflated, so this is valid only after onCreateView.
        binding.inputField.clearFocus();
    }

    @SuppressWarnings("unused")
    public void sendInquiry()
    {
        // Focus is cleared before the empty check, so the field loses focus even when nothing is
        // sent.
        clearInputFocus();

        // 入力内容がなければ何もしない
        if (binding.inputField.getText().length() == 0)
        {
            return;
        }

        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        viewModel.sendInquiry(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                        binding.inputField.getText().toString())
                .enqueue(new Callback<String>()
                {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t)
                    {
                        Logger.debugTagged("onFailure", " Throwable " + t);

                        if (getActivity() == null)
                        {
                            return;
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }

                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response)
                    {
                        // Dismissing before the detach check closes the progress dialog on every
                        // response, even when the fragment is detached.
                        AppUtils.dismissProgress();

                        if (getActivity() == null)
                        {
                            return;
                        }

                        // SUCCESS clears the field and shows the send-result alert. FAILED with a
                        // message shows that message. Anything else, or response.isSuccessful() false, shows
                        // the generic error dialog. On any non-SUCCESS path the typed text stays
                        // in the field.
                        if (response.isSuccessful())
                        {
                            // The reply's fields come back in order: column 0 is the status and,
                            // for FAILED, column 1 is the message; row.size() > 1 guards the read
                            // of column 1.
                            ArrayList<String> row = AppUtils.splitTabs(response.body());
                            if (row.size() > 0 && row.get(0).equals("SUCCESS"))
                            {
                                // 通信成功、データあり
                                binding.inputField.getEditableText().clear();
                                AppUtils.showAlert(getActivity(), 0, R.string.dialog_send_result, R.string.dialog_ok);
                                return;
                            }
                            else if (row.size() > 1 && row.get(0).equals("FAILED"))
                            {
                                AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, row.get(1), R.string.dialog_ok);
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.debugTagged(TAG, "onCreateView");

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_inquiry, null, false);
        binding.setViewModel(this);
        binding.setActivity((MainActivity) getActivity());

        if (getActivity() == null)
        {
            return binding.getRoot();
        }

        viewModel = ((AppController) getActivity().getApplication()).getApiService();

        context = getActivity().getApplicationContext();

        return binding.getRoot();
    }
}
