/*
 * Shows the board search filters as one row per key in ApiConfig.categoryKeys and lets the user
 * edit each one in a dialog. Tapping a row calls showSettingDialog, which opens a dialog that
 * matches the row's key. Pressing OK copies the dialog's value into a field of this fragment and
 * refreshes the adapter, which reads those same fields to draw every row. The single-choice
 * dialogs share pendingChoice, which holds an uncommitted pick until OK is pressed. onCreateView
 * must run before any dialog or category load, because it sets the adapter, context and repository
 * they use. saveSettings writes all fields to preferences, pops this fragment and, if a request
 * key was given, posts a fragment result.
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

import app.binding.BaseListItemBinding;
import app.binding.CardRecyclerBaseBinding;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.Iterator;

import model.ChatMessage;
import org.apache.commons.lang3.StringUtils;

public class BbsSettingFragment extends Fragment {
    /**
     * Position in R.array.searchSex; it preselects the dialog item and indexes the array in
     * onBindViewHolder, so it must stay within that array's bounds.
     */
    private int sexIndex;
    /**
     * Zero means no bound on that side, and both zero means the "not set" option; for example
     * ageMin 20 with ageMax 0 is shown as a lower bound only.
     */
    private int ageMin, ageMax;
    private int areaIndex;
    /**
     * categoryId is the stored server id, while categoryIndex is a position in categoryNames,
     * where 0 is the leading "not selected" entry; populateCategoryNames maps the first to the
     * second.
     */
    private int categoryId, categoryIndex = 0;
    /**
     * Follows the same zero-means-unset rule as the age bounds.
     */
    private int heightMin, heightMax;
    /**
     * Positions in the matching searchProfileParams and searchAttachment arrays, used for the
     * dialog preselection and the row text.
     */
    private int param1Index, param2Index, param3Index, param4Index, attachmentIndex;
    // Item picked in the open choice dialog, applied only when OK is pressed
    private int pendingChoice = 0;
    /**
     * Application context assigned in onCreateView and used for every preference read and write.
     */
    private Context context;
    /**
     * Stays null until populateCategoryNames runs; until then the category row shows an empty
     * string.
     */
    private String[] categoryNames;
    /**
     * Taken from the AppController application in onCreateView and used only to fetch categories.
     */
    public ApiService repository;
    /**
     * Created in onCreateView; every confirm handler and populateCategoryNames call
     * notifyDataSetChanged on it.
     */
    private SettingAdapter adapter;

    /**
     * Records the tapped item without committing it, so Cancel leaves sexIndex unchanged.
     */
    private void onSexChoice(DialogInterface dialog, int which) {
        pendingChoice = which;
    }
    
    /**
     * showSettingDialog seeded pendingChoice with sexIndex, so pressing OK without tapping an item
     * keeps the old value.
     */
    private void onSexConfirm(DialogInterface dialog, int which) {
        sexIndex = pendingChoice;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Holds the tapped item until OK.
     */
    private void onProfileParam1Choice(DialogInterface dialog, int which) {
        pendingChoice = which;
    }
    
    /**
     * Commits the pick and redraws the rows so the new text appears.
     */
    private void onProfileParam1Confirm(DialogInterface dialog, int which) {
        param1Index = pendingChoice;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Holds the tapped item until OK.
     */
    private void onProfileParam2Choice(DialogInterface dialog, int which) {
        pendingChoice = which;
    }
    
    /**
     * Commits the pick and redraws the rows.
     */
    private void onProfileParam2Confirm(DialogInterface dialog, int which) {
        param2Index = pendingChoice;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Holds the tapped item until OK.
     */
    private void onProfileParam3Choice(DialogInterface dialog, int which) {
        pendingChoice = which;
    }
    
    /**
     * Commits the pick and redraws the rows.
     */
    private void onProfileParam3Confirm(DialogInterface dialog, int which) {
        param3Index = pendingChoice;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Holds the tapped item until OK.
     */
    private void onProfileParam4Choice(DialogInterface dialog, int which) {
        pendingChoice = which;
    }
    
    /**
     * Commits the pick and redraws the rows.
     */
    private void onProfileParam4Confirm(DialogInterface dialog, int which) {
        param4Index = pendingChoice;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Holds the tapped item until OK.
     */
    private void onAttachmentChoice(DialogInterface dialog, int which) {
        pendingChoice = which;
    }
    
    /**
     * Commits the pick; the attachment row's text comes from searchAttachment at this index.
     */
    private void onAttachmentConfirm(DialogInterface dialog, int which) {
        attachmentIndex = pendingChoice;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Enables both age inputs for any option except ageSelect0. It looks the inputs up in the
     * inflated layout, and it leaves their text in place when it disables them.
     */
    private static void updateAgeFields(View view, RadioGroup group, int checkedId) {
        boolean enabled = checkedId != R.id.ageSelect0;
        view.findViewById(R.id.age1).setEnabled(enabled);
        view.findViewById(R.id.age2).setEnabled(enabled);
    }
    
    /**
     * Parses the inputs only when the range option ageSelect1 is checked, and any other option
     * clears both bounds. Text that is empty or not all digits becomes 0, so "25" and "" give
     * ageMin 25 and ageMax 0, and the row then shows the lower-bound text.
     */
    private void applyAgeInput(EditText age1View, EditText age2View, RadioGroup radioGroup, DialogInterface dialog, int which) {
        String age1Text = age1View.getText().toString();
        String age2Text = age2View.getText().toString();
        if (radioGroup.getCheckedRadioButtonId() == R.id.ageSelect1) {
            ageMin = StringUtils.isNumeric(age1Text) ? Integer.parseInt(age1Text) : 0;
            ageMax = StringUtils.isNumeric(age2Text) ? Integer.parseInt(age2Text) : 0;
        } else {
            ageMin = 0;
            ageMax = 0;
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Holds the tapped item until OK.
     */
    private void onAreaChoice(DialogInterface dialog, int which) {
        pendingChoice = which;
    }
    
    /**
     * Commits the pick as a position in searchArea and redraws.
     */
    private void onAreaConfirm(DialogInterface dialog, int which) {
        areaIndex = pendingChoice;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Holds the tapped item until OK.
     */
    private void onCategoryChoice(DialogInterface dialog, int which) {
        pendingChoice = which;
    }
    
    /**
     * Stores a position in categoryNames, not a server id; saveSettings converts it back to an id.
     */
    private void onCategoryConfirm(DialogInterface dialog, int which) {
        categoryIndex = pendingChoice;
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Enables both height inputs for any option except heightSelect0, in the same way as the age
     * fields.
     */
    private static void updateHeightFields(View view, RadioGroup group, int checkedId) {
        boolean enabled = checkedId != R.id.heightSelect0;
        view.findViewById(R.id.height1).setEnabled(enabled);
        view.findViewById(R.id.height2).setEnabled(enabled);
    }
    
    /**
     * Parses the height inputs only under heightSelect1, and non-numeric or empty text becomes 0;
     * "" and "180" give heightMin 0 and heightMax 180.
     */
    private void applyHeightInput(EditText height1View, EditText height2View, RadioGroup radioGroup, DialogInterface dialog, int which) {
        String height1Text = height1View.getText().toString();
        String height2Text = height2View.getText().toString();
        if (radioGroup.getCheckedRadioButtonId() == R.id.heightSelect1) {
            heightMin = StringUtils.isNumeric(height1Text) ? Integer.parseInt(height1Text) : 0;
            heightMax = StringUtils.isNumeric(height2Text) ? Integer.parseInt(height2Text) : 0;
        } else {
            heightMin = 0;
            heightMax = 0;
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Stores the request key in the arguments, where saveSettings reads it; an empty key means no
     * fragment result is posted.
     */
    static BbsSettingFragment newInstance(String requestKey) {
        BbsSettingFragment fragment = new BbsSettingFragment();
        Bundle args = new Bundle();
        args.putString("ARG_REQUEST_KEY", requestKey);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Reuses the category list cached in MainActivity.newsItems when it is not empty. Otherwise it
     * shows progress and fetches the list with the stored ONETIME_KEY, and the activity checks
     * guard against callbacks that arrive after the fragment has left its activity.
     */
    private void loadCategories() {
        if (getActivity() == null) {
            return;
        }
        if (((MainActivity) getActivity()).newsItems.size() > 0) {
            populateCategoryNames();
            return;
        }
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        repository.getBoardCategories(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"))
                .enqueue(new Callback<String>() {
                 
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // Logs the error and, while the fragment is still in an activity,
                                // shows the activity's error dialog.
                                Logger.debugTagged("onFailure", " Throwable " + t);
                                if (getActivity() == null) {
                                    return;
                                }
                                ((MainActivity) getActivity()).showErrorDialog();
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // Dismisses progress before the activity check, so the indicator
                                // closes even when the fragment has left its activity.
                                AppUtils.dismissProgress();
                                if (getActivity() == null) {
                                    return;
                                }
                                if (response.isSuccessful()) {
                                    String responseBody = response.body();
                                    // The body is parsed into rows of string columns; a first cell
                                    // of "FAILED" means the server reported an error and the
                                    // second cell holds the message to show.
                                    ArrayList<ArrayList<String>> categories = AppUtils.parseTable(responseBody);
                                    if (categories.size() != 0) {
                                        if (categories.get(0).get(0).equals("FAILED")) {
                                            AppUtils.showAlertMessage(
                                                    getActivity(), R.string.dialog_error, categories.get(0).get(1), R.string.dialog_ok);
                                        } else {
                                            // Each non-empty row becomes an item with its id from
                                            // column 0 and its name from column 1. The items are
                                            // appended to the activity's shared list, so later
                                            // visits take the cached branch.
                                            for (ArrayList<String> category : categories) {
                                                if (category.size() > 0) {
                                                    ChatMessage item = new ChatMessage();
                                                    item.id = Integer.parseInt(category.get(0));
                                                    item.name = category.get(1);
                                                    ((MainActivity) getActivity()).newsItems.add(item);
                                                }
                                            }
                                            populateCategoryNames();
                                        }
                                        // Any non-empty table ends here, while an empty table or
                                        // an unsuccessful response falls through to the generic
                                        // error dialog.
                                        return;
                                    }
                                }
                                ((MainActivity) getActivity()).showErrorDialog();
                            }
                       
                });
    }
    
    /**
     * Builds the dialog items with one extra leading slot. For example, items with ids 7 and 9 and
     * a stored categoryId of 9 give ["not selected", name7, name9] and set categoryIndex to 2. If
     * no id matches, categoryIndex keeps its current value.
     */
    private void populateCategoryNames() {
        if (getActivity() == null) {
            return;
        }
        // Entry 0 stands for "no category selected"
        categoryNames = new String[((MainActivity) getActivity()).newsItems.size() + 1];
        categoryNames[0] = getString(R.string.text_non_select);
        int index = 1;
        Iterator<ChatMessage> iterator = ((MainActivity) getActivity()).newsItems.iterator();
        while (iterator.hasNext()) {
            ChatMessage item = iterator.next();
            categoryNames[index] = item.name;
            if (item.id == categoryId) {
                categoryIndex = index;
            }
            index++;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps the row position to its key in the same way as onBindViewHolder. The single-choice
     * cases first seed pendingChoice with the current value so it appears preselected. The dialogs
     * cannot be dismissed by tapping outside, and Cancel does nothing.
     */
    private void showSettingDialog(final int position) {
        if (getActivity() == null) {
            return;
        }
        switch (ApiConfig.categoryKeys[position]) {
            case "sex":
                pendingChoice = sexIndex;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_sex))
                        .setSingleChoiceItems(R.array.searchSex, pendingChoice, (dialog, which) -> onSexChoice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onSexConfirm(dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;

            case "age":
                // Inflates the age form, which is prefilled from the current bounds below.
                View ageLayout = getLayoutInflater().inflate(
                        R.layout.dialog_age,
                        (ViewGroup) getActivity().findViewById(R.id.dialogAge));
                final EditText age1View = ageLayout.findViewById(R.id.age1);
                final EditText age2View = ageLayout.findViewById(R.id.age2);
                RadioGroup radioGroup = ageLayout.findViewById(R.id.radioGroup);
                // Both bounds zero means "not set", so the range inputs start disabled and empty.
                // Otherwise both values are shown, for example "20" and "0".
                if (ageMin == 0 && ageMax == 0) {
                    radioGroup.check(R.id.ageSelect0);
                    age1View.setEnabled(false);
                    age2View.setEnabled(false);
                } else {
                    radioGroup.check(R.id.ageSelect1);
                    age1View.setEnabled(true);
                    age2View.setEnabled(true);
                    age1View.setText(String.valueOf(ageMin));
                    age2View.setText(String.valueOf(ageMax));
                }
                // The listener is attached after the initial check, so the preset state above does
                // not pass through updateAgeFields.
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> updateAgeFields(ageLayout, group, checkedId));
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_age))
                        .setView(ageLayout)
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> applyAgeInput(age1View, age2View, radioGroup, dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;

            case "area":
                pendingChoice = areaIndex;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_search_area))
                        .setSingleChoiceItems(R.array.searchArea, pendingChoice, (dialog, which) -> onAreaChoice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onAreaConfirm(dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;

            case "categoryId":
                // Preselects the stored position in categoryNames, where 0 is "not selected".
                pendingChoice = categoryIndex;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_bbs_category))
                        .setSingleChoiceItems(categoryNames, pendingChoice, (dialog, which) -> onCategoryChoice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onCategoryConfirm(dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;

            case "height":
                View heightLayout = getLayoutInflater().inflate(
                        R.layout.dialog_height,
                        (ViewGroup) getActivity().findViewById(R.id.dialogHeight));
                final EditText height1View = heightLayout.findViewById(R.id.height1);
                final EditText height2View = heightLayout.findViewById(R.id.height2);
                RadioGroup heightRadioGroup = heightLayout.findViewById(R.id.radioGroup);
                // Follows the same prefill rule as the age form.
                if (heightMin == 0 && heightMax == 0) {
                    heightRadioGroup.check(R.id.heightSelect0);
                    height1View.setEnabled(false);
                    height2View.setEnabled(false);
                } else {
                    heightRadioGroup.check(R.id.heightSelect1);
                    height1View.setEnabled(true);
                    height2View.setEnabled(true);
                    height1View.setText(String.valueOf(heightMin));
                    height2View.setText(String.valueOf(heightMax));
                }
                // Attached after the initial check, as in the age case.
                heightRadioGroup.setOnCheckedChangeListener((group, checkedId) -> updateHeightFields(heightLayout, group, checkedId));
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_height))
                        .setView(heightLayout)
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> applyHeightInput(height1View, height2View, heightRadioGroup, dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;

            case "param1":
                pendingChoice = param1Index;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param1))
                        .setSingleChoiceItems(R.array.searchProfileParams1, pendingChoice, (dialog, which) -> onProfileParam1Choice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onProfileParam1Confirm(dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;

            case "param2":
                pendingChoice = param2Index;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param2))
                        .setSingleChoiceItems(R.array.searchProfileParams2, pendingChoice, (dialog, which) -> onProfileParam2Choice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onProfileParam2Confirm(dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;

            case "param3":
                pendingChoice = param3Index;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param3))
                        .setSingleChoiceItems(R.array.searchProfileParams3, pendingChoice, (dialog, which) -> onProfileParam3Choice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onProfileParam3Confirm(dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;

            case "param4":
                pendingChoice = param4Index;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_profile_param4))
                        .setSingleChoiceItems(R.array.searchProfileParams4, pendingChoice, (dialog, which) -> onProfileParam4Choice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onProfileParam4Confirm(dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;

            case "attachment":
                pendingChoice = attachmentIndex;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.text_search_attachment))
                        .setSingleChoiceItems(R.array.searchAttachment, pendingChoice, (dialog, which) -> onAttachmentChoice(dialog, which))
                        .setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> onAttachmentConfirm(dialog, which))
                        .setNegativeButton(getString(R.string.dialog_cancel), null)
                        .show();
                break;
        }
    }
    
    /**
     * Writes every filter field to the PREFS preferences and closes this screen.
     */
    public void saveSettings() {
        if (getActivity() == null) {
            return;
        }
        AppUtils.putPrefInt(context, "PREFS", "BOARD_SEX", sexIndex);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_AGE1", ageMin);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_AGE2", ageMax);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_AREA", areaIndex);
        // categoryIndex is shifted by one because of the leading "not selected" entry
        int category = categoryIndex > 0 ? ((MainActivity) getActivity()).newsItems.get(categoryIndex - 1).id : 0;
        AppUtils.putPrefInt(context, "PREFS", "BOARD_CATEGORY_ID", category);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_HEIGHT1", heightMin);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_HEIGHT2", heightMax);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_PARAM1", param1Index);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_PARAM2", param2Index);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_PARAM3", param3Index);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_PARAM4", param4Index);
        AppUtils.putPrefInt(context, "PREFS", "BOARD_ATTACHMENT", attachmentIndex);
        // After the back stack is popped, listeners registered for the request key receive an
        // empty Bundle, which signals that the settings were saved.
        getParentFragmentManager().popBackStack();
        if (!TextUtils.isEmpty(requireArguments().getString("ARG_REQUEST_KEY", ""))) {
            getParentFragmentManager().setFragmentResult(requireArguments().getString("ARG_REQUEST_KEY", ""), new Bundle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The data binding receives this fragment and the host activity before the null activity
        // check.
        CardRecyclerBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_bbs_setting, null,
                false);
        binding.setPage(this);
        binding.setActivity((MainActivity) getActivity());
        if (getActivity() == null) {
            return binding.getRoot();
        }
        repository = ((AppController) getActivity().getApplication()).getApiService();
        // Assigns context inline, then reads only the area, category id and attachment values from
        // preferences; the other filters keep their default of 0.
        areaIndex = AppUtils.getPrefInt(context = getActivity().getApplicationContext(), "PREFS", "BOARD_AREA");
        categoryId = AppUtils.getPrefInt(context, "PREFS", "BOARD_CATEGORY_ID");
        attachmentIndex = AppUtils.getPrefInt(context, "PREFS", "BOARD_ATTACHMENT");
        // An orientation of 1 is LinearLayoutManager.VERTICAL, which gives a single column of
        // rows.
        binding.recyclerList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        adapter = new SettingAdapter();
        binding.recyclerList.setAdapter(adapter);
        binding.recyclerList.setHasFixedSize(true);
        // Runs after the adapter is set, because populateCategoryNames may call
        // notifyDataSetChanged right away when categories are cached.
        loadCategories();
        return binding.getRoot();
    }

    /**
     * Holds no data of its own: each row reads the fragment's fields directly, so changes show
     * only after notifyDataSetChanged.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {
        SettingAdapter() {}

        @Override
        public int getItemCount() {
            return ApiConfig.categoryKeys.length;
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            // Rows whose binding was not created are left blank.
            if (holder.binding == null) {
                return;
            }
            // Resets the divider because holders are recycled; the attachment row hides it, and
            // without this reset a reused holder would keep it hidden.
            holder.binding.divider.setVisibility(View.VISIBLE);
            switch (ApiConfig.categoryKeys[position]) {
                case "sex":
                    holder.binding.titleText.setText(R.string.text_sex);
                    holder.binding.contentText.setText(getResources().getStringArray(R.array.searchSex)[sexIndex]);
                    break;

                case "age":
                    holder.binding.titleText.setText(R.string.text_age);
                    // Both bounds set uses the "both" format, a single bound uses the left or
                    // right format, and neither bound set shows "not selected"; ageMin 0 with
                    // ageMax 40 gives the right-only text.
                    if (ageMin > 0 && ageMax > 0) {
                        holder.binding.contentText.setText(getString(R.string.text_select_age_both, ageMin, ageMax));
                    } else if (ageMin > 0) {
                        holder.binding.contentText.setText(getString(R.string.text_select_age_left, ageMin));
                    } else if (ageMax > 0) {
                        holder.binding.contentText.setText(getString(R.string.text_select_age_right, ageMax));
                    } else {
                        holder.binding.contentText.setText(R.string.text_non_select);
                    }
                    break;

                case "area":
                    holder.binding.titleText.setText(R.string.text_search_area);
                    holder.binding.contentText.setText(getResources().getStringArray(R.array.searchArea)[areaIndex]);
                    break;

                case "categoryId":
                    holder.binding.titleText.setText(R.string.text_bbs_category);
                    // Shows an empty string until categoryNames is built.
                    holder.binding.contentText.setText(categoryNames != null ? categoryNames[categoryIndex] : "");
                    break;

                case "height":
                    holder.binding.titleText.setText(R.string.text_height);
                    // Uses the same three-way choice as the age row.
                    if (heightMin > 0 && heightMax > 0) {
                        holder.binding.contentText.setText(getString(R.string.text_select_height_both, heightMin, heightMax));
                    } else if (heightMin > 0) {
                        holder.binding.contentText.setText(getString(R.string.text_select_height_left, heightMin));
                    } else if (heightMax > 0) {
                        holder.binding.contentText.setText(getString(R.string.text_select_height_right, heightMax));
                    } else {
                        holder.binding.contentText.setText(R.string.text_non_select);
                    }
                    break;

                case "param1":
                    holder.binding.titleText.setText(R.string.text_profile_param1);
                    holder.binding.contentText.setText(getResources().getStringArray(R.array.searchProfileParams1)[param1Index]);
                    break;

                case "param2":
                    holder.binding.titleText.setText(R.string.text_profile_param2);
                    holder.binding.contentText.setText(getResources().getStringArray(R.array.searchProfileParams2)[param2Index]);
                    break;

                case "param3":
                    holder.binding.titleText.setText(R.string.text_profile_param3);
                    holder.binding.contentText.setText(getResources().getStringArray(R.array.searchProfileParams3)[param3Index]);
                    break;

                case "param4":
                    holder.binding.titleText.setText(R.string.text_profile_param4);
                    holder.binding.contentText.setText(getResources().getStringArray(R.array.searchProfileParams4)[param4Index]);
                    break;

                case "attachment":
                    holder.binding.titleText.setText(R.string.text_search_attachment);
                    holder.binding.contentText.setText(getResources().getStringArray(R.array.searchAttachment)[attachmentIndex]);
                    // The last row hides its divider.
                    holder.binding.divider.setVisibility(View.GONE);
                    break;
            }
            // Every row routes taps to showSettingDialog with the position of its last bind.
            holder.binding.rootLayout.setOnClickListener(view -> onItemClick(position, view));
        }
        
        private void onItemClick(int position, View view) {
            showSettingDialog(position);
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_bbs_setting, parent, false);
            return new SettingViewHolder(view);
        }

        class SettingViewHolder extends RecyclerView.ViewHolder {
            private final BaseListItemBinding binding;

            SettingViewHolder(View view) {
                super(view);
                // The binding comes from the inflated view_bbs_setting layout; onBindViewHolder
                // checks it for null.
                binding = DataBindingUtil.bind(view);
            }
        }
    }
}
