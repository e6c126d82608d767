/*
 * Shows one chat thread as a scrolling list of bubbles and lets the user send a text with an
 * optional image or video. On view creation it reads the message id and partner id from the
 * arguments, then chains requests: the message count, the partner id if it is still zero, the
 * partner's name, gender and avatar, then one page of messages. Each page is inserted at the top
 * of the shared messages list that the adapter reads, with a "load more" row when older messages
 * remain. Sending takes two calls, a point-cost lookup and then a multipart post, while the
 * sending flag blocks repeats. Every callback checks getActivity() for null before touching the
 * UI.
 */
package site.obteno.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ChatBubbleBaseBinding;
import app.binding.ChatBinding;

import androidx.activity.result.contract.ActivityResultContracts;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class ChatFragment extends Fragment {
    /**
     * Used both as the log tag for attachment copies and as the back stack name when the image
     * detail screen is added.
     */
    public static final String TAG = "e1";

    /**
     * Keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";
    private static final String ARG_USER_ID = "ARG_USER_ID";

    private ChatBinding binding;
    /**
     * Thread id sent with every request; zero means the arguments were invalid, and onCreateView
     * then shows an error and loads nothing.
     */
    private long messageId;
    private ApiService apiService;
    private Context appContext;
    /**
     * Partner's user id; zero means not yet known, in which case loadChatInfo resolves it through
     * loadPartnerId before anything else uses it.
     */
    private int userId;

    /**
     * Rows drawn by the adapter, kept in display order from top to bottom; index 0 may hold the
     * load-more row.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    /**
     * Set from the getMessageCount reply; prependMessages compares it with (page + 1) * 50 to
     * decide whether a load-more row is needed.
     */
    private int totalMessageCount = 0;
    /**
     * Zero-based page passed to getMessages; loadMoreMessages increments it, and it is reset to 0
     * when the view opens and after a successful send.
     */
    private int page = 0;
    /**
     * Avatar URL and gender code of the partner, filled by loadUserGender before the first page
     * loads; gender 1 picks the women placeholder, any other value the men placeholder.
     */
    private String userImageUrl = "";
    private int userGender = 0;

    /**
     * Set only by onAttachmentPicked, and cleared when the attachment dialog opens or after a
     * successful send.
     */
    private Uri attachmentUri = null;
    /**
     * Index chosen in the attachment dialog: 0 sends the file as "picture", any other value as
     * "movie".
     */
    private int attachmentType = 0;

    /**
     * True from the moment sendMessage starts a request until a reply or failure clears it;
     * sendMessage returns early while it is set.
     */
    private boolean sending = false;

    public ChatFragment() {
        // The Activity Result API requires registration before the fragment is created, so the
        // launcher is registered in the constructor rather than when the dialog is confirmed.
        attachmentPickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                uri -> onAttachmentPicked(uri)
        );
    }

    /**
     * A row is either a message or, when isLoadMore is set, the "load more" button with all other
     * fields left null but an empty date, which every row's binding reads.
     */
    static class ChatMessage {
        /**
         * Holds the message text shown in the bubble, not a person's name.
         */
        String name;
        String dateTime;
        String imageUrl;
        String videoUrl;
        boolean fromPartner = false;
        boolean paid = false;
        boolean isLoadMore = false;
    }

    /**
     * Uses the OpenDocument contract, so the input is an array of MIME types and the result is a
     * document Uri, or null when the user backs out.
     */
    private final ActivityResultLauncher<String[]> attachmentPickerLauncher;

    /**
     * Accepts the picked document only when the content resolver reports an image/ or video/ type;
     * otherwise attachmentUri stays null, since showAttachmentDialog cleared it beforehand. On
     * acceptance the clip button switches to its "on" icon.
     */
    private void onAttachmentPicked(Uri uri) {
        if (getContext() == null || uri == null) {
            return;
        }

        ContentResolver cr = getContext().getContentResolver();

        String mimeType = cr.getType(uri);

        if (mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/"))) {
            attachmentUri = uri;
            binding.attachmentButton.setImageResource(R.drawable.btn_talk_clip_on);
        }
    }

    /**
     * Reads the fragment's messages list directly and inflates one layout for every row; each bind
     * hides every section and then shows only the load-more button, the partner (left) bubble or
     * the user's own (right) bubble.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
        class MessageViewHolder extends RecyclerView.ViewHolder {
            private final ChatBubbleBaseBinding binding;

            MessageViewHolder(View itemView) {
                super(itemView);
                // bind returns null for a view without a data binding layout, which is why
                // onBindViewHolder checks for a null binding.
                binding = DataBindingUtil.bind(itemView);
            }
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_chat, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            if (holder.binding == null) {
                return;
            }

            ChatMessage message = messages.get(position);

            if (message == null || getActivity() == null) {
                return;
            }

            // Reformats a date of the form "a/b/c h:m:s" by passing b, c, h and m to the format
            // string, dropping the first date part and the seconds. Any other shape is shown
            // unchanged; the load-more row's empty date splits into one part and passes through as
            // an empty string.
            String date = message.dateTime;

            String[] list = date.split(" ");

            if (list.length == 2) {
                String date1 = list[0];
                String date2 = list[1];

                String[] list2 = date1.split("/");

                String[] list3 = date2.split(":");

                if (list2.length == 3 && list3.length == 3) {
                    date = getString(R.string.text_message_date_value, list2[1], list2[2], list3[0], list3[1]);
                }
            }

            // Views are recycled, so every section is hidden first; without this a reused holder
            // would still show the image, video or layout of the row it last displayed.
            holder.binding.leftLayout.setVisibility(View.GONE);
            holder.binding.leftImageFrame.setVisibility(View.GONE);
            holder.binding.leftVideo.setVisibility(View.GONE);

            holder.binding.rightLayout.setVisibility(View.GONE);
            holder.binding.rightImageFrame.setVisibility(View.GONE);
            holder.binding.rightVideo.setVisibility(View.GONE);
            holder.binding.loadMoreButton.setVisibility(View.GONE);

            if (message.isLoadMore) {
                holder.binding.loadMoreButton.setVisibility(View.VISIBLE);
                holder.binding.loadMoreButton.setOnClickListener(v -> onLoadMoreClick(v));
            } else if (message.fromPartner) {
                holder.binding.leftLayout.setVisibility(View.VISIBLE);

                // Default avatar URLs are replaced by the gender placeholder image
                if (userImageUrl.isEmpty() || userImageUrl.contains("/avatar/")) {
                    if (userGender == 1) {
                        Picasso.with(holder.binding.leftAvatar.getContext())
                            .load(R.drawable.mypg_image_women)
                            .fit()
                            .into(holder.binding.leftAvatar);
                    } else {
                        Picasso.with(holder.binding.leftAvatar.getContext())
                            .load(R.drawable.mypg_image_men)
                            .fit()
                            .into(holder.binding.leftAvatar);
                    }
                } else {
                    // A real avatar is cropped to an oval, while the placeholder drawables above
                    // are loaded without a transform.
                    Picasso.with(holder.binding.leftAvatar.getContext())
                        .load(userImageUrl)
                        .fit()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .into(holder.binding.leftAvatar);
                }

                holder.binding.leftAvatar.setOnClickListener(v -> onProfileImageClick(v));

                holder.binding.leftText.setText(message.name);

                // The listener is cleared on unpaid rows, so a recycled view does not keep opening
                // the billing screen from a previous paid row.
                if (message.paid) {
                    holder.binding.leftText.setOnClickListener(v -> onPaidTextClick(v));
                } else {
                    holder.binding.leftText.setOnClickListener(null);
                }

                holder.binding.leftDate.setText(date);

                // The image frame is shown only for a non-empty URL; here the click goes on the
                // whole frame, while the right bubble puts it on the image itself.
                if (!TextUtils.isEmpty(message.imageUrl)) {
                    holder.binding.leftImageFrame.setVisibility(View.VISIBLE);

                    Picasso.with(holder.binding.leftImage.getContext())
                        .load(message.imageUrl)
                        .fit()
                        .transform(new RoundedTransformationBuilder().cornerRadiusDp(8.0F).oval(false).build())
                        .into(holder.binding.leftImage);

                    holder.binding.leftImageFrame.setOnClickListener(v -> onImageClick(message, v));
                }

                if (!TextUtils.isEmpty(message.videoUrl)) {
                    holder.binding.leftVideo.setVisibility(View.VISIBLE);

                    holder.binding.leftVideo.setOnClickListener(v -> onVideoClick(message, v));
                }
            } else {
                holder.binding.rightLayout.setVisibility(View.VISIBLE);

                holder.binding.rightText.setText(message.name);

                holder.binding.rightDate.setText(date);

                if (!TextUtils.isEmpty(message.imageUrl)) {
                    holder.binding.rightImageFrame.setVisibility(View.VISIBLE);

                    Picasso.with(holder.binding.rightImage.getContext())
                        .load(message.imageUrl)
                        .fit()
                        .transform(new RoundedTransformationBuilder().cornerRadiusDp(8.0F).oval(false).build())
                        .into(holder.binding.rightImage);

                    holder.binding.rightImage.setOnClickListener(v -> onReceiverImageClick(message, v));
                }

                // A video row shows only a play control, with no thumbnail; tapping it hands the
                // URL to playVideo.
                if (!TextUtils.isEmpty(message.videoUrl)) {
                    holder.binding.rightVideo.setVisibility(View.VISIBLE);

                    holder.binding.rightVideo.setOnClickListener(v -> onReceiverVideoClick(message, v));
                }
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Every click below forwards to fragment methods, so the partner's and the user's own
         * bubbles open images and videos the same way.
         */
        private void onLoadMoreClick(View view) {
            loadMoreMessages();
        }

        /**
         * Opens the partner's profile; the cast assumes the host is MainActivity.
         */
        private void onProfileImageClick(View view) {
            ((MainActivity)getActivity()).showProfileFragment(userId);
        }

        /**
         * Paid texts open the billing screen instead of being shown in full.
         */
        private void onPaidTextClick(View view) {
            ((MainActivity)getActivity()).showBillingFragment();
        }

        private void onImageClick(ChatMessage message, View view) {
            openImageDetail(message.imageUrl);
        }

        private void onVideoClick(ChatMessage message, View view) {
            playVideo(message.videoUrl);
        }

        private void onReceiverImageClick(ChatMessage message, View view) {
            openImageDetail(message.imageUrl);
        }

        private void onReceiverVideoClick(ChatMessage message, View view) {
            playVideo(message.videoUrl);
        }
    }

    /**
     * Builds rows from server rows in which each row is a list of string fields: 2 = "1" if from the
     * partner, 3 = name, 4 = date, 5 = image URL, 6 = video URL, 8 = "1" if the text is paid.
     * Empty rows are skipped.
     */
    private void prependMessages(ArrayList<ArrayList<String>> list) {
        // The count is taken before the loop, so it covers every row returned by the server,
        // including empty rows that are skipped.
        int count = list.size();

        // A later page is only requested from the load-more row, which sits at index 0, so it is
        // removed here before the older rows are inserted above the current ones.
        if (page > 0) {
            messages.remove(0);
        }

        // Each row is inserted at index 0, so the order is reversed: a page [A, B, C] puts C at
        // the top and A just above the rows already shown.
        for (int i = 0; i < count; i++ ) {
            ArrayList<String> item = list.get(i);

            // Empty rows are skipped; any other row must have at least nine fields, because index
            // 8 is read.
            if (item.size() > 0) {
                ChatMessage message = new ChatMessage();

                if (item.get(2).equals("1")) {
                    message.fromPartner = true;
                }

                message.name = item.get(3).trim();
                message.dateTime = item.get(4);
                message.imageUrl = item.get(5);
                message.videoUrl = item.get(6);

                if (item.get(8).equals("1")) {
                    message.paid = true;
                }

                messages.add(0, message);
            }
        }

        // Older messages remain on the server: add a "load more" row at the top
        if (totalMessageCount > (page + 1) * 50) {
            // With 120 messages in total: page 0 checks 120 > 50 and page 1 checks 120 > 100, so
            // both add the row; page 2 checks 120 > 150, so the row is dropped.
            ChatMessage message = new ChatMessage();

            message.isLoadMore = true;
            // The date must not be null, because onBindViewHolder splits it for every row.
            message.dateTime = "";

            messages.add(0, message);
        }

        adapter.notifyDataSetChanged();

        // After an older page the view jumps to the top, where the new rows are; on the first page
        // it jumps to the last row.
        if (page > 0) {
            binding.messageList.scrollToPosition(0);
        } else {
            binding.messageList.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Stores both ids in the arguments so they are available again when the fragment is recreated.
     */
    static ChatFragment newInstance(long messageId, int userId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_MESSAGE_ID, messageId);
        args.putInt(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Touching the list removes focus from the input; returning false leaves the touch to the list
     * so it still scrolls.
     */
    private boolean onMessageListTouch(View view, MotionEvent event) {
        binding.messageInput.clearFocus();

        return false;
    }

    private void playVideo(String videoUrl) {
        Intent intent = new Intent()
                            .setAction(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.parse(videoUrl), "video/*");

        startActivity(intent);
    }

    /**
     * Second step of sending. point is the cost returned by getActionPoint. The text and the
     * attachment file name are URI-encoded before upload.
     */
    private void sendMessageWithAttachment(int point) {
        // All fields are plain-text parts: the one-time key from preferences, a fixed mode of 1,
        // the partner id and the cost returned by the first step.
        RequestBody keyPart = RequestBody.create(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), MediaType.parse("text/plain"));
        RequestBody mode = RequestBody.create(String.valueOf(1), MediaType.parse("text/plain"));
        RequestBody userIdPart = RequestBody.create(String.valueOf(userId), MediaType.parse("text/plain"));
        RequestBody pointPart = RequestBody.create(String.valueOf(point), MediaType.parse("text/plain"));

        // The text is URI-encoded, so characters like spaces and line breaks reach the server as
        // percent escapes.
        RequestBody textPart = RequestBody.create(Uri.encode(binding.messageInput.getText().toString()), MediaType.parse("text/plain"));
        MultipartBody.Part picturePart = null;
        MultipartBody.Part moviePart = null;

        String filePath = "";

        // The chosen document is copied into the cache so it can be sent as a File; if the copy
        // fails, the message is still posted with neither media part.
        if (attachmentUri != null) {
            UriFileCopier copier = new UriFileCopier();

            if (copier.copyToCache(requireContext(), attachmentUri)) {
                Logger.debugTagged(TAG, "copyToCacheDir: " + copier.path);
                filePath = copier.path;

                File file = new File(filePath);

                if (attachmentType == 0) {
                    picturePart = MultipartBody.Part.createFormData("picture",
                                        Uri.encode(file.getName()),
                                        RequestBody.create(file, MediaType.parse("image/*"))
                                    );
                } else {
                    moviePart = MultipartBody.Part.createFormData("movie",
                                        Uri.encode(file.getName()),
                                        RequestBody.create(file, MediaType.parse("video/*"))
                                    );
                }
            }
        }

        // Effectively final copy of the path for the callback, which deletes the cache file after
        // a successful send.
        final String imagePath = filePath;

        // The unused media part is passed as null, and Retrofit leaves null @Part arguments out of
        // the request.
        Call<String> call = apiService.postMessage(keyPart, userIdPart, mode, pointPart, textPart, picturePart, moviePart);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Cleared before the activity check, so a reply that arrives after the fragment is
                // detached does not leave sending stuck.
                sending = false;

                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    // The reply is tab-separated, with the status in the first field.
                    ArrayList<String> list = AppUtils.splitTabs(response.body());

                    if (list.size() > 0 && list.get(0).equals("SUCCESS")) {
                        // The cached copy is deleted only on success; failed sends leave it in the
                        // cache.
                        if (!TextUtils.isEmpty(imagePath)) {
                            File file = new File(imagePath);

                            if (file.delete()) {
                                Logger.debugTagged(TAG, "deleteFile: " + imagePath);
                            }
                        }

                        attachmentUri = null;
                        binding.attachmentButton.setImageResource(R.drawable.btn_talk_clip);
                        binding.messageInput.getEditableText().clear();

                        // The whole thread is rebuilt from the server, so the sent message appears
                        // in its server-side form.
                        messages.clear();
                        // The rebuild starts again from the newest page, like a fresh view.
                        page = 0;

                        // The progress dialog shown by sendMessage closes here, right after the
                        // reload is started; loadMessages closes it again when its reply arrives.
                        loadMessages();

                        AppUtils.dismissProgress();
                    } else if (list.size() > 2 && list.get(0).equals("FAILED") && list.get(2).equals("GERROR")) {
                        ((MainActivity)getActivity()).showPointErrorDialog(false);
                    } else if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        // A FAILED reply with GERROR in its third field is caught by the
                        // point-error branch above before reaching here; any other FAILED reply
                        // shows its second field as the message.
                        AppUtils.dismissProgress();

                        AppUtils.showAlertMessage(getActivity(),
                            R.string.dialog_error,
                            list.get(1),
                            R.string.dialog_ok);
                    } else {
                        ((MainActivity)getActivity()).showErrorDialog();
                    }
                } else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                sending = false;

                if (getActivity() == null) {
                    return;
                }

                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Added over rootView rather than replacing it, and put on the back stack, so Back returns to
     * this chat.
     */
    private void openImageDetail(String imageUrl) {
        getParentFragmentManager().beginTransaction()
            .add(R.id.rootView, ShowImageFragment.newInstance(imageUrl))
            .addToBackStack(TAG)
            .commit();
    }

    private void loadMessages() {
        // Fetches the page given by the current page value; only this request's reply closes the
        // progress dialog opened by loadChatInfo or loadMoreMessages.
        Call<String> call = apiService.getMessages(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), messageId, 2, page);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Closed on every reply, before the activity check, so the dialog never stays
                // open.
                AppUtils.dismissProgress();

                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    // parseTable yields one list of fields per row; an empty table means nothing
                    // could be read.
                    ArrayList<ArrayList<String>> list = AppUtils.parseTable(response.body());

                    if (list.size() == 0) {
                        ((MainActivity)getActivity()).showErrorDialog();

                        return;
                    }

                    // A failure is reported in the first row; any other reply is treated as
                    // message rows.
                    if (list.get(0).size() > 1 && list.get(0).get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(),
                            R.string.dialog_error,
                            list.get(0).get(1),
                            R.string.dialog_ok);
                    } else {
                        prependMessages(list);
                    }
                } else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);

                if (getActivity() == null) {
                    return;
                }

                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * The page is incremented before the request, so loadMessages asks for the next older page.
     */
    private void loadMoreMessages() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        page++;

        loadMessages();
    }

    /**
     * First link in the loading chain: count, then partner id if needed, then partner info, then
     * messages. The progress dialog opened here stays up until loadMessages answers or a FAILED
     * reply dismisses it.
     */
    private void loadChatInfo() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        Call<String> call = apiService.getMessageCount(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), messageId, 2);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.splitTabs(response.body());

                    if (list.size() > 1 && list.get(0).equals("SUCCESS")) {
                        // The count is stored before the next request, because prependMessages
                        // needs it to place the load-more row.
                        totalMessageCount = Integer.parseInt(list.get(1));

                        // A zero count shows an error, but the chain still goes on to load partner
                        // info.
                        if (totalMessageCount == 0) {
                            ((MainActivity)getActivity()).showErrorDialog();
                        }

                        // A partner id of zero from the arguments is first resolved from the
                        // thread id.
                        if (userId == 0) {
                            loadPartnerId();
                        } else {
                            loadUserGender();
                        }
                    } else if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.dismissProgress();

                        AppUtils.showAlertMessage(getActivity(),
                            R.string.dialog_error,
                            list.get(1),
                            R.string.dialog_ok);
                    } else {
                        ((MainActivity)getActivity()).showErrorDialog();
                    }
                } else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);

                if (getActivity() == null) {
                    return;
                }

                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Reads the partner's name, gender and avatar URL from fields 1, 2 and 3, then loads the first
     * page. The gender icon strings are removed from the name before it becomes the title.
     */
    private void loadUserGender() {
        Call<String> call = apiService.getUserInfo(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), userId, 1);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.splitTabs(response.body());

                    if (list.size() > 1 && list.get(0).equals("SUCCESS")) {
                        binding.titleText.setText(list.get(1).trim()
                            .replace(getString(R.string.text_icon_female), "")
                            .replace(getString(R.string.text_icon_male), "")
                        );

                        userGender = Integer.parseInt(list.get(2));
                        userImageUrl = list.get(3);

                        // Called only after the avatar and gender are known, because every partner
                        // bubble draws the avatar from them.
                        loadMessages();
                    } else if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.dismissProgress();

                        AppUtils.showAlertMessage(getActivity(),
                            R.string.dialog_error,
                            list.get(1),
                            R.string.dialog_ok);
                    } else {
                        ((MainActivity)getActivity()).showErrorDialog();
                    }
                } else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);

                if (getActivity() == null) {
                    return;
                }

                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Resolves the partner id from the thread id and stores it before loadUserGender, which sends
     * it.
     */
    private void loadPartnerId() {
        Call<String> call = apiService.getPartnerId(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), messageId, 2);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.splitTabs(response.body());

                    if (list.size() > 1 && list.get(0).equals("SUCCESS")) {
                        // Saved in the field, so later sends and profile taps use the resolved id
                        // too.
                        userId = Integer.parseInt(list.get(1));

                        loadUserGender();
                    } else if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.dismissProgress();

                        AppUtils.showAlertMessage(getActivity(),
                            R.string.dialog_error,
                            list.get(1),
                            R.string.dialog_ok);
                    } else {
                        ((MainActivity)getActivity()).showErrorDialog();
                    }
                } else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);

                if (getActivity() == null) {
                    return;
                }

                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * The choice is stored as soon as it is tapped, so it persists even if the dialog is cancelled
     * and is preselected the next time.
     */
    private void onAttachmentTypeChanged(DialogInterface dialog, int which) {
        attachmentType = which;
    }

    /**
     * The picker is limited to the MIME type list for the chosen kind; onAttachmentPicked checks
     * the returned type again.
     */
    private void onAttachmentTypeConfirmed(DialogInterface dialog, int which) {
        if (attachmentType == 0) {
            attachmentPickerLauncher.launch(ApiConfig.imageMimeTypes);
        } else {
            attachmentPickerLauncher.launch(ApiConfig.videoMimeTypes);
        }
    }

    /**
     * The keyboard is hidden only when the input loses focus, for example after the list is
     * touched.
     */
    public void onMessageInputFocusChange(View view, boolean hasFocus) {
        if (getActivity() == null) {
            return;
        }

        if (!hasFocus) {
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    /**
     * Any earlier attachment is dropped and the clip icon reset before the dialog opens, so
     * cancelling leaves no attachment.
     */
    public void showAttachmentDialog() {
        attachmentUri = null;

        binding.attachmentButton.setImageResource(R.drawable.btn_talk_clip);

        new AlertDialog.Builder(getActivity())
            .setSingleChoiceItems(R.array.selectAttachment, attachmentType, (dialog, which) -> onAttachmentTypeChanged(dialog, which))
            .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onAttachmentTypeConfirmed(dialog, which))
            .setNegativeButton(getString(R.string.dialog_cancel), null)
            .show();
    }

    public void clearInputFocus() {
        binding.messageInput.clearFocus();
    }

    public void openUserProfile() {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity)getActivity()).showProfileFragment(userId);
    }

    /**
     * The keyboard is hidden before the sending check, so even a repeated tap closes it.
     */
    public void sendMessage() {
        if (getActivity() == null) {
            return;
        }

        AppUtils.hideKeyboard(getActivity(), binding.messageInput);

        if (sending) {
            return;
        }

        // An empty text is rejected even when an attachment is set, because a message needs text.
        if (binding.messageInput.getText().length() == 0) {
            AppUtils.showAlert(getActivity(),
                R.string.dialog_error,
                R.string.dialog_empty_message,
                R.string.dialog_ok);

            return;
        }

        // Set before any request starts, so a second tap during either of the two calls returns at
        // the check above.
        sending = true;

        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));

        // First step of sending: get the point cost of a message (action 9), then post with it in
        // sendMessageWithAttachment.
        Call<String> call = apiService.getActionPoint(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), 9, userId);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.splitTabs(response.body());

                    if (list.size() > 1 && list.get(0).equals("SUCCESS")) {
                        // On success, sending stays true and the progress dialog stays open until
                        // the post in sendMessageWithAttachment answers.
                        sendMessageWithAttachment(Integer.parseInt(list.get(1)));
                    } else if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        sending = false;

                        AppUtils.dismissProgress();

                        AppUtils.showAlertMessage(getActivity(),
                            R.string.dialog_error,
                            list.get(1),
                            R.string.dialog_ok);
                    } else {
                        sending = false;

                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                } else {
                    sending = false;

                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);

                if (getActivity() == null) {
                    return;
                }

                // Cleared only when the activity is still present; the point-cost failure path
                // otherwise resets it like the other branches.
                sending = false;

                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned root is attached by the fragment manager.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_chat, null, false);

        // The layout receives this fragment and the host activity, so its own bindings can call
        // the public methods such as sendMessage and showAttachmentDialog.
        binding.setPresenter(this);
        binding.setActivity((MainActivity)getActivity());

        // Without a host or arguments, an empty view is returned and none of the service, context
        // or adapter fields are set.
        if (getActivity() == null || getArguments() == null) {
            return binding.getRoot();
        }

        ((MainActivity)getActivity()).setTabIndicator(2);

        // The API service and application context are saved once here; every request below reads
        // the one-time key through appContext.
        apiService = ((AppController)getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        // A missing id reads as 0, which is treated as an error.
        messageId = getArguments().getLong(ARG_MESSAGE_ID, 0);

        if (messageId == 0) {
            ((MainActivity)getActivity()).showErrorDialog();
        } else {
            userId = getArguments().getInt(ARG_USER_ID, 0);

            binding.messageList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

            // The adapter is created only for a valid thread, so prependMessages runs only after
            // it exists.
            adapter = new MessageAdapter();
            binding.messageList.setAdapter(adapter);

            binding.messageList.setOnTouchListener((view, event) -> onMessageListTouch(view, event));

            // Page and list are reset on every view creation, so a recreated view starts again
            // from the newest page instead of adding to old rows.
            page = 0;

            messages.clear();

            loadChatInfo();
        }

        return binding.getRoot();
    }
}
