/*
 * Shows an editable list of search filters, one row per key in ApiConfig.searchKeys, and saves
 * them to preferences. onCreateView loads every filter from the "PREFS" store into the int fields,
 * attaches the adapter and starts loadSearchPoint. Tapping a row calls showEditDialog, whose OK
 * handlers copy the dialog's value into the matching field and call notifyDataSetChanged so the
 * row label is redrawn from that field. saveSettings writes the fields back under the same keys,
 * pops this fragment and posts searchPoint as a fragment result under the request key given to
 * newInstance.
 */
package site.obteno.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.CardListBaseBinding;
import app.binding.ItemTitleDividerBinding;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class SearchSettingFragment extends Fragment {
    private ApiService searchApi;
    private Context context;
    private SearchSettingAdapter adapter;
    /**
     * Filter values shared by the dialogs, the adapter and the preference code; sex, area,
     * attachment and param1 to param4 are indices into their string arrays, while the age and
     * height bounds use 0 for no bound.
     */
    private int sex;
    private int minAge;
    private int maxAge;
    private int area;
    private int minHeight;
    private int maxHeight;
    private int param1;
    private int param2;
    private int param3;
    private int param4;
    private int attachment;
    /**
     * Filled by loadSearchPoint from the server reply and handed back in saveSettings; it stays 0
     * if the request fails or has not returned yet.
     */
    private int searchPoint = 0;
    // Choice picked in an open single-choice dialog, applied only on OK
    private int selectedChoice = 0;

    /**
     * Every confirm handler follows this shape: it copies selectedChoice into its own field and
     * refreshes the list. The which argument of the OK button is not used; the choice handlers are
     * what record the row picked.
     */
    private void onSexConfirm(DialogInterface dialog, int which) {
        sex = selectedChoice;
        adapter.notifyDataSetChanged();
    }

    /**
     * Every choice handler only records the tapped row; the field changes only on OK, so Cancel
     * leaves it as it was.
     */
    private void onParam2Choice(DialogInterface dialog, int which) {
        selectedChoice = which;
    }

    private void onParam2Confirm(DialogInterface dialog, int which) {
        param2 = selectedChoice;
        adapter.notifyDataSetChanged();
    }

    private void onParam3Choice(DialogInterface dialog, int which) {
        selectedChoice = which;
    }

    private void onParam3Confirm(DialogInterface dialog, int which) {
        param3 = selectedChoice;
        adapter.notifyDataSetChanged();
    }

    private void onParam4Choice(DialogInterface dialog, int which) {
        selectedChoice = which;
    }

    private void onParam4Confirm(DialogInterface dialog, int which) {
        param4 = selectedChoice;
        adapter.notifyDataSetChanged();
    }

    private void onAttachmentChoice(DialogInterface dialog, int which) {
        selectedChoice = which;
    }

    private void onAttachmentConfirm(DialogInterface dialog, int which) {
        attachment = selectedChoice;
        adapter.notifyDataSetChanged();
    }

    /**
     * Any checked button other than ageSelect0 enables both bound fields, so only the "none"
     * option greys them out; the layout is passed in because the group alone cannot reach its
     * sibling fields.
     */
    private static void onAgeSelectionChanged(View layout, RadioGroup group, int checkedId) {
        final boolean enabled = checkedId != R.id.ageSelect0;
        layout.findViewById(R.id.age1).setEnabled(enabled);
        layout.findViewById(R.id.age2).setEnabled(enabled);
    }

    /**
     * Only the ageSelect1 option reads the text. Text that StringUtils.isNumeric rejects, such as
     * "-5" or "1.5", becomes 0, meaning no bound on that side. Example: "20" and "abc" give minAge
     * 20 and maxAge 0, which the row shows with text_select_age_left.
     */
    private void onAgeConfirm(EditText age1, EditText age2, RadioGroup group, DialogInterface dialog, int which) {
        final String text1 = age1.getText().toString();
        final String text2 = age2.getText().toString();
        if (group.getCheckedRadioButtonId() == R.id.ageSelect1) {
            minAge = StringUtils.isNumeric(text1) ? Integer.parseInt(text1) : 0;
            maxAge = StringUtils.isNumeric(text2) ? Integer.parseInt(text2) : 0;
        } else {
            minAge = 0;
            maxAge = 0;
        }
        adapter.notifyDataSetChanged();
    }

    private void onAreaChoice(DialogInterface dialog, int which) {
        selectedChoice = which;
    }

    private void onAreaConfirm(DialogInterface dialog, int which) {
        area = selectedChoice;
        adapter.notifyDataSetChanged();
    }

    /**
     * Same rule as the age handler: only heightSelect0 disables the two height fields.
     */
    private static void onHeightSelectionChanged(View layout, RadioGroup group, int checkedId) {
        final boolean enabled = checkedId != R.id.heightSelect0;
        layout.findViewById(R.id.height1).setEnabled(enabled);
        layout.findViewById(R.id.height2).setEnabled(enabled);
    }

    /**
     * Parses the same way as onAgeConfirm; any other button, or non-numeric text, leaves a bound
     * at 0.
     */
    private void onHeightConfirm(EditText height1, EditText height2, RadioGroup group, DialogInterface dialog, int which) {
        final String text1 = height1.getText().toString();
        final String text2 = height2.getText().toString();
        if (group.getCheckedRadioButtonId() == R.id.heightSelect1) {
            minHeight = StringUtils.isNumeric(text1) ? Integer.parseInt(text1) : 0;
            maxHeight = StringUtils.isNumeric(text2) ? Integer.parseInt(text2) : 0;
        } else {
            minHeight = 0;
            maxHeight = 0;
        }
        adapter.notifyDataSetChanged();
    }

    private void onParam1Choice(DialogInterface dialog, int which) {
        selectedChoice = which;
    }

    private void onParam1Confirm(DialogInterface dialog, int which) {
        param1 = selectedChoice;
        adapter.notifyDataSetChanged();
    }

    private void onSexChoice(DialogInterface dialog, int which) {
        selectedChoice = which;
    }

    /**
     * The key is kept in the arguments so saveSettings can post its result under it; an empty key
     * means no result is posted.
     */
    static SearchSettingFragment newInstance(String key) {
        final SearchSettingFragment fragment = new SearchSettingFragment();
        final Bundle args = new Bundle();
        args.putString("ARG_REQUEST_KEY", key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The position indexes ApiConfig.searchKeys just as the adapter does, so the dialog always
     * matches the tapped row. A key with no case leaves alert null and no dialog opens.
     */
    private void showEditDialog(final int position) {
        // Building the dialogs needs the host activity, so a detached fragment opens nothing.
        if (getActivity() == null) return;

        final String key = ApiConfig.searchKeys[position];
        AlertDialog.Builder alert = null;
        switch (key) {
            case "sex":
                // Seeding selectedChoice from the field makes the stored value the preselected
                // row, and pressing OK without tapping keeps it unchanged.
                selectedChoice = sex;
                alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_sex))
                        .setSingleChoiceItems(R.array.searchSex, selectedChoice, (dialog, which) -> onSexChoice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onSexConfirm(dialog, which));
                break;
            case "age":
                // The layout is inflated anew on each opening, so the fields and radio state are
                // rebuilt from the current bounds every time.
                final View ageLayout = getLayoutInflater()
                        .inflate(R.layout.dialog_age, getActivity().findViewById(R.id.dialogAge));
                final EditText age1 = ageLayout.findViewById(R.id.age1);
                final EditText age2 = ageLayout.findViewById(R.id.age2);
                final RadioGroup radioGroup = ageLayout.findViewById(R.id.radioGroup);

                // If either bound is set, the custom option is checked and both fields are
                // prefilled; a single bound such as 20/0 shows "0" in the other field, which
                // confirms back to 0. When both bounds are 0, the "none" option is checked and the
                // fields are disabled.
                if (minAge != 0 || maxAge != 0) {
                    radioGroup.check(R.id.ageSelect1);
                    age1.setEnabled(true);
                    age2.setEnabled(true);
                    age1.setText(String.valueOf(minAge));
                    age2.setText(String.valueOf(maxAge));
                } else {
                    radioGroup.check(R.id.ageSelect0);
                    age1.setEnabled(false);
                    age2.setEnabled(false);
                }
                // The listener is attached after the initial check() call, so it does not fire
                // during setup; that is why the enabled state above is set by hand.
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> onAgeSelectionChanged(ageLayout, group, checkedId));
                alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_age))
                        .setView(ageLayout)
                        .setPositiveButton(getString(R.string.dialog_ok),
                                (dialog, which) -> onAgeConfirm(age1, age2, radioGroup, dialog, which));
                break;
            case "height":
                final View heightLayout = getLayoutInflater()
                        .inflate(R.layout.dialog_height, getActivity().findViewById(R.id.dialogHeight));
                final EditText height1 = heightLayout.findViewById(R.id.height1);
                final EditText height2 = heightLayout.findViewById(R.id.height2);
                final RadioGroup heightRadio = heightLayout.findViewById(R.id.radioGroup);

                // Prefills the height dialog with the same rules as the age case.
                if (minHeight != 0 || maxHeight != 0) {
                    heightRadio.check(R.id.heightSelect1);
                    height1.setEnabled(true);
                    height2.setEnabled(true);
                    height1.setText(String.valueOf(minHeight));
                    height2.setText(String.valueOf(maxHeight));
                } else {
                    heightRadio.check(R.id.heightSelect0);
                    height1.setEnabled(false);
                    height2.setEnabled(false);
                }
                heightRadio.setOnCheckedChangeListener((group, checkedId) -> onHeightSelectionChanged(heightLayout, group, checkedId));
                alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_height))
                        .setView(heightLayout)
                        .setPositiveButton(getString(R.string.dialog_ok),
                                (dialog, which) -> onHeightConfirm(height1, height2, heightRadio, dialog, which));
                break;
            case "area":
                selectedChoice = area;
                alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_search_area))
                        .setSingleChoiceItems(R.array.searchArea, selectedChoice, (dialog, which) -> onAreaChoice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onAreaConfirm(dialog, which));
                break;
            case "attachment":
                selectedChoice = attachment;
                alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_search_attachment))
                        .setSingleChoiceItems(R.array.searchImage, selectedChoice, (dialog, which) -> onAttachmentChoice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onAttachmentConfirm(dialog, which));
                break;
            case "param1":
                selectedChoice = param1;
                alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param1))
                        .setSingleChoiceItems(R.array.searchProfileParams1, selectedChoice, (dialog, which) -> onParam1Choice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onParam1Confirm(dialog, which));
                break;
            case "param2":
                selectedChoice = param2;
                alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param2))
                        .setSingleChoiceItems(R.array.searchProfileParams2, selectedChoice, (dialog, which) -> onParam2Choice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onParam2Confirm(dialog, which));
                break;
            case "param3":
                selectedChoice = param3;
                alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param3))
                        .setSingleChoiceItems(R.array.searchProfileParams3, selectedChoice, (dialog, which) -> onParam3Choice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onParam3Confirm(dialog, which));
                break;
            case "param4":
                selectedChoice = param4;
                alert = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param4))
                        .setSingleChoiceItems(R.array.searchProfileParams4, selectedChoice, (dialog, which) -> onParam4Choice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onParam4Confirm(dialog, which));
                break;
        }

        // All dialogs get a Cancel button with no listener, which only dismisses.
        // setCancelable(false) blocks back-press and outside taps, so OK or Cancel are the only
        // ways to close.
        if (alert != null) {
            alert.setNegativeButton(getString(R.string.dialog_cancel), null)
                    .show();
        }
    }

    /**
     * Reads the outer fragment's fields directly, so a notifyDataSetChanged after any confirm is
     * enough to redraw every label.
     */
    public class SearchSettingAdapter extends RecyclerView.Adapter<SearchSettingAdapter.SettingViewHolder> {
        SearchSettingAdapter() {
        }

        @Override
        public int getItemCount() {
            // The row count is fixed to the key array, so positions map one-to-one to keys.
            return ApiConfig.searchKeys.length;
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, final int position) {
            // Rows with no binding are left blank and get no click listener.
            if (holder.binding == null) return;
            // Holders are recycled, and the attachment row hides its divider, so every bind resets
            // it to visible first.
            holder.binding.divider.setVisibility(View.VISIBLE);

            final String key = ApiConfig.searchKeys[position];
            switch (key) {
                case "sex":
                    holder.binding.content.setText(R.string.text_sex);
                    // The field is the index into the label array; for example, sex 1 shows the
                    // second entry of searchSex.
                    holder.binding.title.setText(getResources().getStringArray(R.array.searchSex)[sex]);
                    break;
                case "age":
                    holder.binding.content.setText(R.string.text_age);
                    // Picks the label by which bounds are positive: 20/30 uses the both format,
                    // 20/0 the left format, 0/30 the right format, and 0/0 the not-selected text.
                    if (minAge > 0 && maxAge > 0) {
                        holder.binding.title.setText(
                                getString(R.string.text_select_age_both, minAge, maxAge));
                    } else if (minAge > 0) {
                        holder.binding.title.setText(
                                getString(R.string.text_select_age_left, minAge));
                    } else if (maxAge > 0) {
                        holder.binding.title.setText(
                                getString(R.string.text_select_age_right, maxAge));
                    } else {
                        holder.binding.title.setText(R.string.text_non_select);
                    }
                    break;
                case "height":
                    holder.binding.content.setText(R.string.text_height);
                    // Chooses the height label with the same four cases as age.
                    if (minHeight > 0 && maxHeight > 0) {
                        holder.binding.title.setText(
                                getString(R.string.text_select_height_both, minHeight, maxHeight));
                    } else if (minHeight > 0) {
                        holder.binding.title.setText(
                                getString(R.string.text_select_height_left, minHeight));
                    } else if (maxHeight > 0) {
                        holder.binding.title.setText(
                                getString(R.string.text_select_height_right, maxHeight));
                    } else {
                        holder.binding.title.setText(R.string.text_non_select);
                    }
                    break;
                case "area":
                    holder.binding.content.setText(R.string.text_search_area);
                    holder.binding.title.setText(getResources().getStringArray(R.array.searchArea)[area]);
                    break;
                case "attachment":
                    holder.binding.content.setText(R.string.text_search_attachment);
                    holder.binding.title.setText(getResources().getStringArray(R.array.searchImage)[attachment]);
                    // Only this row hides its divider.
                    holder.binding.divider.setVisibility(View.GONE);
                    break;
                case "param1":
                    holder.binding.content.setText(R.string.text_profile_param1);
                    holder.binding.title.setText(getResources().getStringArray(R.array.searchProfileParams1)[param1]);
                    break;
                case "param2":
                    holder.binding.content.setText(R.string.text_profile_param2);
                    holder.binding.title.setText(getResources().getStringArray(R.array.searchProfileParams2)[param2]);
                    break;
                case "param3":
                    holder.binding.content.setText(R.string.text_profile_param3);
                    holder.binding.title.setText(getResources().getStringArray(R.array.searchProfileParams3)[param3]);
                    break;
                case "param4":
                    holder.binding.content.setText(R.string.text_profile_param4);
                    holder.binding.title.setText(getResources().getStringArray(R.array.searchProfileParams4)[param4]);
                    break;
            }

            // The listener keeps the position from bind time; since the item count never changes
            // and notifyDataSetChanged rebinds every row, it still points at the right key.
            holder.binding.root.setOnClickListener((v) -> onItemClicked(position, v));
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attach false gives the row the RecyclerView's layout params
            // while leaving the attaching to the RecyclerView.
            final View view = getLayoutInflater()
                    .inflate(R.layout.view_search_setting, parent, false);
            return new SettingViewHolder(view);
        }

        private void onItemClicked(int position, View v) {
            showEditDialog(position);
        }

        class SettingViewHolder extends RecyclerView.ViewHolder {

            private final ItemTitleDividerBinding binding;

            /**
             * Looks up the data binding of the inflated row view; onBindViewHolder checks it for
             * null.
             */
            SettingViewHolder(View itemView) {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
            }
        }
    }

    /**
     * Creates the list view, loads the filters and starts the point request. Without an activity
     * it returns the bare view with no adapter and no loaded state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final CardListBaseBinding binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_search_setting, null, false);
        binding.setPage(this);
        // The cast requires the host to be MainActivity.
        binding.setActivity((MainActivity) getActivity());

        if (getActivity() == null) return binding.getRoot();

        searchApi = ((AppController) getActivity().getApplication()).getApiService();
        // The application context is kept because saveSettings writes preferences through it, so
        // saveSettings needs onCreateView to have run with an activity attached.
        context = getActivity().getApplicationContext();

        // Every SEARCH_* key read here is written back with the same name in saveSettings.
        sex = AppUtils.getPrefInt(context, "PREFS", "SEARCH_SEX");
        minAge = AppUtils.getPrefInt(context, "PREFS", "SEARCH_AGE1");
        maxAge = AppUtils.getPrefInt(context, "PREFS", "SEARCH_AGE2");
        area = AppUtils.getPrefInt(context, "PREFS", "SEARCH_AREA");
        minHeight = AppUtils.getPrefInt(context, "PREFS", "SEARCH_HEIGHT1");
        maxHeight = AppUtils.getPrefInt(context, "PREFS", "SEARCH_HEIGHT2");
        param1 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM1");
        param2 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM2");
        param3 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM3");
        param4 = AppUtils.getPrefInt(context, "PREFS", "SEARCH_PARAM4");
        attachment = AppUtils.getPrefInt(context, "PREFS", "SEARCH_ATTACHMENT");
        // Out-of-range stored values fall back to the first attachment choice
        if (attachment > 2) attachment = 0;

        binding.recyclerList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter must exist before loadSearchPoint or any dialog, because every confirm
        // handler calls notifyDataSetChanged on it.
        adapter = new SearchSettingAdapter();
        binding.recyclerList.setAdapter(adapter);
        binding.recyclerList.setHasFixedSize(true);

        // Runs after the list is set up; the reply only sets searchPoint or shows a dialog and
        // never touches the rows.
        loadSearchPoint();
        return binding.getRoot();
    }

    /**
     * Writes every filter back under the keys read in onCreateView, then leaves the screen and
     * reports searchPoint to the listener for the request key.
     */
    public void saveSettings() {
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_SEX", sex);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_AGE1", minAge);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_AGE2", maxAge);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_AREA", area);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_HEIGHT1", minHeight);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_HEIGHT2", maxHeight);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_PARAM1", param1);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_PARAM2", param2);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_PARAM3", param3);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_PARAM4", param4);
        AppUtils.putPrefInt(context, "PREFS", "SEARCH_ATTACHMENT", attachment);

        // popBackStack only queues the pop, so posting the result after it still reaches the
        // listener on the same fragment manager.
        getParentFragmentManager().popBackStack();

        final Bundle result = new Bundle();
        result.putInt("RESULT_SEARCH_POINT", searchPoint);
        // A missing key falls back to "" through the default, so both missing and empty keys skip
        // the result.
        if (!TextUtils.isEmpty(requireArguments().getString("ARG_REQUEST_KEY", ""))) {
            getParentFragmentManager().setFragmentResult(
                    requireArguments().getString("ARG_REQUEST_KEY", ""), result);
        }
    }

    /**
     * Fetches the point value with the stored ONETIME_KEY and the argument 1. The body is turned
     * into a list by AppUtils.splitTabs: a first item of FAILED shows the second item as an error;
     * SUCCESS parses the second item into searchPoint, so a list such as ["SUCCESS", "30"] gives
     * 30. Any other reply, a list shorter than two items or an unsuccessful HTTP status falls
     * through to MainActivity.showErrorDialog.
     */
    private void loadSearchPoint() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));

        final String onetimeKey = AppUtils.getPrefString(
                context, "PREFS", "ONETIME_KEY");
        searchApi.getActionPointSummary(onetimeKey, 1)
                .enqueue(new Callback<String>() {

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The progress is dismissed before the activity check, so it closes even
                        // when the fragment has already been detached.
                        AppUtils.dismissProgress();
                        // A detached fragment has no activity to show dialogs in, so the reply is
                        // dropped.
                        if (getActivity() == null) return;

                        if (response.isSuccessful()) {
                            ArrayList<String> list = AppUtils.splitTabs(response.body());
                            if (list.size() > 1 && list.get(0).equals("FAILED")) {
                                AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, list.get(1), R.string.dialog_ok);
                                return;
                            } else if (list.size() > 1 && list.get(0).equals("SUCCESS")) {
                                searchPoint = Integer.parseInt(list.get(1));
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Logs the throwable and, if the fragment is still attached, shows the
                        // same error dialog as a bad reply.
                        Logger.debugTagged("onFailure", " Throwable " + t);
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }
}
