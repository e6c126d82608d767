/*
 * Shows the user's favorites as a two-column grid of cards. The list is fetched from the server as
 * a tab-separated table and tapping a card's like button sends a like for that user. onCreateView
 * gets the API service and context, attaches the adapter to the shared favoriteItems list, then
 * calls loadFavorites. Its callback either shows the server's error text or hands the rows to
 * showFavorites, which rebuilds the list and refreshes the adapter. When sendLike gets a "SUCCESS"
 * reply it calls loadFavorites again, and the progress dialog it opened is closed by that reload's
 * response.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.CardItemBinding;
import app.binding.ListBinding;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * お気に入り
 */
public class FavoriteFragment extends Fragment {
    /**
     * Application context set in onCreateView; it is used to read the one-time key from the
     * "PREFS" preferences for each request.
     */
    private Context context;

    private ApiService apiService;

    /**
     * Created in onCreateView before loadFavorites runs, so showFavorites always has an adapter to
     * notify.
     */
    private FavoriteAdapter favoriteAdapter;

    // リスト一覧の内容を保持
    private final List<FavoriteItem> favoriteItems = new ArrayList<>();

    /**
     * お気に入り一覧取得
     */
    private void loadFavorites() {
        // The dialog is closed in onResponse; sendLike relies on this when it reloads after a
        // success.
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        final Call<String> call = apiService.getFavorites(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"));
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull final Call<String> call, @NonNull Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                // Callbacks can arrive after the fragment is detached, when getActivity() is null;
                // returning early avoids casting null to MainActivity.
                if (getActivity() == null) { return; }
                ((MainActivity)getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The dialog is dismissed before the detach check so it closes even when the
                // fragment is gone.
                AppUtils.dismissProgress();
                if (getActivity() == null) { return; }
                if (response.isSuccessful()) {
                    final String data = response.body();
                    // The body is turned into rows of cells; each row describes one favorite user.
                    final ArrayList<ArrayList<String>> favoriteData = AppUtils.parseTable(data);
                    // An error reply is recognised by "FAILED" in the first cell of the first row,
                    // and its second cell holds the message to show; e.g. [["FAILED","msg"]] shows
                    // "msg".
                    if (favoriteData.size() > 0 && favoriteData.get(0).get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, favoriteData.get(0).get(1), R.string.dialog_ok);
                    } else {
                        showFavorites(favoriteData);
                    }
                } else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * リスト一覧にデータを設定
     * @param dataArray データ
     */
    private void showFavorites(final ArrayList<ArrayList<String>> dataArray) {
        // リスト一覧の内容を設定
        favoriteItems.clear();
        // The list is cleared first, so each call replaces the whole list rather than adding to
        // it.
        for (final ArrayList<String> data : dataArray) {
            // Rows with no cells are skipped; every other row must have at least seven cells.
            if (data.size() > 0) {
                final FavoriteItem favoriteItem = new FavoriteItem();
                // Cells are read by fixed position: 0 id, 1 nickname, 3 location, 4 comment, 5
                // image URL, 6 gender; cell 2 is not read. Integer.parseInt throws on a
                // non-numeric id or gender.
                favoriteItem.userId = Integer.parseInt(data.get(0));
                favoriteItem.nickname = data.get(1).trim();
                favoriteItem.location = data.get(3);
                favoriteItem.comment = data.get(4).trim();
                favoriteItem.imageUrl = data.get(5);
                favoriteItem.gender = Integer.parseInt(data.get(6));
                // Cell 7 is optional. It is used only if it exists and is all digits, so an empty
                // cell or "12a" leaves elapsedTime at 0, which hides the time text when binding.
                if (data.size() > 7 && StringUtils.isNumeric(data.get(7))) {
                    favoriteItem.elapsedTime = Integer.parseInt(data.get(7));
                }
                favoriteItems.add(favoriteItem);
            }
        }

        // A full refresh, because the list contents were replaced wholesale.
        favoriteAdapter.notifyDataSetChanged();
    }

    /**
     * インスタンス生成
     */
    static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    /**
     * 「お気に入りする」ボタンのクリック処理
     * @param userId ユーザー ID
     */
    private void sendLike(final int userId) {
        // On a SUCCESS reply this dialog stays open and is closed by the reload's response
        // instead.
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        final Call<String> call = apiService.postLike(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), userId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull final Call<String> call, @NonNull Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) { return; }
                ((MainActivity)getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Unlike loadFavorites, the dialog is not dismissed here; each branch below
                // handles it itself.
                if (getActivity() == null) { return; }
                if (response.isSuccessful()) {
                    final String data = response.body();
                    final ArrayList<String> result = AppUtils.splitTabs(data);
                    // The reply is a single tab-separated line, and its first cell decides the
                    // outcome.
                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        // 一覧を再取得（プログレスはそちらで閉じる）
                        loadFavorites();
                        return;
                    } else if (result.size() > 0 && result.get(0).equals("FAILED")) {
                        // On "FAILED" the second cell is shown as the error message.
                        AppUtils.dismissProgress();
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        // Anything else, including a non-2xx HTTP status or an unknown first cell,
                        // falls through to the generic error dialog.
                        return;
                    }
                }
                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false; the fragment manager attaches the
        // returned root.
        final ListBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_favorite, null, false);
        binding.setPresenter(this);
        binding.setActivity((MainActivity)getActivity());

        // Without an activity there is no API service or context, so the bare view is returned and
        // nothing is loaded.
        if (getActivity() == null) {
            return binding.getRoot();
        }
        apiService = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();

        binding.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        favoriteAdapter = new FavoriteAdapter();
        binding.recyclerView.setAdapter(favoriteAdapter);

        // Called last so the adapter is in place when the response arrives and showFavorites
        // notifies it.
        loadFavorites();

        return binding.getRoot();
    }

