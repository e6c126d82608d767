/*
 * Shows a settings screen made of two lists with four fixed rows each. The upper list has two
 * on/off toggles, for location disclosure and fixed location, plus rows that open the mail
 * registration and succeed screens through MainActivity. The lower list opens documents 0 to 2 and
 * the account deletion screen. openLocation and lockLocation are loaded from preferences in
 * onCreateView and drive the toggle images. A press sends the flipped value to the server, and
 * only after a "SUCCESS" reply does the field flip, get saved back to preferences and the list
 * rebind. On any failure the shown state stays as it was.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ExpandableItemBinding;
import app.binding.ThreeIconListBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * 設定
 */
public class SettingFragment extends Fragment {
    /**
     * Tag for the onCreateView debug log.
     */
    public static final String LOG_TAG = SettingFragment.class.getSimpleName();

    /**
     * Application context set in onCreateView; it is used for preference reads and writes and for
     * the one-time key.
     */
    private Context context;

    private ApiService apiService;

    /**
     * Kept as a field so the toggle callbacks can rebind the rows after a change; the lower list's
     * adapter is only a local.
     */
    private OptionAdapter optionAdapter;

    /**
     * 1 is drawn as on and any other value as off. Each field changes only after the server
     * confirms and is then written to preferences under the same key it was read from.
     */
    private int openLocation;
    private int lockLocation;

    /**
     * 固定地域設定
     */
    private void toggleLockLocation() {
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        // The value sent is the inverse of the current state, e.g. 1 sends 0. The remaining three
        // arguments are passed as constants.
        final Call<String> call = apiService.updateSettings(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                (lockLocation == 1 ? 0 : 1), 0, 1, 1);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull final Call<String> call, @NonNull Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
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
                    final ArrayList<String> result = AppUtils.splitTabs(data);
                    // The field is flipped here and not before the call, so a failed request
                    // leaves the toggle showing the old state.
                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        lockLocation = (lockLocation == 1 ? 0 : 1);
                        // Saving the value means the next onCreateView shows the same state.
                        AppUtils.putPrefInt(context, "PREFS", "LOCK_LOCATION", lockLocation);
                        // Rebinds all rows so the toggle image follows the new value.
                        optionAdapter.notifyDataSetChanged();
                        return;
                    } else if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * 位置情報公開設定（サーバ更新）
     */
    private void toggleOpenLocation() {
        // Same flow as toggleLockLocation, but for the location disclosure flag and its own
        // endpoint.
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        final Call<String> call = apiService.updateOpenLocation(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                (openLocation == 1 ? 0 : 1));
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull final Call<String> call, @NonNull Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) { return; }
                ((MainActivity)getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) { return; }
                if (response.isSuccessful()) {
                    final String data = response.body();
                    final ArrayList<String> result = AppUtils.splitTabs(data);
                    if (result.size() > 0 && result.get(0).equals("SUCCESS")) {
                        // Flipped only after the server reports "SUCCESS".
                        openLocation = (openLocation == 1 ? 0 : 1);
                        // Saved under "OPEN_LOCATION", the key onCreateView reads.
                        AppUtils.putPrefInt(context, "PREFS", "OPEN_LOCATION", openLocation);
                        optionAdapter.notifyDataSetChanged();
                        return;
                    } else if (result.size() > 1 && result.get(0).equals("FAILED")) {
                        // The server's message from the second cell is shown; any other reply
                        // falls through to the generic error dialog.
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, result.get(1), R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * インスタンス生成
     */
    static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.debugTagged(LOG_TAG, "onCreateView");

        // Inflated with no parent and not attached; the fragment manager attaches the returned
        // root.
        final ThreeIconListBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting, null, false);
        binding.setPresenter(this);
        binding.setActivity((MainActivity)getActivity());

        // Without an activity the bare view is returned and the preferences are never read.
        if (getActivity() == null) {
            return binding.getRoot();
        }
        apiService = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();

        // 設定読込
        openLocation = AppUtils.getPrefInt(context, "PREFS", "OPEN_LOCATION");
        // Both flags are read before the adapters are attached, because binding the rows reads
        // them.
        lockLocation = AppUtils.getPrefInt(context, "PREFS", "LOCK_LOCATION");

        binding.recyclerViewA.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        optionAdapter = new OptionAdapter();
        binding.recyclerViewA.setAdapter(optionAdapter);
        // Neither list changes size (always four rows), so fixed size is set.
        binding.recyclerViewA.setHasFixedSize(true);

        binding.recyclerViewB.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        SettingAdapter settingAdapter = new SettingAdapter();
        binding.recyclerViewB.setAdapter(settingAdapter);
        binding.recyclerViewB.setHasFixedSize(true);

        return binding.getRoot();
    }

    /**
     * 設定一覧リスト表示・クリック処理
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

        /**
         * ViewHolder
         */
        class OptionViewHolder extends RecyclerView.ViewHolder {
            private final ExpandableItemBinding binding;

            OptionViewHolder(final View itemView) {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
            }
        }

