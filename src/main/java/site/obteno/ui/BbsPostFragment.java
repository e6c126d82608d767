/*
 * Lets the user compose a board post with a title, message, category and an optional image or
 * video, then sends it in two network steps. Categories live in the hosting activity's newsItems
 * list. They are fetched only when that list is empty, and their names are mirrored into an array
 * for the choice dialog. Posting goes confirmPost, then requestPostToken, which gets a number from
 * the server, then submitPost, which sends that number with the form as multipart parts. The
 * sending flag spans both requests, so further taps are ignored until a reply or failure clears
 * it.
 */
package site.obteno.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.ComposeBaseBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import model.ChatMessage;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BbsPostFragment extends Fragment {
    /**
     * Tag passed to Logger for this class's debug output.
     */
    public static final String TAG = "b0";
    /**
     * Set in onCreateView; every later method reaches the inputs and attachment views through it,
     * so they assume the view already exists.
     */
    private ComposeBaseBinding binding;
    /**
     * Obtained only when an activity is present at view creation; all three requests in this class
     * go through it.
     */
    private ApiService api;
    private Context context;
    private String[] categoryNames;
    /**
     * Index of the confirmed category into both categoryNames and newsItems; -1 means none has
     * been chosen yet, which confirmPost rejects.
     */
    private int selectedCategory = -1;
    /**
     * Radio choice shown in the category dialog; it is copied into selectedCategory only when OK
     * is pressed, so Cancel keeps the earlier confirmed value.
     */
    private int pendingCategory = 0;
    /**
     * Content URI of the chosen attachment; while it is null the post is sent without a file.
     */
    private Uri attachmentUri = null;
    /**
     * Position in R.array.selectAttachment: 0 means image and any other value video; it picks both
     * the picker's MIME filter and the multipart field in submitPost.
     */
    private int attachmentType = 0;
    /**
     * True from the start of requestPostToken until a reply or failure of the second request, so a
     * repeated send is dropped.
     */
    private boolean sending = false;

    // 生成
    public BbsPostFragment() {
    }

    // ビュー生成時に呼ばれる
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_bbs_post, null, false);
        // The layout's handlers call back into this fragment and the activity, so both are bound
        // before the view is returned.
        binding.setViewModel(this);
        binding.setActivity(((MainActivity) getActivity()));

        // Without an activity the API, context and categories stay unset, but the view is still
        // returned.
        if (getActivity() != null) {
            api = ((AppController) getActivity().getApplication()).getApiService();
            context = getActivity().getApplicationContext();
            // Runs after api and context are set just above, since it may issue a request using
            // both.
            loadCategories();
        }

        return binding.getRoot();
    }

    // ピッカーから添付を選択した場合
    private final ActivityResultLauncher<String[]> pickAttachmentLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(),
            uri -> {
                // The picker delivers null when the user backs out; showAttachmentPreview ignores
                // that case.
                showAttachmentPreview(uri);
            }
    );

    /**
     * First posting step: calls getActionPointSummary with the stored one-time key and the
     * constant 3, and on a SUCCESS reply passes the second field, parsed as an int, to submitPost.
     * The progress dialog shown here stays up into submitPost, whose callback dismisses it.
     */
    private void requestPostToken() {
        // Taps that arrive while a post is in flight are dropped here.
        if (sending) {
            return;
        }
        sending = true;
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));

        Call<String> call = api.getActionPointSummary(AppUtils.getPrefString(context, "PREFS",
                        "ONETIME_KEY"),
                3);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> reply = AppUtils.splitTabs(response.body());
                    // Example: a reply split into ["SUCCESS", "5"] calls submitPost(5); sending
                    // stays true because the second request is still to come.
                    if (reply.size() > 1 && reply.get(0).equals("SUCCESS")) {
                        submitPost(Integer.parseInt(reply.get(1)));
                        return;
                    } else if(reply.size() > 1 && reply.get(0).equals("FAILED")) {
                        sending = false;
                        AppUtils.dismissProgress();
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, reply.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                // Any other body, or an unsuccessful HTTP status, falls through to the activity's
                // generic error dialog.
                sending = false;
                // 失敗した場合
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                // Cleared before the activity check, so a network failure does not leave sending
                // set.
                sending = false;
                if (getActivity() == null) {
                    return;
                }
                // 失敗した場合
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Records the radio choice only; the picker opens when the dialog's OK is pressed.
     */
    private void onAttachmentTypeChosen(DialogInterface dialog, int which) {
        attachmentType = which;
    }

    /**
     * Opens the document picker filtered to ApiConfig's image or video MIME types, chosen by
     * attachmentType.
     */
    private void onAttachmentConfirmed(DialogInterface dialog, int which) {
        if (attachmentType == 0) {
            pickAttachmentLauncher.launch(ApiConfig.imageMimeTypes);
        } else {
            pickAttachmentLauncher.launch(ApiConfig.videoMimeTypes);
        }
    }

    private void onCategoryChosen(DialogInterface dialog, int which) {
        pendingCategory = which;
    }

    /**
     * Commits the pending choice and shows its name; this is skipped while categoryNames is still
     * null, before categories are loaded.
     */
    private void onCategoryConfirmed(DialogInterface dialog, int which) {
        if (categoryNames == null) {
            return;
        }
        selectedCategory = pendingCategory;
        binding.categoryText.setText(categoryNames[selectedCategory]);
    }

    // 添付の場合はプレビューを表示
    private void showAttachmentPreview(Uri uri) {
        if (getContext() == null || uri == null) {
            // 選択しなかった場合はなにもしない
            return;
        }
        // The MIME type comes from the content resolver, so the label and thumbnail follow the
        // picked file's reported type rather than the picker's filter.
        final String mimeType = getContext().getContentResolver().getType(uri);
        // A file that is neither image nor video leaves attachmentUri unchanged, so nothing is
        // attached.
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
            attachmentUri = uri;
            // Switches the attach button to its "on" image; showAttachmentDialog and a successful
            // post restore the plain one.
            binding.attachmentButton.setImageResource(R.drawable.btn_tweet_ptw_on);
            binding.attachmentPreview.setVisibility(View.VISIBLE);

            if (mimeType.startsWith("image/")) {
                binding.attachmentPreview.setImageURI(uri);
                binding.attachmentLabel.setText(getString(R.string.text_attachment_image));
            }
            if (mimeType.startsWith("video/")) {
                // For a video, a frame taken by the retriever serves as the thumbnail;
                // try-with-resources closes the retriever.
                try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                    retriever.setDataSource(getActivity(), uri);
                    Bitmap thumbnail = retriever.getFrameAtTime();
                    binding.attachmentPreview.setImageBitmap(thumbnail);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                binding.attachmentLabel.setText(getString(R.string.text_attachment_video));
            }
        }
    }

    /**
     * Yes handler of the confirmation dialog; starts the two-step send.
     */
    private void onPostConfirmed(DialogInterface dialog, int which) {
        requestPostToken();
    }

    // 新しいインスタンス
    static BbsPostFragment newInstance() {
        return new BbsPostFragment();
    }

    // カテゴリを読み込む
    private void loadCategories() {
        if (getActivity() == null) {
            return;
        }

        // newsItemsに値がある場合は再リクエストしない
        if (((MainActivity) getActivity()).newsItems.size() > 0) {
            // Categories already held by the activity are reused without a request.
            buildCategoryNames();
            return;
        }

        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        // Fetches categories with the stored one-time key; the reply is parsed as rows of fields.
        Call<String> call = api.getBoardCategories(AppUtils.getPrefString(context, "PREFS",
                "ONETIME_KEY"));

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before the activity check, so the progress dialog is closed even when
                // the fragment has detached.
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> reply = AppUtils.parseTable(response.body());
                    // An empty table counts as a failure and falls through to the generic error
                    // dialog.
                    if (reply.size() != 0) {
                        // A first row starting with FAILED holds the error text in its second
                        // field.
                        if(reply.get(0).get(0).equals("FAILED")) {
                            // 失敗した場合
                            AppUtils.showAlertMessage(getActivity(), R.string.dialog_error,
                                    reply.get(0).get(1),
                                    R.string.dialog_ok);
                            return;
                        }

                        ChatMessage message;

                        // Rows without both fields are skipped. Example: row ["12", "News"] becomes
                        // id 12, name "News".
                        for (ArrayList<String> strings : reply) {
                            if (strings.size() > 1) {
                                message = new ChatMessage();
                                message.id = Integer.parseInt(strings.get(0));
                                message.name = strings.get(1);
                                ((MainActivity) getActivity()).newsItems.add(message);
                            }
                        }
                        // Rebuilt in newsItems order, so a dialog index maps to the same item
                        // whose id submitPost sends.
                        buildCategoryNames();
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

    /**
     * Copies each item's name into a new array sized to newsItems, keeping array index i aligned
     * with list index i; an empty list gives an empty array.
     */
    private void buildCategoryNames() {
        if (getActivity() == null) {
            return;
        }

        int i = 0;
        categoryNames = new String[((MainActivity) getActivity()).newsItems.size()];
        for (ChatMessage message : ((MainActivity) getActivity()).newsItems) {
            categoryNames[i] = message.name;
            i++;
        }
    }

    /**
     * Second posting step: sends the key, category id, URI-encoded title and message, the type
     * from requestPostToken and the stored latitude and longitude as text/plain parts, plus an
     * attachment part if one was prepared, through registBoard.
     */
    private void submitPost(int type) {
        if (getActivity() == null) {
            return;
        }

        RequestBody keyBody = RequestBody.create(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                MediaType.parse("text/plain"));
        // selectedCategory is at least 0 here because confirmPost rejects -1, and it indexes
        // newsItems in the same order as categoryNames.
        RequestBody categoryBody = RequestBody.create(String.valueOf(((MainActivity) getActivity()).newsItems
                .get(selectedCategory).id), MediaType.parse("text/plain"));
        // Title and message are percent-encoded with Uri.encode, so for example "a b" is sent as
        // "a%20b".
        RequestBody titleBody = RequestBody.create(Uri.encode(binding.titleInput.getText().toString()), MediaType.parse("text/plain"));
        RequestBody messageBody = RequestBody.create(Uri.encode(binding.messageInput.getText().toString()), MediaType.parse("text/plain"));
        RequestBody typeBody = RequestBody.create(String.valueOf(type), MediaType.parse("text/plain"));
        RequestBody latitudeBody = RequestBody.create(AppUtils.getPrefString(context, "PREFS", "LATITUDE"),
                MediaType.parse("text/plain"));
        RequestBody longitudeBody = RequestBody.create(AppUtils.getPrefString(context, "PREFS", "LONGITUDE"),
                MediaType.parse("text/plain"));

        // Stays empty when there is no attachment or copyToCache fails, which the success handler
        // reads as nothing to delete.
        String path = "";
        MultipartBody.Part photo = null;
        MultipartBody.Part movie = null;

        // 添付あり
        if (attachmentUri != null) {
            final UriFileCopier copier = new UriFileCopier();
            // The URI's content is placed in a local file so OkHttp can send it as a File; if
            // copyToCache returns false, both attachment parts stay null.
            if (copier.copyToCache(requireContext(), attachmentUri)) {
                Logger.debugTagged(TAG, "copyToCacheDir: " + copier.path);
                path = copier.path;
                File file = new File(path);
                // attachmentType picks the form field, "picture" for 0 and "movie" otherwise; the
                // other part stays null.
                if (attachmentType == 0) {
                    RequestBody image = RequestBody.create(file, MediaType.parse("image/*"));
                    photo = MultipartBody.Part.createFormData("picture", Uri.encode(file.getName()), image);
                } else {
                    RequestBody image = RequestBody.create(file, MediaType.parse("video/*"));
                    movie = MultipartBody.Part.createFormData("movie", Uri.encode(file.getName()), image);
                }
            }
        }

        // Effectively final copy for the callback, which deletes this file after a successful
        // post.
        final String attachmentPath = path;

        Call<String> call = api.registBoard(keyBody, categoryBody, titleBody, messageBody, typeBody, latitudeBody, longitudeBody,
                photo, movie);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Both steps end here, so sending is cleared and the progress dialog from
                // requestPostToken is dismissed.
                sending = false;
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> reply = AppUtils.splitTabs(response.body());
                    if (reply.size() > 0 && reply.get(0).equals("SUCCESS")) {
                        // 添付があるなら削除
                        if (!TextUtils.isEmpty(attachmentPath)) {
                            File deleteFile = new File(attachmentPath);
                            if (deleteFile.delete()) {
                                Logger.debugTagged(TAG, "deleteFile: " + attachmentPath);
                            }
                        }

                        // 成功した場合
                        attachmentUri = null;
                        // Resets the attachment views and clears the title and message; the chosen
                        // category is kept for the next post.
                        binding.attachmentButton.setImageResource(R.drawable.btn_tweet_ptw);
                        binding.attachmentPreview.setVisibility(View.GONE);
                        binding.attachmentLabel.setText("");
                        binding.titleInput.getEditableText().clear();
                        binding.messageInput.getEditableText().clear();
                        AppUtils.showAlert(getActivity(), 0,
                                R.string.dialog_post_result,
                                R.string.dialog_ok);
                        return;
                    } else if(reply.size() > 2 && reply.get(0).equals("FAILED") && 
                            reply.get(2).equals("GERROR")) {
                        ((MainActivity) getActivity()).showPointErrorDialog(false);
                        // A FAILED reply whose third field is GERROR shows the activity's points
                        // error dialog instead of the server text; this test comes before the
                        // general FAILED branch, which would otherwise match it.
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
                sending = false;
                if (getActivity() == null) {
                    return;
                }
                // 失敗した場合
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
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

    /**
     * Clears any earlier attachment before offering the type choice, so cancelling this dialog
     * leaves the post without one.
     */
    public void showAttachmentDialog() {
        attachmentUri = null;
        binding.attachmentButton.setImageResource(R.drawable.btn_tweet_ptw);
        binding.attachmentPreview.setVisibility(View.GONE);
        binding.attachmentLabel.setText("");
        // Preselects the last chosen type, since attachmentType keeps its value between dialogs.
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.selectAttachment, attachmentType, (dialog, which) ->
                        onAttachmentTypeChosen(dialog, which))
                .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) ->
                        onAttachmentConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();
    }

    /**
     * Drops focus from both inputs, so a focus-loss handler on them can close the keyboard.
     */
    public void onRowClick() {
        binding.titleInput.clearFocus();
        binding.messageInput.clearFocus();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; OK changes nothing while categoryNames
     * is still null.
     */
    public void showCategoryDialog() {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.text_bbs_category))
                .setSingleChoiceItems(categoryNames, pendingCategory, (dialog, which) -> onCategoryChosen(dialog, which))
                .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onCategoryConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();
    }

    // 確認ポップアップを表示して問題なければ送信
    public void confirmPost() {
        // Title, message and a confirmed category are all required; text of spaces only passes
        // this length check.
        if (binding.titleInput.getText().length() == 0 ||
                binding.messageInput.getText().length() == 0 ||
                selectedCategory < 0) {
            // エラーを出す
            AppUtils.showAlert(getActivity(), R.string.dialog_error, R.string.dialog_empty_bbs_post,
                    R.string.dialog_ok);
            return;
        }
        // Only Yes proceeds; No closes the dialog and leaves all state as it was.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(getString(R.string.dialog_confirm_post))
                .setPositiveButton(getString(R.string.dialog_yes), (dialog, which) -> onPostConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialog_no), null)
                .show();
    }

}
