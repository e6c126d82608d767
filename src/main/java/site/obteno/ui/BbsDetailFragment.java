/*
 * Shows the detail of one board post and lets the user reply to it, open its image or video,
 * report or block its author. onCreateView reads the user and board ids from the arguments and
 * calls loadDetail, whose SUCCESS reply goes to bindDetail; bindDetail fills the views and sets
 * the shared imageUrl, videoUrl and blocked fields that the click handlers read later. Media taps
 * run requestMedia, then usePoint when the cost is positive, then openMedia, and replies run
 * submitMessage, then sendMessage, with the sending flag spanning both requests. Every reply is a
 * tab-separated string whose field 0 is SUCCESS or FAILED, and each callback returns early when
 * getActivity() is null before it shows a dialog through the activity.
 */
package site.obteno.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.binding.BaseBbsDetailBinding;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.text.ParseException;
import java.util.ArrayList;

import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

/**
 * 掲示板詳細
 *
 */
public class BbsDetailFragment extends Fragment {
    /**
     * Also names the back stack entry that openMedia adds for the image viewer.
     */
    public final static String TAG = "h";

    /**
     * Application context taken in onCreateView; the requests use it to read ONETIME_KEY from the
     * PREFS store, and bindDetail passes it to ageRangeText.
     */
    private Context context;

    // bindings
    private BaseBbsDetailBinding binding;

    // fields
    private int userId;
    /**
     * Read from the arguments with a default of 0; loadDetail and sendMessage send it as a string.
     */
    private int boardId;
    /**
     * imageUrl and videoUrl stay empty until bindDetail finds a URL in field 21 or 23. While they
     * are empty, the click handlers and openMedia do nothing for that media type.
     */
    private String imageUrl = "";
    private String videoUrl = "";
    /**
     * Set true by bindDetail when field 17 is "1", or after a successful report. While true, the
     * report button only offers the block confirmation. Nothing in this class sets it back to
     * false.
     */
    private boolean blocked = false;
    /**
     * Makes a second submitMessage tap return early while a send is under way. It is cleared when
     * getActionPoint fails or returns anything but SUCCESS while the fragment is attached.
     * It is also cleared when sendMessage answers or fails.
     */
    private boolean sending = false;
    /**
     * Index into R.array.reportItems. showReportDialog treats 0 as report and 1 as block.
     */
    private int selectedReportType = 0;

    // API
    private ApiService apiService;

    /**
     * Packs the four values into the arguments bundle. onCreateView reads the ids with a default
     * of 0, so a zero id counts as missing.
     */
    static BbsDetailFragment newInstance(int userId, int boardId, String categoryName, String datetime) {
        BbsDetailFragment fragment = new BbsDetailFragment();

        Bundle args = new Bundle();

        // set arguments
        args.putInt("ARG_USER_ID", userId);
        args.putInt("ARG_BOARD_ID", boardId);
        args.putString("ARG_CATEGORY_NAME", categoryName);
        args.putString("ARG_DATETIME", datetime);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugTagged(TAG, "onCreateView");
        // Inflated with no parent and not attached; the framework attaches the returned root view.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_bbs_detail, null, false);
        binding.setFormModel(this);
        binding.setActivity(((MainActivity) getActivity()));

        // If either is null, no detail is loaded and apiService and context stay null.
        if (getActivity() != null && getArguments() != null) {
            // API
            apiService = ((AppController) getActivity().getApplication()).getApiService();
            context = getActivity().getApplicationContext();

            // extract arguments
            userId = getArguments().getInt("ARG_USER_ID", 0);
            boardId = getArguments().getInt("ARG_BOARD_ID", 0);

            // Both ids must be non-zero. For example, userId 5 with boardId 0 shows the error
            // alert and sends no request.
            if (userId != 0 && boardId != 0) {
                // 詳細取得
                loadDetail(boardId);

                // The category and date shown come from the caller's arguments, not from the
                // detail reply.
                binding.textView2.setText(getArguments().getString("ARG_CATEGORY_NAME", ""));
                binding.textView3.setText(getArguments().getString("ARG_DATETIME", ""));
            }
            else {
                AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialogErrorMessage, R.string.dialog_ok);
            }
        }

