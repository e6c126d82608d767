/*
 * Shows the user's point balance and a vertical list of product banners, and starts a purchase
 * when a banner is tapped. onCreateView sets up the binding, API service and adapter, then calls
 * loadPoints, loadProducts and the activity's restorePurchases in that order. loadProducts refills
 * the activity-owned productList from a parsed server table, refreshes the adapter and asks the
 * activity to query product details. The adapter reads that same list for its row count, banner
 * URLs and the product id passed to startPurchase. Both network callbacks check getActivity()
 * first, because a reply may arrive after the fragment has detached.
 */
package site.obteno.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import app.binding.BaseBannerBinding;
import app.binding.PointListBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import model.ProductItem;

/**
 * Fragment listing the purchasable items and the point balance.
 *
 */
public class BillingFragment extends Fragment {
    /**
     * Tag for this fragment's debug log entries.
     */
    static final String TAG = "y0";

    /**
     * Set in onCreateView; the loadPoints reply writes the balance text through it.
     */
    private PointListBinding binding;

    /**
     * Null until onCreateView passes its activity check; loadPoints and loadProducts dereference
     * it, so they must run after that point.
     */
    private ApiService repository;
    /**
     * Application context used to read the stored one-time key; set together with repository.
     */
    private Context appContext;
    /**
     * Holds no data of its own and reads MainActivity.productList on every call.
     */
    private BillingAdapter adapter;

    static BillingFragment newInstance() {
        return new BillingFragment();
    }

    /**
     * Requests the product table with the stored one-time key. In each row, column 0 becomes
     * productId and column 1 becomes imageUrl.
     */
    void loadProducts() {
        repository.getProductIds(AppUtils.getPrefString(appContext,
                "PREFS",
                "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Logs the throwable and, if the fragment is still attached, lets the activity
                // show its error dialog.
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Closes the progress dialog that loadPoints opened; whichever reply arrives first
                // closes it. This runs before the activity check, so the dialog closes even after
                // detachment.
                AppUtils.dismissProgress();
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    // Each inner list is one row, and each row must have at least two columns.
                    ArrayList<ArrayList<String>> infoList =
                            AppUtils.parseTable(response.body());

                    ((MainActivity) getActivity()).productList.clear();

                    // The list was cleared just above, so a repeated call replaces the entries
                    // rather than adding to them; for example, a two-row table always leaves
                    // exactly two products.
                    for (List<String> item : infoList) {
                        ProductItem product = new ProductItem();

                        product.productId = item.get(0);
                        product.imageUrl = item.get(1);
                        ((MainActivity) getActivity()).productList.add(product);
                    }
                    // The adapter reads productList directly, so it must be told the whole list
                    // changed; the activity then queries store details for the new ids.
                    adapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).queryProductDetails();
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Opens a progress dialog, then requests the logged-in user's data with the one-time key. The
     * reply is a tab-separated record whose first field is a status word.
     */
    void loadPoints() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        repository.getLoginUserData(
                AppUtils.getPrefString(appContext,
                        "PREFS",
                        "ONETIME_KEY"),
                1).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed before the activity check, so it closes even
                // after detachment.
                AppUtils.dismissProgress();
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    // Field 0 is the status word and later fields carry the payload.
                    ArrayList<String> infoList = AppUtils.splitTabs(response.body());

                    // FAILED with at least two fields shows the server's second field as the error
                    // text and returns, so the generic error dialog below is not shown as well.
                    if (infoList.size() > 1
                            && infoList.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(),
                                R.string.dialog_error,
                                infoList.get(1),
                                R.string.dialog_ok);
                        return;
                    }

                    if (infoList.size() > 1
                            && infoList.get(0).equals("SUCCESS")) {

                        // On SUCCESS, field 17 is formatted into the title as the point value.
                        binding.titleText.setText(
                                getString(R.string.text_my_point_value, infoList.get(17)));

                        // Returning here skips the shared error dialog below. Every other case
                        // reaches that dialog: an unsuccessful HTTP reply, fewer than two fields,
                        // or an unknown status word.
                        return;
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Inflate billing layout and hook adapter with data
     *
     * @param inflater layout inflater
     * @param container layout container
     * @param savedInstanceState saved instance state
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugTagged(TAG, "onCreateView");

        // Inflated with a null parent and no attachment; the fragment manager attaches the
        // returned root view.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_billing, null, false);

        // Exposes this fragment and the activity to the layout's binding expressions.
        binding.setPage(this);
        binding.setActivity((MainActivity) getActivity());

        // With no activity there is no API service or context, so the bare view is returned and
        // nothing is loaded.
        if (getActivity() == null) { return binding.getRoot(); }
        ((MainActivity) getActivity()).setTabIndicator(5);

        repository = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        binding.recyclerList.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));

        // The adapter must be attached before loadProducts, whose reply calls notifyDataSetChanged
        // on it.
        adapter = new BillingAdapter();
        binding.recyclerList.setAdapter(adapter);

        // Content changes do not change the RecyclerView's own size, so it can skip measuring
        // itself again.
        binding.recyclerList.setHasFixedSize(true);

        // Both requests run at the same time; loadPoints opens the progress dialog first, and
        // either reply may dismiss it.
        loadPoints();
        loadProducts();
        ((MainActivity) getActivity()).restorePurchases();

        return binding.getRoot();
    }

    /**
     * Adapter over MainActivity.productList. It keeps no copy, so the count and positions always
     * follow the activity's current list.
     */
    private class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.BillingViewHolder> {

        /**
         * Passes the product id at the tapped position to the activity's purchase flow.
         */
        private void onItemClick(int position, View v) {

            ((MainActivity) getActivity()).startPurchase(
                    ((MainActivity) getActivity()).productList.get(position).productId
            );
        }

        /**
         * Returns the number of products in the list.
         *
         */
        @Override
        public int getItemCount() {
            // Returns zero while detached, so no rows are created when there is no list to read.
            if (getActivity() == null) { return 0; }
            return ((MainActivity) getActivity()).productList.size();
        }

        /**
         * Creates the view holder for a billing item.
         *
         */
        @Override
        public BillingViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
            // Inflated against the RecyclerView for layout params, but not attached, because the
            // RecyclerView adds the view itself.
            View view =
                    BillingFragment.this.getLayoutInflater().inflate(R.layout.view_billing, viewGroup, false);
            return new BillingViewHolder(view);
        }

        /**
         * Draws the view at a given index, and creates associations for event listeners.
         *
         */
        @Override
        public void onBindViewHolder(BillingViewHolder holder, int position) {

            // Holders without a binding, or a fragment without an activity, leave the row unbound.
            if (holder.binding == null) { return; }
            if (getActivity() == null) { return; }

            // Glide loads the banner at its original pixel size instead of scaling it to the view.
            Glide
                    .with(holder.binding.bannerImage.getContext())
                    .load(((MainActivity) getActivity()).productList.get(position).imageUrl)
                    .override(Target.SIZE_ORIGINAL).into(holder.binding.bannerImage);

            // The listener keeps the position it was bound with and uses it when the banner is
            // tapped.
            holder.binding.bannerImage.setOnClickListener(v -> onItemClick(position, v));
        }

        /**
         * View holder
         *
         */
        class BillingViewHolder extends RecyclerView.ViewHolder {
            private final BaseBannerBinding binding;

            BillingViewHolder(View view) {
                super(view);
                // Gets or creates the data binding for the already inflated row view.
                binding = DataBindingUtil.bind(view);
            }
        }
    }
}
