/*
 * Lets the user pick a leaving reason and leave the service. onCreateView attaches the radio
 * listener and loads the reasons, and showOptions builds one radio button per reason row.
 * confirmSecession asks for confirmation before secede sends the chosen reason id. reasonIds and
 * selectedIndex link the buttons shown to the id sent. On success REGIST_CD is set to 1 and the
 * activity finishes when the notice is acknowledged.
 */
package site.obteno.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.RadioHeaderBinding;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

public class SecessionFragment extends Fragment {
    private RadioHeaderBinding binding;
    private Context context;
    private ApiService apiService;
    /**
     * Reason ids in row order, so index i matches the radio button whose id is i.
     */
    private final List<Integer> reasonIds = new ArrayList<>();
    /**
     * Index into reasonIds of the checked button. It starts at 0 and follows the group's checked
     * id.
     */
    private int selectedIndex = 0;
    /**
     * Fetches the reason table. An empty table or an unsuccessful status shows the generic error,
     * a first row of FAILED shows its second cell, and any other table is rendered as options.
     */
    private void loadOptions() {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        apiService.getSecessionOptions(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY")).enqueue(new Callback<String>() {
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
                    if (userData.size() == 0) {
                        ((MainActivity) getActivity()).showErrorDialog();
                    } else if (userData.get(0).get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, userData.get(0).get(1), R.string.dialog_ok);
                    } else {
                        showOptions(userData);
                    }
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }
    /**
     * Every button shares one LayoutParams with a 60-pixel bottom margin and 40-pixel left
     * padding. Column 0 of each row is the reason id and column 1 is the label.
     */
    private void showOptions(ArrayList<ArrayList<String>> userData) {
        if (getActivity() == null) return;
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 60);
        reasonIds.clear();
        for (int i = 0, count = userData.size(); i < count; ++i) {
            ArrayList<String> items = userData.get(i);
            if (items.size() > 0) {
                reasonIds.add(Integer.parseInt(items.get(0)));
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                // The button id is the row index i. The checked id becomes selectedIndex, which
                // secede uses to read reasonIds.
                radioButton.setId(i);
                radioButton.setText(items.get(1));
                radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.red1));
                radioButton.setButtonDrawable(R.drawable.radio_selector);
                radioButton.setPadding(40, 0, 0, 0);
                radioButton.setLayoutParams(layoutParams);
                binding.radioGroup.addView(radioButton);
            }
        }
        // Checking id 0 selects the first row's button, and through the listener set in
        // onCreateView this also sets selectedIndex to 0.
        binding.radioGroup.check(0);
    }
    /**
     * index is the checked button's view id, which showOptions set to the button's row index.
     */
    private void onOptionChecked(RadioGroup group, int index) {
        selectedIndex = index;
    }
    /**
     * Sends the reason id at selectedIndex. A FAILED reply with a message shows that message.
     * SUCCESS stores REGIST_CD 1, which makes the search screen redirect to MyPageFragment, and
     * shows a notice that cannot be cancelled and whose OK finishes the activity. Anything else
     * shows the generic error.
     */
    private void secede() {
        AppUtils.showProgress(getActivity(), getString(R.string.sendingMessage));
        apiService.secede(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), reasonIds.get(selectedIndex)).enqueue(new Callback<String>() {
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
                    if (items.size() > 1 && items.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, items.get(1), R.string.dialog_ok);
                    } else if (items.size() > 0 && items.get(0).equals("SUCCESS")) {
                        AppUtils.putPrefInt(context, "PREFS", "REGIST_CD", 1);
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_secession_result).setCancelable(false).setPositiveButton(R.string.dialog_ok, (dialog, which) -> getActivity().finish()).show();
                    } else {
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }
    /**
     * OK in the confirmation dialog starts the request.
     */
    private void onSecessionConfirmed(DialogInterface dialog, int which) {
        secede();
    }
    /**
     * No in the confirmation dialog returns to the settings screen.
     */
    private void onSecessionCancelled(DialogInterface dialog, int which) {
        ((MainActivity) getActivity()).showSettingsFragment();
    }
    /**
     * The confirmation dialog cannot be cancelled by back or outside taps, so the user must choose
     * one of its two buttons.
     */
    public void confirmSecession() {
        if (getActivity() == null) return;
        new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_confirm_secession).setCancelable(false).setPositiveButton(R.string.dialog_ok, (dialog, which) -> onSecessionConfirmed(dialog, which)).setNegativeButton(getString(R.string.dialog_no), (dialog, which) -> onSecessionCancelled(dialog, which)).show();
    }
    /**
     * The checked-change listener is attached before loadOptions, so the check(0) in showOptions
     * updates selectedIndex.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_secession, null, false);
        binding.setPresenter(this);
        binding.setActivity((MainActivity) getActivity());
        if (getActivity() == null) return binding.getRoot();
        apiService = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();
        binding.radioGroup.setOnCheckedChangeListener((group, index) -> onOptionChecked(group, index));
        loadOptions();
        return binding.getRoot();
    }
    static SecessionFragment newInstance() {
        return new SecessionFragment();
    }
}
