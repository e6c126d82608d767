/*
 * Shows a two-column grid of user search results, fetched with filters read from shared
 * preferences, and lets the user like, unlike or open each card's profile. On first creation
 * onCreateView calls loadLikes, whose reply fills likedIds and then calls search, so like states
 * are known before cards are bound. search parses the reply, regenerates highlight positions and
 * hands the rows to bindResults, which refills searchResults for SearchAdapter. The order tabs
 * write SEARCH_ORDER and search again, and a KEY_SETTING fragment result from the settings screen
 * sets searchPoint and searches again. Like and unlike replies update likedIds and redraw every
 * card.
 */
package site.obteno.ui;

import android.content.Context;
import org.apache.commons.lang3.StringUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.CardItemBinding;
import app.binding.RecyclerPageBaseBinding;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchListFragment extends Fragment {
    /**
     * Back-stack name pushed by openSettings when the settings screen replaces this fragment.
     */
    public static final String FRAGMENT_TAG = "k4";
    private RecyclerPageBaseBinding binding;
    private Context context;
    private ApiService apiService;
    private SearchAdapter adapter;
    /**
     * Rows shown by SearchAdapter, in server order. bindResults replaces them as a whole, and
     * onCreateView skips reloading while this list is non-empty.
     */
    private final List<SearchResult> searchResults = new ArrayList<>();
    /**
     * User ids the current user has liked. loadLikes fills it, likeUser adds to it and unlikeUser
     * removes from it. Each bind reads it to choose the like icon, and onLikeClicked reads it to
     * choose between like and unlike.
     */
    private final List<Integer> likedIds = new ArrayList<>();
    /**
     * Point value returned by the settings screen. It is sent with the next search only while
     * hasSearchPoint is set and the value is above 0, and a successful search clears the flag so
     * later searches send 0.
     */
    private int searchPoint = 0;
    private boolean hasSearchPoint = false;
    /**
     * Adapter positions that show the hot icon, regenerated before each successful bind.
     */
    private final List<Integer> highlightedPositions = new ArrayList<>();
    /**
     * One parsed result row. Its fields hold the tab columns in the order bindResults reads them,
     * and comment stays empty when the row has no eleventh column.
     */
    static class SearchResult {
        int userId;
        String name;
        int gender;
        String imageUrl;
        String headline;
        String age;
        double latitude;
        double longitude;
        double distance;
        boolean online = false;
        String comment = "";
    }
    /**
     * Binds each SearchResult to a card, reading searchResults, likedIds and highlightedPositions
     * from the enclosing fragment. Whenever those change it must be refreshed with
     * notifyDataSetChanged.
     */
    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            CardItemBinding binding;
            ViewHolder(CardItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
        SearchAdapter() {
        }
        /**
         * The choice between liking and unliking is made by onLikeClicked from likedIds.
         */
        private void onLikeButtonClicked(SearchResult result, View view) {
            onLikeClicked(result.userId);
        }
        /**
         * Casts the host activity to MainActivity to open the profile of this card's user.
         */
        private void onInfoButtonClicked(SearchResult result, View view) {
            ((MainActivity) getActivity()).showProfileFragment(result.userId);
        }
        @Override
        public int getItemCount() {
            return searchResults.size();
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // When the fragment is detached, returns without touching the card, which keeps
            // whatever a previous bind set on it.
            if (getActivity() == null) return;
            final SearchResult result = searchResults.get(position);
            // Gender 1 picks the red circle background and pink text below, and any other value
            // picks purple.
            if (result.gender == 1) {
                holder.binding.thumbnail.setBackgroundResource(R.drawable.circle_red1);
            } else {
                holder.binding.thumbnail.setBackgroundResource(R.drawable.circle_purple2);
            }
            // A URL containing /avatar/ is treated as having no photo, so a stock image chosen by
            // gender is shown instead. Real photos are fitted and cropped to an oval.
            if (!result.imageUrl.contains("/avatar/")) {
                Picasso.with(holder.binding.thumbnail.getContext())
                    .load(result.imageUrl)
                    .fit().transform(new RoundedTransformationBuilder().oval(true).build())
                    .into(holder.binding.thumbnail);
            } else {
                if (result.gender == 1) {
                    Picasso.with(holder.binding.thumbnail.getContext())
                        .load(R.drawable.mypg_image_women)
                        .fit().into(holder.binding.thumbnail);
                } else {
                    Picasso.with(holder.binding.thumbnail.getContext())
                        .load(R.drawable.mypg_image_men)
                        .fit().into(holder.binding.thumbnail);
                }
            }
            // Builds the info line from the comment. If splitting on single spaces gives exactly
            // three parts the middle one is used, otherwise the first, and an ideographic space
            // follows it. For example "a b c" gives "b" and "a b" gives "a".
            String text = result.comment.isEmpty() ? "" :
                (result.comment.split(" ").length == 3 ?
                result.comment.split(" ")[1] + "\u3000" :
                result.comment.split(" ")[0] + "\u3000");
            // age is appended only when non-empty and numeric; otherwise nothing
            // is added after the comment part.
            text += (result.age.isEmpty() || !StringUtils.isNumeric(result.age)) ? "" : AppUtils.ageRangeText(holder.binding.userInfo.getContext(), Integer.parseInt(result.age));
            holder.binding.userInfo.setText(text);
            if (result.gender == 1) {
                holder.binding.userInfo.setTextColor(ContextCompat.getColor(holder.binding.userInfo.getContext(), R.color.pink1));
            } else {
                holder.binding.userInfo.setTextColor(ContextCompat.getColor(holder.binding.userInfo.getContext(), R.color.purple2));
            }
            holder.binding.selfIntroduction.setText(result.headline);
            // Compares the adapter position, so the hot icon marks slots in the grid rather than
            // particular users.
            if (highlightedPositions.contains(position)) {
                holder.binding.iconHot.setVisibility(View.VISIBLE);
            } else {
                holder.binding.iconHot.setVisibility(View.GONE);
            }
            if (likedIds.contains(result.userId)) {
                holder.binding.btnFavorite.setImageResource(R.drawable.btn_search_like_on);
            } else {
                holder.binding.btnFavorite.setImageResource(R.drawable.btn_search_like);
            }
            // Listeners are set again on each bind so that a recycled holder acts on the result
            // now bound, not on the one it showed before.
            holder.binding.btnFavorite.setOnClickListener(v -> onLikeButtonClicked(result, v));
            holder.binding.layout.setOnClickListener(v -> onInfoButtonClicked(result, v));
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent and not attached, because the RecyclerView attaches the
            // card itself.
            CardItemBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.view_search_list, null, false);
            return new ViewHolder(binding);
        }
    }
    /**
     * Sends a like for userId with the stored one-time key. The reply body is split on tabs:
     * SUCCESS adds the id to likedIds and redraws all cards, and FAILED shows the second field as
     * an alert. Anything else, including an unsuccessful HTTP status, shows the generic error
     * dialog.
     */
    private void likeUser(int userId) {
        if (getActivity() == null) return;
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        apiService.addLike(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> items = AppUtils.splitTabs(response.body());
                    if (items.size() > 0 && items.get(0).equals("SUCCESS")) {
                        likedIds.add(userId);
                        adapter.notifyDataSetChanged();
                        return;
                    } else if (items.size() > 0 && items.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, items.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }
    /**
     * Works like likeUser but calls removeLike, and on SUCCESS it takes the id out of likedIds.
     */
    private void unlikeUser(int userId) {
        if (getActivity() == null) return;
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        apiService.removeLike(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> items = AppUtils.splitTabs(response.body());
                    if (items.size() > 0 && items.get(0).equals("SUCCESS")) {
                        // indexOf is taken first so that remove receives an index. Passing the int
                        // userId directly would be read as a position, not as the value.
                        likedIds.remove(likedIds.indexOf(userId));
                        adapter.notifyDataSetChanged();
                        return;
                    } else if (items.size() > 0 && items.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, items.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }
    /**
     * Fetches the liked-user table. On a successful HTTP status it always goes on to search, even
     * when the table is empty or FAILED, so likedIds is filled before results are bound. The
     * progress opened here is not dismissed on that path; search opens its own and dismisses it in
     * its reply.
     */
    private void loadLikes() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        apiService.getLikeList(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                AppUtils.dismissProgress();
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> userData = AppUtils.parseTable(response.body());
                    // likedIds is replaced only when the first row is not FAILED. Rows whose first
                    // cell is not numeric are skipped.
                    if (userData.size() > 0 && !userData.get(0).get(0).equals("FAILED")) {
                        likedIds.clear();
                        for (ArrayList<String> item : userData) {
                            if (item.size() > 0 && StringUtils.isNumeric(item.get(0))) {
                                likedIds.add(Integer.parseInt(item.get(0)));
                            }
                        }
                    }
                    search();
                } else {
                    AppUtils.dismissProgress();
                }
            }
        });
    }
    /**
     * Runs when the settings screen posts a KEY_SETTING result. It stores RESULT_SEARCH_POINT,
     * using 0 when that value is absent, and searches again at once.
     */
    private void onSettingResult(String requestKey, Bundle data) {
        searchPoint = data.getInt("RESULT_SEARCH_POINT", 0);
        hasSearchPoint = true;
        search();
    }
    /**
     * Replaces searchResults with one SearchResult for each non-empty row, then redraws the grid
     * and scrolls to the top. Columns are read by fixed index: 0 id, 1 name, 2 gender, 3 image
     * URL, 4 headline, 5 age, 6 latitude, 7 longitude, 8 distance, 9 online flag, and 10 the
     * comment when present.
     */
    private void bindResults(ArrayList<ArrayList<String>> userData) {
        if (getActivity() == null) return;
        searchResults.clear();
        for (int i = 0, count = userData.size(); i < count; ++i) {
            ArrayList<String> items = userData.get(i);
            if (items.size() > 0) {
                SearchResult result = new SearchResult();
                result.userId = Integer.parseInt(items.get(0));
                result.name = items.get(1).trim();
                result.gender = Integer.parseInt(items.get(2));
                result.imageUrl = items.get(3);
                result.headline = items.get(4).trim();
                result.age = items.get(5);
                result.latitude = Double.parseDouble(items.get(6));
                result.longitude = Double.parseDouble(items.get(7));
                result.distance = Double.parseDouble(items.get(8));
                // Only the exact string 1 counts as online.
                result.online = items.get(9).equals("1");
                if (items.size() > 10) {
                    result.comment = items.get(10).trim();
                }
                searchResults.add(result);
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the top so a new result set starts at its first card.
        binding.recyclerList.scrollToPosition(0);
    }
    // Picks 21 positions, each 3 to 5 cards after the previous one.
    private void generateHighlightPositions() {
        highlightedPositions.clear();
        int position = 0;
        // For example, random draws 1, 0, 2 give positions 1, then 0+3+1=4, then 2+3+4=9. The last
        // position is at most 2 + 20 × 5 = 102, and positions past the result count are never
        // bound.
        for (int i = 0; i <= 20; ++i) {
            if (i == 0) {
                position = new Random().nextInt(3);
            } else {
                position = new Random().nextInt(3) + 3 + position;
            }
            highlightedPositions.add(position);
        }
    }
    /**
     * Reads every filter from preferences and sends one search request; the reply is a table whose
     * first row signals failure with FAILED. A FAILED row whose third cell is GERROR opens the
     * point error dialog, and any other FAILED row shows its second cell as an alert. Any other
     * table becomes the new result set.
     */
    private void search() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        // For example, searchPoint 5 with the flag set sends 5. A value of 0 or below, or no
        // pending settings result, sends 0.
        int selectedPoint = hasSearchPoint && searchPoint > 0 ? searchPoint : 0;
        int sexFilter = AppUtils.getPrefInt(context, "PREFS", "SEARCH_SEX");
        int fromAge = AppUtils.getPrefInt(context, "PREFS", "SEARCH_AGE1");
        int toAge = AppUtils.getPrefInt(context, "PREFS", "SEARCH_AGE2");
        int areaFilter = AppUtils.getPrefInt(context, "PREFS", "SEARCH_AREA");
        int fromHeight = AppUtils.getPrefInt(context, "PREFS", "SEARCH_HEIGHT1");
        int toHeight = AppUtils.getPrefInt(context, "PREFS", "SEARCH_HEIGHT2");
        int param1 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM1");
        int param2 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM2");
        int param3 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM3");
        int param4 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM4");
        int attach = AppUtils.getPrefInt(context, "PREFS", "SEARCH_ATTACHMENT");
        // For example, a stored 1 sends 0, a stored 2 becomes 4 here and then sends 3, and a
        // stored 3 sends 2.
        if (attach == 2) attach = 4;
        int order = AppUtils.getPrefInt(context, "PREFS", "SEARCH_ORDER");
        // A stored 0 leaves a filter unset; list selections are sent zero-based.
        apiService.searchUsers(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), selectedPoint, order, sexFilter > 0 ? String.valueOf(sexFilter - 1) : null, fromAge > 0 ? String.valueOf(fromAge) : null, toAge > 0 ? String.valueOf(toAge) : null, areaFilter > 0 ? String.valueOf(areaFilter - 1) : null, fromHeight > 0 ? String.valueOf(fromHeight) : null, toHeight > 0 ? String.valueOf(toHeight) : null, param1 > 0 ? String.valueOf(param1 - 1) : null, param2 > 0 ? String.valueOf(param2 - 1) : null, param3 > 0 ? String.valueOf(param3 - 1) : null, param4 > 0 ? String.valueOf(param4 - 1) : null, null, attach > 0 ? String.valueOf(attach - 1) : null, null, AppUtils.getPrefString(context, "PREFS", "LATITUDE"), AppUtils.getPrefString(context, "PREFS", "LONGITUDE"), null, null).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> userData = AppUtils.parseTable(response.body());
                    // The GERROR check must come before the generic FAILED branch, which would
                    // otherwise catch it.
                    if (userData.size() > 0 && userData.get(0).get(0).equals("FAILED") && userData.get(0).get(2).equals("GERROR")) {
                        ((MainActivity) getActivity()).showPointErrorDialog(false);
                        return;
                    } else if (userData.size() > 0 && userData.get(0).get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, userData.get(0).get(1), R.string.dialog_ok);
                    } else {
                        // Clearing the flag limits the settings point to this one successful
                        // search.
                        hasSearchPoint = false;
                        // Highlights are regenerated before bindResults redraws, so the new cards
                        // already see them.
                        generateHighlightPositions();
                        bindResults(userData);
                        return;
                    }
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }
    /**
     * With this fragment as lifecycle owner, results from the settings screen reach
     * onSettingResult only while this fragment is at least started.
     */
    private void registerResultListener() {
        getParentFragmentManager().setFragmentResultListener("KEY_SETTING", this, this::onSettingResult);
    }
    /**
     * Replaces this fragment in R.id.container with the settings screen and passes KEY_SETTING so
     * that its result reaches onSettingResult. The back-stack entry lets the back button return
     * here.
     */
    public void openSettings() {
        getParentFragmentManager().beginTransaction().replace(R.id.container, SearchSettingFragment.newInstance("KEY_SETTING")).addToBackStack(FRAGMENT_TAG).commit();
    }
    /**
     * Turns all three order icons off, then lights the one matching SEARCH_ORDER: 0 for distance,
     * 1 for login, 2 for date. Any other value leaves all three off.
     */
    private void updateOrderTabs() {
        binding.iconSecond.setImageResource(R.drawable.tab_distance);
        binding.iconThird.setImageResource(R.drawable.tab_login);
        binding.iconFourth.setImageResource(R.drawable.tab_date);
        switch (AppUtils.getPrefInt(context, "PREFS", "SEARCH_ORDER")) {
            case 0:
                binding.iconSecond.setImageResource(R.drawable.tab_distance_on);
                break;
            case 1:
                binding.iconThird.setImageResource(R.drawable.tab_login_on);
                break;
            case 2:
                binding.iconFourth.setImageResource(R.drawable.tab_date_on);
                break;
        }
    }
    /**
     * Each orderBy method writes the preference, refreshes the tabs and searches only when the
     * order actually changes, so tapping the active tab sends no request.
     */
    public void orderByDistance() {
        if (AppUtils.getPrefInt(context, "PREFS", "SEARCH_ORDER") != 0) {
            AppUtils.putPrefInt(context, "PREFS", "SEARCH_ORDER", 0);
            updateOrderTabs();
            search();
        }
    }
    public void orderByLogin() {
        if (AppUtils.getPrefInt(context, "PREFS", "SEARCH_ORDER") != 1) {
            AppUtils.putPrefInt(context, "PREFS", "SEARCH_ORDER", 1);
            updateOrderTabs();
            search();
        }
    }
    public void orderByDate() {
        if (AppUtils.getPrefInt(context, "PREFS", "SEARCH_ORDER") != 2) {
            AppUtils.putPrefInt(context, "PREFS", "SEARCH_ORDER", 2);
            updateOrderTabs();
            search();
        }
    }
    /**
     * Chooses the request from the local likedIds, so the request sent matches the icon the card
     * shows.
     */
    void onLikeClicked(int userId) {
        if (likedIds.contains(userId)) {
            unlikeUser(userId);
        } else {
            likeUser(userId);
        }
    }
    /**
     * Data binding is set up before the attach check, so a detached call still returns a view.
     * When REGIST_CD is 1, which SecessionFragment stores after leaving, this screen is replaced
     * by MyPageFragment and the list is not set up. Otherwise a new adapter is built each time,
     * and likes and results are fetched only when searchResults is empty, so a view recreated from
     * the back stack reuses the held results.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_search_list, null, false);
        binding.setPage(this);
        binding.setActivity((MainActivity) getActivity());
        if (getActivity() == null) return binding.getRoot();
        registerResultListener();
        ((MainActivity) getActivity()).setTabIndicator(1);
        apiService = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();
        if (AppUtils.getPrefInt(context, "PREFS", "REGIST_CD") == 1) {
            getParentFragmentManager().beginTransaction().replace(R.id.container, MyPageFragment.newInstance()).commit();
        } else {
            // Two cards per row.
            binding.recyclerList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            adapter = new SearchAdapter();
            binding.recyclerList.setAdapter(adapter);
            if (searchResults.size() == 0) {
                loadLikes();
            }
            updateOrderTabs();
        }
        return binding.getRoot();
    }
    static SearchListFragment newInstance() {
        return new SearchListFragment();
    }
}