        @Override
        public void onBindViewHolder(final @NonNull OptionViewHolder holder, final int position) {
            // Rows whose binding is null are left unbound.
            if (holder.binding == null) {
                return; }
            if (getActivity() == null) { return; }

            // Every holder is first reset to arrow shown, toggle hidden and divider shown because
            // holders are recycled; each case then changes only what differs. For example, a
            // holder reused from row 0 for row 2 gets its arrow back.
            holder.binding.arrow.setVisibility(View.VISIBLE);
            holder.binding.toggle.setVisibility(View.GONE);
            holder.binding.divider.setVisibility(View.VISIBLE);

            switch (position) {
                case 0:
                    holder.binding.title.setText(getString(R.string.text_open_location));
                    holder.binding.toggle.setVisibility(View.VISIBLE);
                    holder.binding.arrow.setVisibility(View.GONE);
                    // Only the value 1 shows the on image; any other value shows off.
                    if (openLocation == 1) {
                        holder.binding.toggle.setImageResource(R.drawable.btn_set_on);
                    } else {
                        holder.binding.toggle.setImageResource(R.drawable.btn_set_off);
                    }
                    // On toggle rows the listener is on the toggle image, not the row container,
                    // so only the switch reacts to taps.
                    holder.binding.toggle.setOnClickListener(this::onOpenLocationClick);
                    break;
                case 1:
                    holder.binding.title.setText(getString(R.string.text_fixed_location));
                    holder.binding.toggle.setVisibility(View.VISIBLE);
                    holder.binding.arrow.setVisibility(View.GONE);
                    if (lockLocation == 1) {
                        holder.binding.toggle.setImageResource(R.drawable.btn_set_on);
                    } else {
                        holder.binding.toggle.setImageResource(R.drawable.btn_set_off);
                    }
                    holder.binding.toggle.setOnClickListener(this::onFixedLocationClick);
                    break;
                case 2:
                    holder.binding.title.setText(getString(R.string.text_register_mail_address));
                    holder.binding.container.setOnClickListener(this::onRegisterMailClick);
                    break;
                case 3:
                    holder.binding.title.setText(getString(R.string.text_succeed));
                    // The last row hides its divider with INVISIBLE, which keeps the row's height
                    // unchanged.
                    holder.binding.divider.setVisibility(View.INVISIBLE);
                    holder.binding.container.setOnClickListener(this::onSucceedClick);
                    break;
                default:
                    break;
            }
        }

        /**
         * Opens the mail registration screen through the hosting MainActivity.
         */
        private void onRegisterMailClick(final View view) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.showRegisterMail();

        }

        /**
         * Bound to row 1's toggle; the image changes only after the server replies.
         */
        private void onFixedLocationClick(final View view) {
            toggleLockLocation();
        }

        private void onOpenLocationClick(final View view) {
            toggleOpenLocation();
        }

        private void onSucceedClick(final View view) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.showSucceed();
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
            // ルートレイアウトに追加しない
            final View root = getLayoutInflater().inflate(R.layout.view_setting, parent, false);
            return new OptionViewHolder(root);
        }

        @Override
        public int getItemCount() {
            // Fixed at four, matching cases 0 to 3 in onBindViewHolder; the default case is never
            // reached.
            return 4;
        }
    }

    /**
     * 設定一覧リスト表示・クリック処理
     */
    private class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {
        /**
         * ViewHolder
         */
        class SettingViewHolder extends RecyclerView.ViewHolder {
            /**
             * Same binding type and layout as the upper list, so the rows look alike.
             */
            private final ExpandableItemBinding binding;

            SettingViewHolder(final View itemView) {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
            }
        }

        @Override
        public void onBindViewHolder(final @NonNull SettingViewHolder holder, final int position) {
            if (holder.binding == null) {
                return; }
            if (getActivity() == null) { return; }

            // Same reset as the upper list, so recycled holders start from arrow shown, toggle
            // hidden and divider shown.
            holder.binding.arrow.setVisibility(View.VISIBLE);
            holder.binding.toggle.setVisibility(View.GONE);
            holder.binding.divider.setVisibility(View.VISIBLE);

            switch (position) {
                case 0:
                    holder.binding.title.setText(getString(R.string.text_terms_of_service));
                    // The terms of service row uses this adapter's onOpenLocationClick, which
                    // opens document 0; it is separate from the upper list's toggle handler.
                    holder.binding.container.setOnClickListener(this::onOpenLocationClick);
                    break;
                case 1:
                    holder.binding.title.setText(getString(R.string.text_privacy_policy));
                    holder.binding.container.setOnClickListener(this::onPrivacyClick);
                    break;
                case 2:
                    holder.binding.title.setText(getString(R.string.text_trade_law));
                    holder.binding.container.setOnClickListener(this::onTradeLawClick);
                    break;
                case 3:
                    holder.binding.title.setText(getString(R.string.text_delete_account));
                    // Last row, so its divider is hidden while its height is kept.
                    holder.binding.divider.setVisibility(View.INVISIBLE);
                    holder.binding.container.setOnClickListener(this::onDeleteAccountClick);
                    break;
                default:
                    break;
            }
        }

        /**
         * Shows document index 0, the one the terms of service row is labelled with.
         */
        private void onOpenLocationClick(View view) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.showDocument(0);
        }

        /**
         * Shows document index 1, used by the privacy policy row.
         */
        private void onPrivacyClick(View view) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.showDocument(1);
        }

        /**
         * Shows document index 2, used by the trade law row.
         */
        private void onTradeLawClick(View view) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.showDocument(2);
        }

        /**
         * Opens the account deletion screen through the hosting MainActivity.
         */
        private void onDeleteAccountClick(View view) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.showDeleteAccount();
        }

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(final @NonNull ViewGroup parent, final int viewType) {
            // ルートレイアウトに追加しない
            final View root = getLayoutInflater().inflate(R.layout.view_setting, parent, false);
            return new SettingViewHolder(root);
        }

        @Override
        public int getItemCount() {
            // Four fixed rows, matching cases 0 to 3 above.
            return 4;
        }
    }
}
