/*
 * Shows another user's profile, fetched using the user id passed in the fragment arguments, and
 * lets the viewer act on it: like or unlike, report or block, send a limit request, open the
 * user's image view, and send a message with an optional image or video. Each action calls
 * ApiService asynchronously with the one-time key read from preferences, splits the reply into
 * fields with AppUtils.splitTabs, and branches on a leading SUCCESS or FAILED token, showing
 * either the server's text or MainActivity's error dialogs. onCreateView must run first, because
 * it sets apiService, appContext, userId and the adapter that every later request and callback
 * uses. Flags such as isLiked, isBlocked, limitReached and isSending carry state between the
 * layout's buttons, the dialogs and the network callbacks.
 */
package site.obteno.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ProfileBaseBinding;
import app.binding.ProfileItemBaseBinding;

import androidx.activity.result.contract.ActivityResultContracts;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class ProfileFragment extends Fragment {

    /**
     * Serves as the log tag and also as the back-stack entry name when showContentFragment pushes
     * the image view.
     */
    public static final String LOG_TAG = "w3";
    /**
     * Set in onCreateView, and read by every view update in this class, including those inside
     * network callbacks that run after the activity check.
     */
    private ProfileBaseBinding binding;
    private ApiService apiService;
    private Context appContext;
    private ProfileItemAdapter adapter;
    /**
     * imageUrl and targetId are filled by bindProfile from profile fields 13 and 12, and only when
     * field 13 is non-empty. While targetId stays empty, openUserThread does nothing.
     */
    private String imageUrl = "";
    private String targetId = "";
    /**
     * Taken from field 1 of the action-code-6 reply in loadProfileImage. When it is positive,
     * openUserThread spends that amount through usePoint before it opens the image view.
     */
    private int reportCount = 0;
    /**
     * Rows backing ProfileItemAdapter. The adapter reads this list directly, so bindProfile clears
     * and refills it, then calls notifyDataSetChanged.
     */
    private final List<ProfileRow> profileItems = new ArrayList<>();
    /**
     * Read from ARG_USER_ID in onCreateView. A value of 0 means the argument was missing, and then
     * nothing is loaded.
     */
    private int userId;
    /**
     * Becomes true from profile field 16 or from a successful requestLimit. Once it is true,
     * confirmLimit returns at once.
     */
    private boolean limitReached = false;
    /**
     * The number returned by the action-code-14 request in confirmLimit. requestLimit sends it
     * back, so it is only meaningful after confirmLimit has succeeded.
     */
    private int limitValue = 0;
    private boolean isLiked = false;
    private boolean isBlocked = false;
    /**
     * Holds a picked document only when its MIME type starts with image/ or video/. pickAttachment
     * clears it, and so does a successful send.
     */
    private Uri attachmentUri = null;
    /**
     * Index of the selected row in the selectAttachment choice list. 0 means an image: it selects
     * the image MIME filter and the "picture" part, while any other value selects video and the
     * "movie" part.
     */
    private int attachmentType = 0;
    /**
     * Guard against sending twice: true from the moment sendMessage starts its first request until
     * a reply or failure clears it.
     */
    private boolean isSending = false;
    /**
     * Index of the selected row in reportItems. It is reset to 0 each time the choice dialog
     * opens, so the first row is preselected.
     */
    private int reportChoice = 0;
    /**
     * Registered in the constructor because AndroidX requires registerForActivityResult to be
     * called before the fragment is created.
     */
    private final ActivityResultLauncher<String[]> mediaPicker;

    public ProfileFragment() {
        // OpenDocument takes an array of MIME types and delivers the chosen Uri, or null if the
        // user backs out, to onMediaPicked.
        mediaPicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onMediaPicked);
    }

    private void onAttachmentTypeSelected(DialogInterface dialog, int which) {
        // Only records the selection. The picker is launched later, from the OK button, using
        // whatever type was last selected.
        attachmentType = which;
    }

    private void onAttachmentChosen(DialogInterface dialog, int which) {
        // Type 0 opens the picker filtered to image types; every other index filters to video
        // types.
        if (attachmentType == 0) {
            mediaPicker.launch(ApiConfig.imageMimeTypes);
        } else {
            mediaPicker.launch(ApiConfig.videoMimeTypes);
        }
    }

    private void onBlockDialogYes(DialogInterface dialog, int which) {
        blockUser();
    }

    private void onReportChoiceSelected(DialogInterface dialog, int which) {
        reportChoice = which;
    }

    private void onReportDialogYes(DialogInterface dialog, int which) {
        // 0 = report the user, 1 = block the user
        switch (reportChoice) {
            case 0:
                // Reporting asks for a second confirmation; only Yes reaches reportUser, while No
                // just closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.dialog_confirm_report))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialog_yes), (d, w) -> onReportConfirmed(d, w))
                        .setNegativeButton(getString(R.string.dialog_no), null)
                        .show();
                break;
            case 1:
                // Blocking likewise needs its own Yes before blockUser runs.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.dialog_confirm_block))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialog_yes), (d, w) -> onBlockDialogAccepted(d, w))
                        .setNegativeButton(getString(R.string.dialog_no), null)
                        .show();
                break;
        }
    }

    private void onReportConfirmed(DialogInterface dialog, int which) {
        reportUser();
    }

    private void onBlockDialogAccepted(DialogInterface dialog, int which) {
        blockUser();
    }

    /**
     * uri is null when the picker is dismissed without a choice. The context check avoids touching
     * the content resolver after the fragment has been detached.
     */
    private void onMediaPicked(Uri uri) {
        if (getContext() == null || uri == null) {
            return;
        }
        String mimeType = getContext().getContentResolver().getType(uri);
        // Any other type is ignored. Since pickAttachment already cleared attachmentUri, the next
        // send then goes out without an attachment.
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
            attachmentUri = uri;
            // The "on" icon shows that an attachment is ready; pickAttachment and a successful
            // send restore the plain icon.
            binding.attachButton.setImageResource(R.drawable.btn_tweet_ptw_on);
        }
    }

    /**
     * Public so the layout can attach it as a focus listener. The keyboard is hidden when the
     * field loses focus, not when it gains it.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        if (getActivity() == null) {
            return;
        }
        if (!hasFocus) {
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    public void pickAttachment() {
        // Cleared before the dialog opens, so cancelling the dialog or the picker leaves no
        // earlier attachment behind.
        attachmentUri = null;
        binding.attachButton.setImageResource(R.drawable.btn_tweet_ptw);
        // The single-choice list starts on the last attachmentType used.
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.selectAttachment, attachmentType,
                        (d, w) -> onAttachmentTypeSelected(d, w))
                .setPositiveButton(getString(R.string.dialog_ok),
                        (d, w) -> onAttachmentChosen(d, w))
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();
    }

    /**
     * The id is stored in the argument bundle under ARG_USER_ID, the key onCreateView reads.
     * Fragment arguments are restored when the system recreates the fragment.
     */
    static ProfileFragment newInstance(int userId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    public void clearMessageFocus() {
        binding.inputField.clearFocus();
    }

    /**
     * When isBlocked is already true, because of profile field 17 or an earlier report, the dialog
     * goes straight to block confirmation. Otherwise it first offers the report/block choice.
     */
    public void showBlockOrReportDialog() {
        if (isBlocked) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.dialog_confirm_block))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_yes),
                            (d, w) -> onBlockDialogYes(d, w))
                    .setNegativeButton(getString(R.string.dialog_no), null)
                    .show();
        } else {
            reportChoice = 0;
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setSingleChoiceItems(R.array.reportItems, reportChoice,
                            (d, w) -> onReportChoiceSelected(d, w))
                    .setPositiveButton(getString(R.string.dialog_ok),
                            (d, w) -> onReportDialogYes(d, w))
                    .setNegativeButton(getString(R.string.dialog_cancel), null)
                    .show();
        }
    }

    /**
     * Sends removeFavorite for userId. On SUCCESS it clears isLiked and restores the plain like
     * icon, so toggleLike will call likeUser next.
     */
    private void unlikeUser() {
        if (getActivity() == null) {
            return;
        }
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        apiService.removeFavorite(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                // The reply can arrive after the fragment has left its activity; in that case
                // getActivity is null and all UI work is skipped.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        isLiked = false;
                        binding.likeButton.setImageResource(R.drawable.btn_search_like);
                        return;
                    }
                    // FAILED is treated as carrying a message in field 1, which is shown to the
                    // user.
                    if (result.size() > 0 && result.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(),
                                R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Sends blockUser for userId. Success ends in the non-cancellable result dialog, whose OK
     * button returns to the message list.
     */
    private void blockUser() {
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        apiService.blockUser(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        AppUtils.dismissProgress();
                        // This dialog cannot be cancelled, so OK, which leaves for the message
                        // list via MainActivity, is the only way out.
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.dialog_block_result)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialog_ok, (d, w) -> {
                                    ((MainActivity) getActivity()).showMessageThreadFragment();
                                })
                                .show();
                        return;
                    }
                    // Requiring more than one field keeps result.get(1) in range.
                    if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(),
                                R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * isLiked alone decides which request is sent; the flag itself changes only when the server
     * answers SUCCESS.
     */
    public void toggleLike() {
        if (isLiked) {
            unlikeUser();
        } else {
            likeUser();
        }
    }

    /**
     * Sends limitValue, which confirmLimit has just filled, so this is only reached from
     * confirmLimit's Yes button.
     */
    private void requestLimit() {
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        apiService.sendFreeUser(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                limitValue, userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        // Success sets limitReached and the "on" icon, so later taps on the limit
                        // button return early in confirmLimit.
                        limitReached = true;
                        binding.limitButton.setImageResource(R.drawable.ptpg_break_menu_on);
                        AppUtils.showAlert(getActivity(), 0,
                                R.string.dialog_limit_result, R.string.dialog_ok);
                        return;
                    }
                    // Checked before the generic FAILED branch, which would also match these
                    // replies. A FAILED reply whose third field is GERROR goes to MainActivity's
                    // point error dialog instead of the server message.
                    if (result.size() > 2 &&
                            result.get(0).equals("FAILED") &&
                            result.get(2).equals("GERROR")) {
                        ((MainActivity) getActivity()).showPointErrorDialog(false);
                        return;
                    }
                    if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(),
                                R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Asks the server for the value of action code 14 and shows it in a confirmation dialog; Yes
     * then calls requestLimit. For example, reply fields ["SUCCESS", "30"] set limitValue to 30
     * and format the message with 30.
     */
    public void confirmLimit() {
        if (limitReached) {
            return;
        }
        apiService.getActionPoint(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                14, userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    if (result.size() > 1 && result.get(0).equals("SUCCESS")) {
                        // Integer.parseInt throws NumberFormatException if field 1 is not a plain
                        // integer.
                        limitValue = Integer.parseInt(result.get(1));
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.dialog_confirm_limit, limitValue))
                                .setPositiveButton(getString(R.string.dialog_yes),
                                        (d, w) -> requestLimit())
                                .setNegativeButton(getString(R.string.dialog_no), null)
                                .show();
                        return;
                    }
                    if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(),
                                R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Builds a multipart message for userId, using the point value that sendMessage obtained, and
     * posts it with postMessage.
     */
    private void uploadAndSend(int point) {
        // The one-time key, user id, mode, point and text are each sent as a text/plain form part.
        RequestBody onetimeKey =
                RequestBody.create(
                        AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                        MediaType.parse("text/plain"));
        // The mode part is always "1".
        // Each of these fields is sent as a text/plain part.
        RequestBody userIdRB = RequestBody.create(String.valueOf(userId), MediaType.parse("text/plain"));
        RequestBody modeRB = RequestBody.create(String.valueOf(1), MediaType.parse("text/plain"));
        RequestBody pointRB = RequestBody.create(String.valueOf(point), MediaType.parse("text/plain"));
        // The message text is percent-encoded with Uri.encode before it is wrapped in its part.
        RequestBody textRB = RequestBody.create(Uri.encode(binding.inputField.getText().toString()), MediaType.parse("text/plain"));
        MultipartBody.Part pictureRB = null;
        MultipartBody.Part movieRB = null;
        File attachmentFile;
        String copiedPath = "";
        // The picked document is first copied into the cache by UriFileCopier and uploaded from
        // that file. If copying fails, both file parts stay null and the message is sent without
        // an attachment.
        if (attachmentUri != null) {
            UriFileCopier copier = new UriFileCopier();
            if (copier.copyToCache(requireContext(), attachmentUri)) {
                Logger.debugTagged(LOG_TAG, "copyToCacheDir: " + copier.path);
                copiedPath = copier.path;
                attachmentFile = new File(copiedPath);
                if (attachmentType == 0) {
                    pictureRB = MultipartBody.Part.createFormData("picture", Uri.encode(attachmentFile.getName()),
                            RequestBody.create(
                                    attachmentFile, MediaType.parse("image/*")));
                } else {
                    movieRB = MultipartBody.Part.createFormData("movie", Uri.encode(attachmentFile.getName()),
                            RequestBody.create(
                                    attachmentFile, MediaType.parse("video/*")));
                }
            }
        }
        // copiedPath is reassigned above, so a final copy is needed for the anonymous callback to
        // capture it.
        final String cachedPath = copiedPath;

        apiService.postMessage(
                onetimeKey, userIdRB, modeRB, pointRB, textRB, pictureRB, movieRB)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Clearing the flag on any reply lets the user send again, whether or not
                        // this send succeeded.
                        isSending = false;
                        AppUtils.dismissProgress();
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            ArrayList<String> result = AppUtils.splitTabs(response.body());
                            if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                                // On success the input is emptied, the cached copy is deleted, and
                                // the attachment state and icon are reset, so the next message
                                // starts with nothing attached.
                                binding.inputField.getEditableText().clear();
                                // cachedPath stays empty when nothing was attached or the copy
                                // failed, so there is no file to delete.
                                if (!TextUtils.isEmpty(cachedPath)) {
                                    if (new File(cachedPath).delete()) {
                                        Logger.debugTagged(LOG_TAG, "deleteFile: " + cachedPath);
                                    }
                                }
                                attachmentUri = null;
                                binding.attachButton.setImageResource(R.drawable.btn_tweet_ptw);
                                AppUtils.showAlert(getActivity(), 0,
                                        R.string.dialog_send_result, R.string.dialog_ok);
                                return;
                            }
                            if (result.size() > 2 &&
                                    result.get(0).equals("FAILED") &&
                                    result.get(2).equals("GERROR")) {
                                ((MainActivity) getActivity()).showPointErrorDialog(false);
                                return;
                            }
                            if (result.size() > 1 && result.get(0).equals("FAILED")) {
                                AppUtils.showAlertMessage(getActivity(),
                                        R.string.dialog_error, result.get(1), R.string.dialog_ok);
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (getActivity() == null) {
                            return;
                        }
                        isSending = false;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }

    /**
     * Sending runs as two requests. First it asks for the value of action code 9, then it passes
     * that value to uploadAndSend. The progress shown here stays up across both requests and is
     * dismissed when the postMessage reply arrives.
     */
    public void sendMessage() {
        if (isSending) {
            return;
        }
        // An empty input shows an error alert and starts no request, and isSending stays false.
        if (binding.inputField.getText().length() == 0) {
            AppUtils.showAlert(getActivity(), R.string.dialog_error,
                    R.string.dialog_empty_message, R.string.dialog_ok);
            return;
        }
        // Set before the first request, so repeated taps return at the isSending check until a
        // reply arrives.
        isSending = true;
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        apiService.getActionPoint(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                9, userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    // For example, fields ["SUCCESS", "5"] lead to uploadAndSend(5), which sends
                    // "5" as the point part.
                    if (result.size() > 1 && result.get(0).equals("SUCCESS")) {
                        uploadAndSend(Integer.parseInt(result.get(1)));
                        return;
                    }
                    if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        isSending = false;
                        AppUtils.dismissProgress();
                        AppUtils.showAlertMessage(getActivity(),
                                R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                isSending = false;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                isSending = false;
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Inflates the layout and exposes this fragment and MainActivity to it as binding variables.
     * If the activity or the arguments are missing, it returns the bare view without setting
     * apiService or the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugTagged(LOG_TAG, "onCreateView");
        // Inflated with a null parent and no attach; the fragment manager adds the returned root
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile, null, false);
        binding.setViewModel(this);
        binding.setActivity(((MainActivity) getActivity()));
        if (getActivity() == null || getArguments() == null) {
            return binding.getRoot();
        }
        apiService = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();
        userId = getArguments().getInt("ARG_USER_ID", 0);
        // 0 is the default getInt returns when the key is absent, so a missing id shows an error
        // alert and skips the list setup and loadProfile.
        if (userId == 0) {
            AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialogErrorMessage,
                    R.string.dialog_ok);
            return binding.getRoot();
        }

        // The adapter is attached before loadProfile, so bindProfile can notify it once the reply
        // arrives.
        binding.listView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new ProfileItemAdapter();
        binding.listView.setAdapter(adapter);
        binding.listView.setHasFixedSize(true);
        loadProfile();

        return binding.getRoot();
    }

    /**
     * Does nothing until bindProfile has set a target id, which only happens when the profile has
     * a picture. With a positive reportCount, it first calls usePoint with action code 6, that
     * count and userId, and opens the view only on SUCCESS. Otherwise it opens the view directly.
     */
    public void openUserThread() {
        if (targetId.length() == 0) {
            return;
        }
        if (reportCount > 0) {
            AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
            apiService.usePoint(
                    AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                    6, reportCount, userId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppUtils.dismissProgress();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        ArrayList<String> result = AppUtils.splitTabs(response.body());
                        if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                            showContentFragment(targetId);
                            return;
                        }
                        // A FAILED reply tagged GERROR in field 2 shows the point error dialog;
                        // every other outcome ends in the general error dialog.
                        if (result.size() > 2 &&
                                result.get(0).equals("FAILED") &&
                                result.get(2).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(false);
                            return;
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Logger.debugTagged("onFailure", " Throwable " + t);
                    if (getActivity() == null) {
                        return;
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            });
        } else {
            showContentFragment(targetId);
        }
    }

    /**
     * Adds ShowImageFragment on top of rootView instead of replacing it, and records the
     * transaction on the back stack so Back returns to this profile.
     */
    private void showContentFragment(String targetId) {
        getParentFragmentManager().beginTransaction()
                .add(R.id.rootView, ShowImageFragment.newInstance(targetId))
                .addToBackStack(LOG_TAG)
                .commit();
    }

    /**
     * Mirror of unlikeUser using addFavorite. SUCCESS sets isLiked and the "on" icon, so the next
     * toggleLike calls unlikeUser.
     */
    private void likeUser() {
        if (getActivity() == null) {
            return;
        }
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        apiService.addFavorite(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        isLiked = true;
                        binding.likeButton.setImageResource(R.drawable.btn_search_like_on);
                        return;
                    }
                    if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(),
                                R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Sends sendWarning for userId. SUCCESS sets isBlocked, so the next showBlockOrReportDialog
     * skips the choice list and goes straight to block confirmation.
     */
    private void reportUser() {
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        apiService.sendWarning(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        isBlocked = true;
                        AppUtils.showAlert(getActivity(), 0, R.string.dialog_report_result, R.string.dialog_ok);
                        return;
                    }
                    if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(),
                                R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Called from bindProfile only when the profile has an image URL. It fetches reportCount with
     * action code 6 and shows subtitleView when that count is positive. The image is then drawn
     * into the thumbnail as an oval through Picasso, both after a reply and after a failure.
     */
    private void loadProfileImage() {
        apiService.getActionPoint(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                6, userId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    if (result.get(0).equals("SUCCESS") && result.size() > 1) {
                        reportCount = Integer.parseInt(result.get(1));
                        // With a zero count the subtitle keeps the visibility the layout gives it.
                        if (reportCount > 0) {
                            binding.subtitleView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The image loads whether or not the count request succeeded, so an error there
                // still leaves the picture visible.
                Picasso.with(getActivity())
                        .load(imageUrl)
                        .fit()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .into(binding.thumbnail);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                Picasso.with(getActivity())
                        .load(imageUrl)
                        .fit()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .into(binding.thumbnail);
            }
        });
    }

    /**
     * Receives the full split reply, with the status token at index 0. The fields used are: 1
     * name, 2 gender, 3 address, 4 birth date, 5 text for emptyView, 6 height, 12 target id, 13
     * image URL, and 15, 16 and 17 as like, limit and block flags, plus the positions listed in
     * ApiConfig.femaleParamIndexes.
     */
    private void bindProfile(ArrayList<String> itemValues) {
        if (getActivity() == null) {
            return;
        }
        // The profile response is a positional list of fields
        int gender = Integer.parseInt(itemValues.get(2));
        // Gender 1 selects the red circle and women placeholder; any other value selects the
        // purple circle and men placeholder.
        binding.thumbnail.setBackgroundResource(gender == 1 ?
                R.drawable.circle_red1 : R.drawable.circle_purple2);
        // A non-empty field 13 sets imageUrl and targetId and starts loadProfileImage. Otherwise
        // the thumbnail shows a local placeholder, and openUserThread stays a no-op.
        if (!itemValues.get(13).equals("")) {
            imageUrl = itemValues.get(13);
            targetId = itemValues.get(12);
            loadProfileImage();
        } else {
            binding.thumbnail.setImageResource(gender == 1 ?
                    R.drawable.mypg_image_women : R.drawable.mypg_image_men);
        }

        // The gender icon strings are removed from the name, which is then used both as the title
        // and as the first row.
        String name = itemValues.get(1).trim()
                .replace(getString(R.string.text_icon_male), "")
                .replace(getString(R.string.text_icon_female), "");
        binding.titleView.setText(name);
        // A fixed leading text is removed from the address. Its first space-separated token, kept
        // in age, becomes the address row. For example, a trimmed value "X Y" gives "X".
        String address = itemValues.get(3).trim().replace("日本 ", "");
        String age = address.split(" ")[0];
        int birth = 0;
        // Field 4 goes through AppUtils.calculateAge and is parsed as an integer. An empty field
        // or a ParseException leaves birth at 0, which blanks the age row and leaves out the age
        // range.
        if (!itemValues.get(4).equals("")) {
            try {
                birth = Integer.parseInt(AppUtils.calculateAge(itemValues.get(4)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // countView shows the whole address, an ideographic space (U+3000), and then the age range
        // text when birth is positive.
        String age2 = address + "\u3000" + (birth > 0 ? AppUtils.ageRangeText(getActivity(), birth) : "");
        binding.countView.setText(age2);

        // Cleared first so a repeated load replaces the rows instead of adding to them. Every call
        // adds exactly eight rows.
        profileItems.clear();
        profileItems.add(new ProfileRow(getString(R.string.text_nick_name), name));
        if (birth > 0) {
            profileItems.add(new ProfileRow(getString(R.string.text_age),
                    getString(R.string.text_age_value, birth)));
        } else {
            profileItems.add(new ProfileRow(getString(R.string.text_age), ""));
        }
        profileItems.add(new ProfileRow(getString(R.string.text_address), age));
        if (!itemValues.get(6).trim().equals("")) {
            profileItems.add(new ProfileRow(getString(R.string.text_height),
                    getString(R.string.text_height_value, itemValues.get(6))));
        } else {
            profileItems.add(new ProfileRow(getString(R.string.text_height), ""));
        }
        String profileParam1 = "";
        // The same index array picks the four parameter fields for both genders. Each non-empty
        // field is an index into a gender-specific string array; for example, field value "2" with
        // gender 1 gives profileParamsFemale1[2]. A non-numeric value throws
        // NumberFormatException, and an index past the array end throws
        // ArrayIndexOutOfBoundsException.
        int[] paramIndexes = ApiConfig.femaleParamIndexes;
        if (!TextUtils.isEmpty(itemValues.get(paramIndexes[0]))) {
            int i = Integer.parseInt(itemValues.get(paramIndexes[0]));
            Resources res = getResources();
            profileParam1 = gender == 1 ?
                    res.getStringArray(R.array.profileParamsFemale1)[i] :
                    res.getStringArray(R.array.profileParamsMale1)[i];
        }
        profileItems.add(new ProfileRow(getString(R.string.text_profile_param1), profileParam1));
        String profileParam2 = "";
        if (!TextUtils.isEmpty(itemValues.get(paramIndexes[1]))) {
            int i = Integer.parseInt(itemValues.get(paramIndexes[1]));
            Resources res = getResources();
            profileParam2 = gender == 1 ?
                    res.getStringArray(R.array.profileParamsFemale2)[i] :
                    res.getStringArray(R.array.profileParamsMale2)[i];
        }
        profileItems.add(new ProfileRow(getString(R.string.text_profile_param2), profileParam2));
        String profileParam3 = "";
        if (!TextUtils.isEmpty(itemValues.get(paramIndexes[2]))) {
            int i = Integer.parseInt(itemValues.get(paramIndexes[2]));
            Resources res = getResources();
            profileParam3 = gender == 1 ?
                    res.getStringArray(R.array.profileParamsFemale3)[i] :
                    res.getStringArray(R.array.profileParamsMale3)[i];
        }
        profileItems.add(new ProfileRow(getString(R.string.text_profile_param3), profileParam3));
        String profileParam4 = "";
        if (!TextUtils.isEmpty(itemValues.get(paramIndexes[3]))) {
            int i = Integer.parseInt(itemValues.get(paramIndexes[3]));
            Resources res = getResources();
            profileParam4 = gender == 1 ?
                    res.getStringArray(R.array.profileParamsFemale4)[i] :
                    res.getStringArray(R.array.profileParamsMale4)[i];
        }
        profileItems.add(new ProfileRow(getString(R.string.text_profile_param4), profileParam4));
        // Called once, after all eight rows have been added.
        adapter.notifyDataSetChanged();
        binding.emptyView.setText(itemValues.get(5).trim());

        // Only the value "1" changes anything, and it only sets flags to true; other values leave
        // the current state and icons as they are.
        if (itemValues.get(16).equals("1")) {
            limitReached = true;
            binding.limitButton.setImageResource(R.drawable.ptpg_break_menu_on);
        }
        if (itemValues.get(15).equals("1")) {
            isLiked = true;
            binding.likeButton.setImageResource(R.drawable.btn_search_like_on);
        }
        if (itemValues.get(17).equals("1")) {
            isBlocked = true;
        }
    }

    /**
     * Requests the profile with getUserData(key, userId, 1, null). SUCCESS needs at least two
     * fields before bindProfile runs. FAILED with GERROR in field 2 shows the point error dialog
     * with true, FAILED with DUMMY shows the server's field-1 text, and anything else shows the
     * general error dialog.
     */
    private void loadProfile() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        apiService.getUserData(
                AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"),
                userId, 1, null).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.splitTabs(response.body());
                    if (result.size() > 1 && result.get(0).equals("SUCCESS")) {
                        bindProfile(result);
                        return;
                    }
                    if (result.size() > 2 &&
                            result.get(0).equals("FAILED") &&
                            result.get(2).equals("GERROR")) {
                        ((MainActivity) getActivity()).showPointErrorDialog(true);
                        return;
                    }
                    if (result.size() > 2 &&
                            result.get(0).equals("FAILED") &&
                            result.get(2).equals("DUMMY")) {
                        AppUtils.showAlertMessage(getActivity(),
                                R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * One label and value pair shown as a row in the profile list.
     */
    private static class ProfileRow {
        String label;
        String value;

        ProfileRow(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Reads profileItems from the enclosing fragment, so it has no copy of its own and depends on
     * bindProfile calling notifyDataSetChanged.
     */
    private class ProfileItemAdapter extends RecyclerView.Adapter<ProfileItemAdapter.ProfileItemHolder> {
        ProfileItemAdapter() {
        }

        @Override
        public int getItemCount() {
            return profileItems.size();
        }

        @Override
        public void onBindViewHolder(ProfileItemHolder holder, int position) {
            // A holder whose view did not yield a binding is left as inflated.
            if (holder.binding == null) {
                return;
            }
            // The row label goes into contentText and the value into titleText.
            holder.binding.contentText.setText(profileItems.get(position).label);
            holder.binding.titleText.setText(profileItems.get(position).value);
            // With the usual eight rows, position 7 is last and hides its divider, while positions
            // 0 to 6 show theirs.
            int count = profileItems.size();
            // Hide the divider under the last row
            holder.binding.divider.setVisibility(count == position + 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public ProfileItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the fragment's layout inflater, and passes the parent without attaching so the
            // RecyclerView can apply layout parameters.
            View view = getLayoutInflater().inflate(R.layout.view_profile_item, parent, false);
            return new ProfileItemHolder(view);
        }

        class ProfileItemHolder extends RecyclerView.ViewHolder {
            private final ProfileItemBaseBinding binding;

            ProfileItemHolder(View view) {
                super(view);
                // The binding is created once per holder and reused each time onBindViewHolder
                // runs.
                binding = DataBindingUtil.bind(view);
            }
        }
    }

}