        return binding.getRoot();
    }

    // 詳細読み込み
    private void loadDetail(int boardId) {
        // The progress dialog shown here is dismissed in onResponse.
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        // The third argument is fixed at 1, as in sendMessage, and the board id goes as a
        // string.
        apiService.getUserData(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), userId, 1, Integer.toString(boardId)).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                // Once the fragment is detached, no dialog is shown.
                if (getActivity() == null) return;

                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // dismiss dialog
                AppUtils.dismissProgress();

                if (getActivity() == null) return;

                // When response.isSuccessful() is false the body is not parsed.
                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                    return;
                }

                // parse response text
                ArrayList<String> details = AppUtils.splitTabs(response.body());

                // 成功
                if (details.size() > 20 && details.get(0).equals("SUCCESS")) {
                    bindDetail(details);
                }
                else if (details.size() > 2 && details.get(0).equals("FAILED") && details.get(2).equals("GERROR")) {
                    ((MainActivity) getActivity()).showPointErrorDialog(false);
                }
                else if (details.size() > 2 && details.get(0).equals("FAILED") && details.get(2).equals("DUMMY")) {
                    AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, details.get(1), R.string.dialog_ok);
                }
                else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Yes button of the confirmation shown for an already blocked author.
     */
    private void onBlockConfirmed(DialogInterface dialog, int which) {
        blockUser();
    }

    /**
     * Hides the keyboard only when the view loses focus; gaining focus does nothing.
     */
    public void onFocusChanged(View view, boolean hasFocus) {
        if (getActivity() == null) return;

        if (!hasFocus) {
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    public void clearInputFocus() {
        binding.editText.clearFocus();
    }

    /**
     * Ignored until bindDetail has set an image URL; otherwise it starts the point check for type
     * 4.
     */
    public void onImageClick() {
        if (imageUrl.length() == 0) {
            return;
        }

        requestMedia(4);
    }

    /**
     * Same as onImageClick, for the video URL with type 5.
     */
    public void onVideoClick() {
        if (videoUrl.length() == 0) {
            return;
        }

        requestMedia(5);
    }

    public void onReportClick() {
        // ブロック済み
        if (blocked) {
            // A blocked author gets only the block confirmation, and Yes calls blockUser.
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage(getString(R.string.dialog_confirm_block))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_yes), (dialog, which) -> onBlockConfirmed(dialog, which))
                    .setNegativeButton(getString(R.string.dialog_no), null)
                            .show();
        }
        // 未ブロック
        else {
            // Reset so every time the menu opens, the first item is checked, whatever was chosen
            // before.
            selectedReportType = 0;

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setCancelable(false)
                    .setSingleChoiceItems(R.array.reportItems, selectedReportType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onReportItemSelected(dialog, which);
                        }
                    })
                    .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> showReportDialog(dialog, which))
                    .setNegativeButton(getString(R.string.dialog_cancel), null)
                            .show();
        }
    }

    private void onReportItemSelected(DialogInterface dialog, int which) {
        selectedReportType = which;
    }

    /**
     * Maps the chosen index to a confirmation message and Yes action. Any index other than 0 or 1
     * returns without a dialog.
     */
    private void showReportDialog(DialogInterface dialog, int which) {
        String confirmMessage;
        DialogInterface.OnClickListener listener;

        switch(selectedReportType) {
            case 0:
                confirmMessage = getString(R.string.dialog_confirm_report);
                listener = (confirmDialog, button) -> onReportConfirmed(confirmDialog, button);
                break;
            case 1:
                confirmMessage = getString(R.string.dialog_confirm_block);
                listener = (confirmDialog, button) -> onBlockSent(confirmDialog, button);
                break;
            default:
                return;
        }

        // Yes runs the chosen listener; No only closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(confirmMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_yes), listener)
                .setNegativeButton(getString(R.string.dialog_no), null)
                        .show();
    }

    private void onReportConfirmed(DialogInterface dialog, int which) {
        sendWarningRequest();
    }

    private void onBlockSent(DialogInterface dialog, int which) {
        blockUser();
    }

    /**
     * Sending takes two steps: getActionPoint with type 9 returns the point cost in field 1, which
     * sendMessage passes on. sending stays true across both requests.
     */
    public void submitMessage() {
        // 送信中
        if (sending) {
            // A tap during a send that is still running is ignored.
            return;
        }

        // テキストが空
        if (binding.editText.getText().length() == 0) {
            // An empty input shows an alert and leaves sending false, so the user can try again.
            AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialog_empty_message, R.string.dialog_ok);
            return;
        }

        // Set before the first request so that a second tap is rejected until a handler clears it.
        sending = true;

        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));

        apiService.getActionPoint(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), 9, userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) return;

                sending = false;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // dismiss dialog
                AppUtils.dismissProgress();

                if (getActivity() == null) return;

                if (!response.isSuccessful()) {
                    sending = false;
                    ((MainActivity) getActivity()).showErrorDialog();
                    return;
                }

                // parse response text
                ArrayList<String> result = AppUtils.splitTabs(response.body());

                // For example, "SUCCESS\t30" calls sendMessage(30). The progress dialog has
                // already been dismissed at the top of onResponse.
                if (result.size() > 1 && result.get(0).equals("SUCCESS")) {
                    sendMessage(Integer.parseInt(result.get(1)));
                }
                else if (result.size() > 1 && result.get(0).equals("FAILED")) {
                    // FAILED shows the server's message from field 1 and ends the send.
                    sending = false;
                    AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, result.get(1), R.string.dialog_ok);
                }
                else {
                    sending = false;
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Opens the profile of this post's author, not the current user.
     */
    public void openProfile() {
        if (getActivity() == null) return;

        ((MainActivity) getActivity()).showProfileFragment(userId);
    }

    /**
     * type is 4 (image) or 5 (video). On SUCCESS, field 1 holds the point cost. A positive cost needs
     * usePoint before the media opens; 0 or less opens it at once.
     */
    private void requestMedia(int type) {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        // The type chooses which action's point cost the server returns.
        apiService.getActionPoint(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), type, userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);

                // dismiss dialog
                AppUtils.dismissProgress();

                if (getActivity() == null) return;

                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // This handler does not dismiss progress at the top, so the dialog can stay up
                // into usePoint; only the zero-cost branch dismisses it here.
                if (getActivity() == null) return;

                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                    return;
                }

                // parse response text
                ArrayList<String> result = AppUtils.splitTabs(response.body());

                // 成功
                if (result.size() > 1 && result.get(0).equals("SUCCESS")) {
                    // For example, "SUCCESS\t10" for an image calls usePoint(4, 10), while
                    // "SUCCESS\t0" opens the image at once.
                    int pointCost = Integer.parseInt(result.get(1));

                    // The progress dialog stays up through usePoint, whose response handler
                    // dismisses it.
                    if (pointCost > 0) {
                        usePoint(type, pointCost);
                    }
                    else {
                        // dismiss dialog
                        AppUtils.dismissProgress();

                        openMedia(type);
                    }
                }
                else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * pointCost is the cost from getActionPoint's reply and is used for both media types.
     */
    private void usePoint(int type, int pointCost) {
        // Sends the media type, the cost and the author's id together with the stored one-time
        // key.
        apiService.usePoint(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), type, pointCost, userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);

                if (getActivity() == null) return;

                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // dismiss dialog
                AppUtils.dismissProgress();

                if (getActivity() == null) return;

                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                    return;
                }

                // parse response text
                ArrayList<String> result = AppUtils.splitTabs(response.body());

                // 成功
                if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                    // Media opens only after the server confirms the spend.
                    openMedia(type);
                }
                else if (result.size() > 2 && result.get(0).equals("FAILED") && result.get(2).equals("GERROR")) {
                    ((MainActivity) getActivity()).showPointErrorDialog(false);
                }
                else if (result.size() > 1) {
                    // Any reply other than SUCCESS or FAILED/GERROR with at least two fields shows
                    // field 1 as the message, even when field 0 is not FAILED.
                    AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, result.get(1), R.string.dialog_ok);
                }
                else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Checks the URL again before opening. Type 4 shows the image in-app and type 5 hands the
     * video to another app; any other type does nothing.
     */
    private void openMedia(int type) {
        // 画像表示
        if (type == 4 && imageUrl.length() > 0) {
            FragmentManager fragmentManager = getParentFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            ShowImageFragment newFragment = ShowImageFragment.newInstance(imageUrl);
            // add rather than replace keeps this fragment beneath the viewer, and the back stack
            // entry lets Back remove the viewer.
            fragmentTransaction.add(R.id.rootView, newFragment);
            fragmentTransaction.addToBackStack(TAG);
            fragmentTransaction.commit();

        }
        // ビデオ再生
        else if (type == 5 && videoUrl.length() > 0) {
            // 外部プレイヤーを呼ぶ
            Intent intent = new Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.parse(videoUrl), "video/*");

            startActivity(intent);
        }
    }

    // binding
    private void bindDetail(ArrayList<String> detail) {
        // Field layout used here: 1 name, 2 gender, 3 address, 4 the value passed to calculateAge,
        // 13 profile image URL, 17 block flag, 19 and 20 body text, 21 image URL and 23 video URL.
        if (getActivity() == null) return;

        // Gender 1 gives the red circle and the women's default image; any other value gives
        // purple and the men's image.
        int gender = Integer.parseInt(detail.get(2));

        // 性別で背景を変更
        binding.imageView4.setBackgroundResource(gender == 1 ? R.drawable.circle_red1 : R.drawable.circle_purple2);

        // プロフィール画像
        if (!detail.get(13).equals("")) {
            // A non-empty URL is loaded with Picasso, fitted to the view and cropped to an oval.
            Picasso.with(getActivity()).load(detail.get(13)).fit().transform(new RoundedTransformationBuilder().oval(true).build()).into(binding.imageView4);
        }
        else {
            // 未設定時のデフォルト画像
            if (gender == 1) {
                // 女性
                binding.imageView4.setImageResource(R.drawable.mypg_image_women);
            }
            else {
                // 男性
                binding.imageView4.setImageResource(R.drawable.mypg_image_men);
            }
        }

        String name = detail.get(1);
        // Trims the name and removes both icon strings from it. For example, a name ending in the
        // male icon string is shown without it.
        name = name.trim().replace(getString(R.string.text_icon_male), "").replace(getString(R.string.text_icon_female), "");
        binding.textView4.setText(name);

        // Split on single spaces. Three parts take the middle one and any other count takes the
        // first; for example, "A B C" gives "B" and "A B" gives "A".
        String[] address = detail.get(3).trim().split(" ");
        String province = "";

        if (address.length == 3) {
            province = address[1];
        }
        else {
            province = address[0];
        }
        // Age stays 0 when field 4 is empty or AppUtils.calculateAge throws ParseException.
        // ageRangeText then gets 0.
        int age = 0;
        // The empty check skips calculateAge when there is no value, so age stays 0.
        if (!detail.get(4).equals("")) {
            try {
                age = Integer.parseInt(AppUtils.calculateAge(detail.get(4)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A full-width space separates the province from the age range text.
        province += "　" + AppUtils.ageRangeText(context, age);
        binding.textView5.setText(province);

        // Both body fields are trimmed and joined with a newline.
        String content = detail.get(19).trim() + "\n";
        content += detail.get(20).trim();

        binding.textView1.setText(content);

        // An image needs at least 22 fields and a video at least 24. Both are checked separately
        // from the size check in loadDetail.
        if (detail.size() > 21 && !detail.get(21).equals("")) {
            imageUrl = detail.get(21);
            binding.imageView1.setVisibility(View.VISIBLE);
        }
        if (detail.size() > 23 && !detail.get(23).equals("")) {
            videoUrl = detail.get(23);
            binding.imageView3.setVisibility(View.VISIBLE);
        }

        // ブロック済み
        if (detail.get(17).equals("1")) {
            blocked = true;
        }
    }

    /**
     * Like getUserData, it sends 1 as the third argument and the board id as a string. The input
     * text is read at send time, so edits made during the point lookup are included.
     */
    private void sendMessage(int pointCost) {
        apiService.sendMessage(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), userId, 1, pointCost, String.valueOf(boardId), binding.editText.getText().toString()).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                // Cleared before the activity check, so a failed send never leaves the flag set,
                // even when the fragment is detached.
                sending = false;
                if (getActivity() == null) return;

                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // dismiss dialog
                AppUtils.dismissProgress();
                // The send is over whatever the reply, so the next reply can be sent.
                sending = false;

                if (getActivity() == null) return;

                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                    return;
                }

                // parse response text
                ArrayList<String> result = AppUtils.splitTabs(response.body());

                // 成功
                if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                    // clear input
                    binding.editText.getText().clear();

                    // 送信完了
                    AppUtils.showAlert(getActivity(), 0, R.string.dialog_send_result, R.string.dialog_ok);
                }
                else if (result.size() > 2 && result.get(0).equals("FAILED") && result.get(2).equals("GERROR")) {
                    ((MainActivity) getActivity()).showPointErrorDialog(false);
                }
                else if (result.size() > 1 && result.get(0).equals("FAILED")) {
                    // Other FAILED replies show the server's message from field 1.
                    AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, result.get(1), R.string.dialog_ok);
                }
                else {
                    // 予期せぬエラー
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * On success, OK in the result dialog opens the messages.
     */
    private void blockUser() {
        // The progress dialog shown here is dismissed in onResponse.
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));

        apiService.blockUser(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) return;

                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // dismiss dialog
                AppUtils.dismissProgress();

                if (getActivity() == null) return;

                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                    return;
                }

                // parse response text
                ArrayList<String> result = AppUtils.splitTabs(response.body());

                // 成功
                if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                    // dismiss dialog
                    AppUtils.dismissProgress();

                    // The dialog is not cancelable, so OK, which opens the messages, is the only way
                    // out.
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_block_result)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_ok, (dialog, which) -> openMessageThread(dialog, which))
                            .show();
                }
                else if (result.size() > 1 && result.get(0).equals("FAILED")) {
                    // FAILED shows the server's message from field 1.
                    AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, result.get(1), R.string.dialog_ok);
                }
                else {
                    // 予期せぬエラー
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * The activity replaces this screen with the message thread screen.
     */
    private void openMessageThread(DialogInterface dialog, int which) {
        ((MainActivity) getActivity()).showMessageThreadFragment();
    }

    // 通報送信
    private void sendWarningRequest() {
        // show dialog
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));

        // Only the author's id is sent, so the report type chosen in the menu is not part of the
        // request.
        apiService.reportUser(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) return;

                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // dismiss dialog
                AppUtils.dismissProgress();

                if (getActivity() == null) return;

                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                    return;
                }

                // parse response text
                ArrayList<String> info = AppUtils.splitTabs(response.body());

                // 成功
                if (info.size() > 0 && info.get(0).equals("SUCCESS")) {

                    // 既に通報しています.
                    blocked = true;

                    // 通報完了
                    AppUtils.showAlert(getActivity(), 0, R.string.dialog_report_result, R.string.dialog_ok);
                }
                else if (info.size() > 1 && info.get(0).equals("FAILED")) {
                    AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, info.get(1), R.string.dialog_ok);
                }
                else {
                    // 予期せぬエラー
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }
}
