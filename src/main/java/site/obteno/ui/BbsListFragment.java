/*
 * Shows a scrolling list of board posts from the API and lets the user expand a post for more
 * detail, open its image or video after a point charge, and reply to its writer. onCreateView
 * builds the list and, while it is empty, calls loadBoardId (which stores lastId and then calls
 * loadList) when lastId is still negative, or loadList directly. loadList then calls setItems,
 * which refills items and refreshes BoardAdapter. Tapping a collapsed row calls loadDetail, which
 * merges extra fields into that item. Opening media runs loadAttachment, then usePoint when the
 * cost is above 0, then openAttachment, with the imageUrl and videoUrl fields carrying the choice
 * across those async calls. A reply runs sendComment and then sendMessage, and a fragment result
 * under "KEY_SETTING" reloads the list.
 */
package site.obteno.ui;

import android.content.Context;
import org.apache.commons.lang3.StringUtils;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import app.binding.PostItemBaseBinding;
import app.binding.HeaderListBaseBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class BbsListFragment extends Fragment {
    /**
     * Used as the back stack name both for the image viewer added in openAttachment and for the
     * settings fragment opened in openSettings.
     */
    public static final String FRAGMENT_TAG = "l";
    /**
     * Backing list for BoardAdapter, indexed by adapter position. setItems replaces its contents,
     * while loadDetail and collapseItem change single entries in place.
     */
    private final List<PostItem> items = new ArrayList<>();
    private HeaderListBaseBinding binding;
    private Context context;
    private ApiService api;
    private BoardAdapter adapter;
    /**
     * Pending attachment for the loadAttachment, usePoint and openAttachment chain. A non-empty
     * imageUrl selects action type 4 and the image viewer; otherwise the type is 5 and videoUrl is
     * opened. openAttachment resets both fields to empty.
     */
    private String imageUrl = "";
    private String videoUrl = "";
    /**
     * A value of -1 means not fetched yet. loadBoardId sets it from the server, and loadList sends
     * it as the first value after the key in searchBoards.
     */
    private int lastId = -1;
    /**
     * Set by the keyboard listener through setEditMode. While true, a tap on an expanded row only
     * clears the reply field's focus and does not open the post.
     */
    private boolean editMode = false;
    /**
     * Takes no arguments. All state is filled in from preferences and the API once the view is
     * created.
     */
    static BbsListFragment newInstance() {
        BbsListFragment f = new BbsListFragment();
        return f;
    }
    /**
     * Fetches the writer's data for this post, with the post id sent as text, and on SUCCESS
     * copies fields 20 to 23 into the item at the same position. For example, a 24-field reply
     * with field 22 and field 23 non-empty sets imageUrl from 21, thumbUrl from 22, videoUrl from
     * 23 and summary from 20. A 21-field reply sets only summary and the expanded flag.
     */
    private void loadDetail(int position) {
        PostItem item = items.get(position);
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        api.getUserData(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), item.userId, 1, String.valueOf(item.postId))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.dismissProgress();
                        // Once the fragment is detached, getActivity is null, so the callback
                        // stops before it casts to MainActivity or touches the UI.
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            ArrayList<String> parsedRes = AppUtils.splitTabs(response.body());
                            // More than 20 fields are needed before index 20 can be read. Any
                            // shorter SUCCESS reply falls through to the generic error dialog.
                            if (parsedRes.size() > 20 && parsedRes.get(0).equals("SUCCESS")) {
                                // Both the image URL and the thumbnail URL are taken only when the
                                // thumbnail field is non-empty. Field 21 is copied even when it is
                                // empty.
                                if (parsedRes.size() > 22 && !parsedRes.get(22).equals("")) {
                                    items.get(position).imageUrl = parsedRes.get(21);
                                    items.get(position).thumbUrl = parsedRes.get(22);
                                }
                                if (parsedRes.size() > 23 && !parsedRes.get(23).equals("")) {
                                    items.get(position).videoUrl = parsedRes.get(23);
                                }
                                items.get(position).summary = parsedRes.get(20).trim();
                                // Setting expanded and rebinding makes onBindViewHolder draw the
                                // row in its expanded layout, with the body followed by the
                                // summary.
                                items.get(position).expanded = true;
                                adapter.notifyDataSetChanged();
                                return;
                            } else if (parsedRes.size() > 2 && parsedRes.get(0).equals("FAILED")
                                    && parsedRes.get(2).equals("GERROR")) {
                                ((MainActivity) getActivity()).showPointErrorDialog(false);
                                return;
                            } else if (parsedRes.size() > 2 && parsedRes.get(0).equals("FAILED")
                                    && parsedRes.get(2).equals("DUMMY")) {
                                AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, parsedRes.get(1), R.string.dialog_ok);
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }
    /**
     * Only clears the flag. The fetched summary and URLs stay on the item, but expanding again
     * still calls loadDetail.
     */
    private void collapseItem(int position, View v) {
        items.get(position).expanded = false;
        adapter.notifyDataSetChanged();
    }
    /**
     * videoUrl is cleared so that the image is the one charged for and opened, even if a video
     * link was left behind.
     */
    private void openImageItem(int position) {
        PostItem item = items.get(position);
        imageUrl = item.imageUrl;
        videoUrl = "";
        loadAttachment(item.userId);
    }
    /**
     * imageUrl is cleared so that the non-empty test in loadAttachment picks action type 5 and
     * openAttachment takes the video branch.
     */
    private void openVideoItem(int position) {
        PostItem item = items.get(position);
        imageUrl = "";
        videoUrl = item.videoUrl;
        loadAttachment(item.userId);
    }
    /**
     * Two steps: first ask the cost of the action. A cost above 0 is charged through usePoint
     * before opening; 0 or less opens at once. Integer.parseInt throws NumberFormatException on a
     * non-numeric field 1.
     */
    private void loadAttachment(int userId) {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        // This must match the type used in usePoint. Both read the same imageUrl, which stays
        // unchanged between the two requests.
        api.getActionPoint(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), !TextUtils.isEmpty(imageUrl) ? 4 : 5, userId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.dismissProgress();
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            ArrayList<String> parsedRes = AppUtils.splitTabs(response.body());
                            if (parsedRes.size() > 1 && parsedRes.get(0).equals("SUCCESS")) {
                                int pointCost = Integer.parseInt(parsedRes.get(1));
                                if (pointCost > 0) {
                                    usePoint(userId, pointCost);
                                } else {
                                    openAttachment();
                                }
                                // Returning here skips the generic error dialog for both the
                                // charge branch and the open branch.
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        // Progress is dismissed before the detached check, so the dialog is closed
                        // even when no UI follows.
                        AppUtils.dismissProgress();
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }
    /**
     * Charges pointCost for the same action type and opens the attachment on SUCCESS. FAILED with
     * GERROR opens the point error dialog.
     */
    private void usePoint(int userId, int pointCost) {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        api.usePoint(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                        !TextUtils.isEmpty(imageUrl) ? 4 : 5, pointCost, userId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.dismissProgress();
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            ArrayList<String> parsedRes = AppUtils.splitTabs(response.body());
                            if (parsedRes.size() > 0 && parsedRes.get(0).equals("SUCCESS")) {
                                openAttachment();
                                return;
                            } else if (parsedRes.size() > 2 && parsedRes.get(0).equals("FAILED")
                                    && parsedRes.get(2).equals("GERROR")) {
                                ((MainActivity) getActivity()).showPointErrorDialog(false);
                                return;
                            } else if (parsedRes.size() > 1) {
                                AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, parsedRes.get(1), R.string.dialog_ok);
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }
    private void openAttachment() {
        // An image takes precedence over a video. The image viewer is added on top of rootView
        // rather than replacing it, so the back button returns to this list.
        if (!TextUtils.isEmpty(imageUrl)) {
            getParentFragmentManager().beginTransaction().add(R.id.rootView, ShowImageFragment.newInstance(imageUrl)).addToBackStack(FRAGMENT_TAG).commit();
        } else if (!TextUtils.isEmpty(videoUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(videoUrl), "video/*");
            startActivity(intent);
        }
        // Both URLs are cleared so that a later loadAttachment starts from the item just chosen.
        imageUrl = "";
        videoUrl = "";
    }
    private void loadBoardId() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        // Requests the action point summary with 0 and reads field 1 as the board id.
        api.getActionPointSummary(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), 0)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            ArrayList<String> parsedRes = AppUtils.splitTabs(response.body());
                            if (parsedRes.size() > 1 && parsedRes.get(0).equals("SUCCESS")) {
                                // Progress is not dismissed on this path. loadList shows it again
                                // and its own callback dismisses it. A non-numeric field 1 throws
                                // NumberFormatException.
                                lastId = Integer.parseInt(parsedRes.get(1));
                                loadList();
                                return;
                            } else if (parsedRes.size() > 1 && parsedRes.get(0).equals("FAILED")) {
                                AppUtils.dismissProgress();
                                AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, parsedRes.get(1), R.string.dialog_ok);
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }
    /**
     * The writeTime passed on is the relative text already computed in setItems, not the raw
     * server time.
     */
    private void openPost(PostItem item, View v) {
        ((MainActivity) getActivity()).showDetailFragment(item.userId, item.postId, item.categoryName, item.writeTime);
    }
    private void loadList() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        // Preferences are read on every call, so a reload after the settings screen picks up new
        // filters. For example, BOARD_AREA 3 sends "2" and BOARD_ATTACHMENT 1 sends "0", while
        // BOARD_CATEGORY_ID is sent as stored.
        int searchBoardCategory = AppUtils.getPrefInt(context, "PREFS", "BOARD_AREA");
        int matchProfileCategory = AppUtils.getPrefInt(context, "PREFS", "BOARD_CATEGORY_ID");
        int withImageCategory = AppUtils.getPrefInt(context, "PREFS", "BOARD_ATTACHMENT");
        // 0 means no filter; area and attachment are stored one above the value sent
        api.searchBoards(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                lastId, null, null, null,
                        searchBoardCategory > 0 ? String.valueOf(searchBoardCategory - 1) : null,
                        matchProfileCategory > 0 ? String.valueOf(matchProfileCategory) : null,
                        null, null, null, null, null, null, null,
                        withImageCategory > 0 ? String.valueOf(withImageCategory - 1) : null, null, null)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.dismissProgress();
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            // The reply is read as a table of rows. Error status is detected only
                            // from the first row.
                            ArrayList<ArrayList<String>> parsedRes = AppUtils.parseTable(response.body());
                            if (parsedRes.size() > 0 && parsedRes.get(0).size() > 2 && parsedRes.get(0).get(0).equals("FAILED")
                                    && parsedRes.get(0).get(2).equals("GERROR")) {
                                ((MainActivity) getActivity()).showPointErrorDialog(false);
                                return;
                            } else if (parsedRes.size() > 0 && parsedRes.get(0).get(0).equals("FAILED")) {
                                AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, parsedRes.get(0).get(1), R.string.dialog_ok);
                                return;
                            }
                            // Any other reply is treated as post rows. An empty table clears the
                            // list.
                            setItems(parsedRes);
                            return;
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }
    /**
     * Posting is two requests: the cost of action 9, then sendMessage with that cost. The progress
     * dialog shown here spans both; it is dismissed here on FAILED and otherwise in sendMessage.
     */
    private void sendComment(int userId, int postId, String messageText) {
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        api.getActionPoint(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), 9, userId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            ArrayList<String> parsedRes = AppUtils.splitTabs(response.body());
                            // A reply with fewer than two fields, or with a status other than
                            // SUCCESS or FAILED, ends in the generic error dialog.
                            if (parsedRes.size() > 1) {
                                if (parsedRes.get(0).equals("SUCCESS")) {
                                    // For example, "SUCCESS" with field 1 equal to "2" sends the
                                    // reply with pointCost 2. A non-numeric cost throws
                                    // NumberFormatException.
                                    sendMessage(userId, postId, messageText, Integer.parseInt(parsedRes.get(1)));
                                    return;
                                } else if (parsedRes.get(0).equals("FAILED")) {
                                    AppUtils.dismissProgress();
                                    AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, parsedRes.get(1), R.string.dialog_ok);
                                    return;
                                }
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }
    private void sendMessage(int userId, int postId, String messageText, int pointCost) {
        // Sends the reply to the post's writer with type 1, the cost from sendComment, and the
        // post id as text. Its callback dismisses the progress that sendComment opened.
        api.sendMessage(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), userId, 1, pointCost, String.valueOf(postId), messageText)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppUtils.dismissProgress();
                        if (getActivity() == null) return;
                        if (response.isSuccessful()) {
                            ArrayList<String> parsedRes = AppUtils.splitTabs(response.body());
                            if (parsedRes.size() > 0 && parsedRes.get(0).equals("SUCCESS")) {
                                // The text in the reply field is left as it is after a successful
                                // send.
                                AppUtils.showAlert(getActivity(), 0, R.string.dialog_send_result, R.string.dialog_ok);
                                return;
                            } else if (parsedRes.size() > 2 && parsedRes.get(0).equals("FAILED")
                                    && parsedRes.get(2).equals("GERROR")) {
                                ((MainActivity) getActivity()).showPointErrorDialog(false);
                                return;
                            } else if (parsedRes.size() > 1 && parsedRes.get(0).equals("FAILED")) {
                                AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, parsedRes.get(1), R.string.dialog_ok);
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }
    public void openSettings() {
        // The settings fragment replaces container and goes on the back stack. It is given
        // "KEY_SETTING", the key that registerResultListener listens on, so a result under that
        // key runs onFragmentResult.
        getParentFragmentManager().beginTransaction().replace(R.id.container, BbsSettingFragment.newInstance("KEY_SETTING")).addToBackStack(FRAGMENT_TAG).commit();
    }
    private void setEditMode(boolean isOpen) {
        // isOpen comes from KeyboardVisibilityHelper. The back icon is hidden while the keyboard
        // is shown.
        editMode = isOpen;
        binding.backIcon.setVisibility(isOpen ? View.GONE : View.VISIBLE);
    }
    /**
     * The key and bundle are ignored. Any result triggers a reload, and the board id is fetched
     * first if none has been stored yet.
     */
    private void onFragmentResult(String requestKey, Bundle bundle) {
        if (lastId < 0) {
            loadBoardId();
        } else {
            loadList();
        }
    }
    /**
     * Column layout: 0 postId, 2 gender, 3 age, 4 address, 5 avatar URL, 6 write time, 7
     * categoryName, 8 reply count, 9 body, 10 userId, 11 writer, 12 itemType. Rows with no fields are
     * skipped. Any non-numeric id or count column throws NumberFormatException.
     */
    private void setItems(ArrayList<ArrayList<String>> parsedRes) {
        // Clearing first makes each load a full replacement rather than an append.
        items.clear();
        for (int i = 0, size = parsedRes.size(); i < size; i++) {
            ArrayList<String> row = parsedRes.get(i);
            if (row.size() > 0) {
                PostItem item = new PostItem();
                item.postId = Integer.parseInt(row.get(0));
                // Every non-empty row must hold at least 13 fields, or the reads up to index 12
                // throw IndexOutOfBoundsException.
                item.writer = row.get(11).trim();
                item.gender = Integer.parseInt(row.get(2));
                // Parsed only when this check passes; otherwise age stays 0 and no
                // label text is added for it.
                if (StringUtils.isNumeric(row.get(3))) {
                    item.age = Integer.parseInt(row.get(3));
                }
                item.address = row.get(4);
                item.avatarUrl = row.get(5);
                // The time is turned into relative display text once, here, and that text is what
                // the row and openPost use later.
                item.writeTime = AppUtils.toRelativeTime(row.get(6), getActivity());
                item.categoryName = row.get(7);
                item.replyCount = Integer.parseInt(row.get(8));
                item.body = row.get(9).trim();
                item.userId = Integer.parseInt(row.get(10));
                // itemType decides the row's media button and check mark: 1 and 3 are image posts,
                // 2 is a video post.
                item.itemType = Integer.parseInt(row.get(12));
                items.add(item);
            }
        }
        // Rebinds every row after the whole list is rebuilt.
        adapter.notifyDataSetChanged();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent. The binding is set before the detached check, so
        // a root view can be returned either way.
        binding = (HeaderListBaseBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_bbs_list, null, false);
        binding.setViewModel(this);
        binding.setActivity((MainActivity) getActivity());
        if (getActivity() == null) return binding.getRoot();
        ((MainActivity) getActivity()).setTabIndicator(3);
        registerResultListener();
        // The API service and the application context are taken from the host, so the methods that
        // use api or context depend on this running first.
        api = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();
        // The listener feeds keyboard open and close events to setEditMode.
        KeyboardVisibilityHelper.addKeyboardListener(getActivity(), this::setEditMode);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new BoardAdapter();
        binding.recyclerView.setAdapter(adapter);
        // items lives on the fragment instance, not on the view. When the view is recreated, for
        // example on return from settings, the list is only rebound and not fetched again.
        if (items.size() == 0) {
            if (lastId < 0) {
                loadBoardId();
            } else {
                loadList();
            }
        }
        return binding.getRoot();
    }
    private void registerResultListener() {
        // The listener is tied to this fragment's lifecycle and receives results posted under
        // "KEY_SETTING".
        getParentFragmentManager().setFragmentResultListener("KEY_SETTING", this, this::onFragmentResult);
    }
    /**
     * Holds one post row. The first fields come from setItems. expanded, summary, thumbUrl,
     * imageUrl and videoUrl are set later by loadDetail and collapseItem.
     */
    private static class PostItem {
        int postId;
        String writer;
        int gender;
        int age = 0;
        String address = "";
        String avatarUrl;
        String writeTime;
        String categoryName;
        int replyCount;
        String body;
        int userId;
        int itemType = 0;
        boolean expanded;
        String summary = "";
        String thumbUrl = "";
        String imageUrl = "";
        String videoUrl = "";
    }
    /**
     * Binds each PostItem in one of two layouts. A collapsed row shows the body and opens the post
     * when tapped. An expanded row adds the summary, a media button, a reply field and a send
     * control.
     */
    private class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.view_bbs_list, parent, false);
            return new ViewHolder(v);
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The holder's binding can be null. Rows are not bound after the fragment is detached.
            if (holder.binding == null || getActivity() == null) return;
            PostItem item = items.get(position);
            if (item.expanded) {
                holder.binding.badgeView.setVisibility(View.INVISIBLE);
                holder.binding.arrowView.setVisibility(View.VISIBLE);
                // Listeners capture the position at bind time. Since every change calls
                // notifyDataSetChanged, rows are rebound with current positions.
                holder.binding.arrowView.setOnClickListener(v -> collapseItem(position, v));
                // Types 1 and 3 show the image button and type 2 the video button; any other type
                // shows neither. Both start hidden, as a recycled holder may show the other one.
                holder.binding.avatarView.setVisibility(View.GONE);
                holder.binding.settingsView.setVisibility(View.GONE);
                switch (item.itemType) {
                    case 1:
                    case 3:
                        holder.binding.avatarView.setVisibility(View.VISIBLE);
                        holder.binding.avatarView.setOnClickListener(v -> onImageClick(position, v));
                        break;
                    case 2:
                        holder.binding.settingsView.setVisibility(View.VISIBLE);
                        holder.binding.settingsView.setOnClickListener(v -> onVideoClick(position, v));
                        break;
                }
                // The footer, reply field and send control appear only in the expanded layout. The
                // collapsed branch hides all three again on a recycled holder.
                holder.binding.footerView.setVisibility(View.VISIBLE);
                holder.binding.inputField.setVisibility(View.VISIBLE);
                // Losing focus hides the keyboard through onCommentFocusChanged.
                holder.binding.inputField.setOnFocusChangeListener((v, hasFocus) -> onCommentFocusChanged(v, hasFocus));
                holder.binding.closeView.setVisibility(View.VISIBLE);
                holder.binding.closeView.setOnClickListener(v -> submitComment(holder, item, v));
                // For example, body "Hi" and summary "More" show as "Hi" and "More" on two lines.
                final String detail = item.body + "\n" + item.summary;
                holder.binding.subtitleView.setText(detail);
                holder.binding.contentLayout.setOnClickListener(v -> onCommentClick(holder, item, v));
            } else {
                holder.binding.badgeView.setVisibility(View.VISIBLE);
                // The row expands only after loadDetail's reply arrives. A failed fetch leaves it
                // collapsed.
                holder.binding.badgeView.setOnClickListener(v -> expandItem(position, v));
                holder.binding.arrowView.setVisibility(View.GONE);
                holder.binding.avatarView.setVisibility(View.GONE);
                holder.binding.settingsView.setVisibility(View.GONE);
                holder.binding.footerView.setVisibility(View.GONE);
                holder.binding.inputField.setVisibility(View.GONE);
                holder.binding.closeView.setVisibility(View.GONE);
                holder.binding.subtitleView.setText(item.body);
                holder.binding.contentLayout.setOnClickListener(v -> {
                    openPost(item, v);
                });
            }
            // Gender 1 gets the red circle background; every other value gets the purple one.
            if (item.gender == 1) {
                holder.binding.iconView.setBackgroundResource(R.drawable.circle_red1);
            } else {
                holder.binding.iconView.setBackgroundResource(R.drawable.circle_purple2);
            }
            // A URL containing "/avatar/" is treated like a missing picture, and the bundled image
            // for the gender is shown instead. Only other URLs are loaded and cropped to an oval.
            if (!TextUtils.isEmpty(item.avatarUrl) && !item.avatarUrl.contains("/avatar/")) {
                Picasso.with(holder.binding.iconView.getContext())
                        .load(item.avatarUrl).fit()
                        .transform(new RoundedTransformationBuilder().oval(true).build()).into(holder.binding.iconView);
            } else {
                if (item.gender == 1) {
                    Picasso.with(holder.binding.iconView.getContext())
                            .load(R.drawable.mypg_image_women).fit()
                            .into(holder.binding.iconView);
                } else {
                    Picasso.with(holder.binding.iconView.getContext())
                            .load(R.drawable.mypg_image_men).fit()
                            .into(holder.binding.iconView);
                }
            }
            // The check mark follows the same types that show the image button when expanded.
            switch (item.itemType) {
                case 1:
                case 3:
                    holder.binding.checkView.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.binding.checkView.setVisibility(View.INVISIBLE);
            }
            // The category, the relative time and the writer are shown in these three text views.
            holder.binding.dateText.setText(item.categoryName);
            holder.binding.numberText.setText(item.writeTime);
            holder.binding.inquiryText.setText(item.writer);
            String timeSummary = "";
            // address is split on single spaces. Three parts take the middle one, so "a b c"
            // gives "b"; any other count takes the first. The ideographic space separates it from
            // the next label part.
            if (!TextUtils.isEmpty(item.address)) {
                String[] dateEntry = item.address.split(" ");
                if (dateEntry.length == 3) {
                    timeSummary = timeSummary + dateEntry[1] + "　";
                } else {
                    timeSummary = timeSummary + dateEntry[0] + "　";
                }
            }
            // Only ages above 0 add text to the label.
            if (item.age > 0) {
                timeSummary = timeSummary + AppUtils.ageRangeText(holder.binding.labelView.getContext(), item.age);
            }
            holder.binding.labelView.setText(timeSummary);
        }
        private void onImageClick(int position, View v) {
            openImageItem(position);
        }
        private void onVideoClick(int position, View v) {
            openVideoItem(position);
        }
        /**
         * Clearing focus first hides the keyboard through the focus listener. Empty text sends
         * nothing, and sent text is not cleared from the field.
         */
        private void submitComment(ViewHolder holder, PostItem item, View v) {
            holder.binding.inputField.clearFocus();
            if (holder.binding.inputField.getText().length() > 0) {
                BbsListFragment.this.sendComment(item.userId, item.postId, holder.binding.inputField.getText().toString());
            }
        }
        /**
         * While the keyboard is open, a tap only dismisses the reply field. Otherwise it opens the
         * post, as a tap on a collapsed row does.
         */
        private void onCommentClick(ViewHolder holder, PostItem item, View v) {
            if (editMode) {
                holder.binding.inputField.clearFocus();
            } else {
                ((MainActivity) getActivity()).showDetailFragment(item.userId, item.postId, item.categoryName, item.writeTime);
            }
        }
        private void onCommentFocusChanged(View v, boolean hasFocus) {
            if (!hasFocus) {
                AppUtils.hideKeyboard(getActivity(), v);
            }
        }
        /**
         * Expansion always goes through loadDetail, so a row is shown expanded only after fresh
         * detail arrives.
         */
        private void expandItem(int position, View v) {
            loadDetail(position);
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Created by binding the inflated view_bbs_list view. onBindViewHolder checks it for
             * null before use.
             */
            private final PostItemBaseBinding binding;
            ViewHolder(View v) {
                super(v);
                binding = DataBindingUtil.bind(v);
            }
        }
    }
}
