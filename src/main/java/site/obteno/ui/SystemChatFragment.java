/*
 * Shows one system message, whose id comes from the fragment arguments, by fetching it with
 * getMessageDetail when the view is created. In the first reply row, field 3 is the body and field
 * 4 a date-time that is reformatted for display. The first http or https URL in the body is kept
 * so that openLink can open it in another app.
 */
package site.obteno.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.SystemChatBaseBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemChatFragment extends Fragment {
    private SystemChatBaseBinding binding;
    /**
     * First URL found in the message body; while it is empty, openLink does nothing.
     */
    private String linkUrl = "";

    // URL検出
    private static final Pattern URL_PATTERN =
            Pattern.compile("(http://|https://)[\\w.\\-/:#?=&;%~+]+",
                    Pattern.CASE_INSENSITIVE);

    // ビュー生成時に呼ばれる
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_system_chat, null, false);
        binding.setViewModel(this);
        binding.setActivity(((MainActivity) getActivity()));

        // Without an activity or arguments, no request is made and the unfilled layout is
        // returned.
        if (getActivity() == null || getArguments() == null) {
            return binding.getRoot();
        }

        // タブの選択変更
        ((MainActivity) getActivity()).setTabIndicator(2);

        ApiService api = ((AppController) getActivity().getApplication()).getApiService();

        // A missing id reads as 0, which is treated as invalid and shows the error dialog.
        long messageId = getArguments().getLong("ARG_MESSAGE_ID", 0);
        if (messageId == 0) {
            ((MainActivity) getActivity()).showErrorDialog();
            return binding.getRoot();
        }

        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        Call<String> call = api.getMessageDetail(AppUtils.getPrefString(getActivity().getApplication(), "PREFS", "ONETIME_KEY"),
                messageId, 3, 0);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> reply = AppUtils.parseTable(response.body());
                    if (reply.size() != 0) {
                        // The FAILED check needs a second field, which holds the message to show.
                        if(reply.get(0).size() > 1 && reply.get(0).get(0).equals("FAILED")) {
                            // 失敗した場合
                            AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, reply.get(0).get(1), R.string.dialog_ok);
                            return;
                        }

                        // 日時 (日付 時刻) を表示用の書式に変換
                        String message = reply.get(0).get(4);
                        // Example: a value of the form "A/B/C D:E:F" passes B, C, D and E to the
                        // format string, dropping A and F; any other shape is shown unchanged.
                        String[] tokens = message.split(" ");
                        if (tokens.length == 2) {
                            String[] date = tokens[0].split("/");
                            String[] time = tokens[1].split(":");
                            if (date.length == 3 && time.length == 3) {
                                message = getString(R.string.text_message_date_value,
                                        date[1], date[2],
                                        time[0], time[1]);
                            }
                        }

                        binding.messageDate.setText(message);
                        binding.messageText.setText(reply.get(0).get(3));

                        // 本文からURLを取得
                        final Matcher matcher = URL_PATTERN.matcher(reply.get(0).get(3));
                        if (matcher.find()) {
                            linkUrl = matcher.group();
                        }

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

        return binding.getRoot();
    }

    // 新しいインスタンス
    static SystemChatFragment newInstance(long messageId) {
        // Stores the id under ARG_MESSAGE_ID, the key that onCreateView reads back.
        SystemChatFragment fragment = new SystemChatFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MESSAGE_ID", messageId);
        fragment.setArguments(args);
        return fragment;
    }

    // リンクを開く
    public void openLink() {
        // Opens the URL with ACTION_VIEW so the system picks an app to handle it.
        if (!TextUtils.isEmpty(linkUrl)) {
            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(linkUrl)));
        }
    }

}