    /**
     * お気に入り一覧リスト表示・クリック処理
     */
    public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

        /**
         * Holds the card's binding so onBindViewHolder can reach its views without looking them up
         * again.
         */
        class FavoriteViewHolder extends RecyclerView.ViewHolder {
            CardItemBinding binding;

            FavoriteViewHolder(final CardItemBinding layoutBinding) {
                super(layoutBinding.getRoot());
                binding = layoutBinding;
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so the count changes as soon as showFavorites
            // refills it.
            return favoriteItems.size();
        }

        @Override
        public void onBindViewHolder(final @NonNull FavoriteViewHolder holder, final int index) {
            // Binding is skipped once detached, because the Picasso calls and listeners below
            // assume a live screen.
            if (getActivity() == null) { return; }
            final FavoriteItem favoriteItem = favoriteItems.get(index);

            // 新着マーク（非表示）
            holder.binding.iconHot.setVisibility(View.GONE);
            // アイコンの背景
            if (favoriteItem.gender == 1) {
                holder.binding.thumbnail.setBackgroundResource(R.drawable.circle_red1);
            } else {
                holder.binding.thumbnail.setBackgroundResource(R.drawable.circle_purple2);
            }
            // Image URLs containing "/avatar/" are replaced by a bundled default picture chosen by
            // the same gender rule. Other URLs are loaded and cropped to an oval.
            if (!favoriteItem.imageUrl.contains("/avatar/")) {
                // 写真
                Picasso
                        .with(holder.binding.thumbnail.getContext())
                        .load(favoriteItem.imageUrl)
                        .fit()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .into(holder.binding.thumbnail);
            } else {
                // デフォルトアイコン
                if (favoriteItem.gender == 1) {
                    Picasso
                            .with(holder.binding.thumbnail.getContext())
                            .load(R.drawable.mypg_image_women)
                            .fit()
                            .into(holder.binding.thumbnail);
                } else {
                    Picasso
                            .with(holder.binding.thumbnail.getContext())
                            .load(R.drawable.mypg_image_men)
                            .fit()
                            .into(holder.binding.thumbnail);
                }
            }
            // 所在地
            String val1 = "";
            // The location is split on single spaces. Exactly three parts shows the middle one,
            // e.g. "A B C" gives "B"; any other count shows the first, e.g. "A B" gives "A". A
            // full-width space is appended as a separator.
            if (!favoriteItem.location.isEmpty()) {
                final String[] items = favoriteItem.location.split(" ");
                if (items.length == 3) {
                    // 要素が3つなら2番目を表示
                    val1 = items[1] + "　";
                } else {
                    // それ以外は先頭を表示
                    val1 = items[0] + "　";
                }
            }
            // 経過時間
            String val2 = "";
            // 0 means no usable elapsed time was sent, so no text is added.
            if (favoriteItem.elapsedTime > 0) {
                val2 = AppUtils.ageRangeText(holder.binding.userInfo.getContext(), favoriteItem.elapsedTime);
            }
            // Either part may be empty, so the line can be just the location, just the time, or
            // blank.
            holder.binding.userInfo.setText(val1 + val2);
            // ひとこと
            holder.binding.selfIntroduction.setText(favoriteItem.comment);
            // ボタンイメージ（お気に入り済）
            holder.binding.btnFavorite.setImageResource(R.drawable.btn_search_like_on);
            // お気に入りボタン
            holder.binding.btnFavorite.setOnClickListener(view -> onLikeClick(favoriteItem, view));
            // メッセージ
            holder.binding.layout.setOnClickListener(view -> onMessageClick(favoriteItem, view));
        }

        /**
         * Each press sends a like for the card's user, and a success reloads the whole list.
         */
        private void onLikeClick(final FavoriteItem favoriteItem, final View view) {
            sendLike(favoriteItem.userId);
        }

        /**
         * Tapping the card body opens that user's profile through the hosting MainActivity.
         */
        private void onMessageClick(final FavoriteItem favoriteItem, final View view) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.showProfileFragment(favoriteItem.userId);
        }

        @NonNull
        @Override
        public FavoriteAdapter.FavoriteViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
            // Inflated with no parent and not attached; RecyclerView adds the view itself.
            final CardItemBinding layoutBinding = DataBindingUtil.inflate(
                    getLayoutInflater(), R.layout.view_search_list, null, false);
            return new FavoriteViewHolder(layoutBinding);
        }
    }

    /**
     * お気に入り
     */
    static class FavoriteItem {
        /**
         * The trailing numbers give the table cell each field is read from in showFavorites.
         */
        int userId; // 0
        String nickname; // 1
        int gender; // 6
        String location; // 3
        String comment; // 4
        String imageUrl; // 5
        /**
         * Stays 0 when cell 7 is missing or not numeric.
         */
        int elapsedTime = 0; // 経過時間
    }
}
