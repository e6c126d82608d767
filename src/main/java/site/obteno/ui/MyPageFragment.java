/*
 * Shows the logged-in user's profile. Each time the view is created, it requests the user data
 * with the stored one-time key and passes a SUCCESS reply, split on tabs, to showProfile.
 * showProfile fills the header views straight from the row's columns and rebuilds profileItems,
 * which ProfileAdapter renders as title and value rows. The sex column picks the colors, the
 * default images and which resource arrays decode the four profile parameters.
 */
package site.obteno.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import app.binding.BaseMyPageBinding;
import app.binding.ProfileItemBaseBinding;

import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class MyPageFragment extends Fragment
{
    public final static String    TAG = "n2";

    private Context context;

    /**
     * The ApiService, set in onCreateView only when an activity is attached; loadProfile uses it.
     */
    private ApiService viewModel;

    private BaseMyPageBinding binding;

    /**
     * Rebuilt from scratch by showProfile on each load and read by ProfileAdapter by position.
     */
    private final List<ProfileItem> profileItems = new ArrayList<>();

    private ProfileAdapter adapter;

    public MyPageFragment()
    {

    }

    /**
     * @return MyPageFragmentインスタンス
     */
    static MyPageFragment newInstance()
    {
        return new MyPageFragment();
    }

    private void loadProfile()
    {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        viewModel.getLoginUserData(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), 1)
                .enqueue(new Callback<String>()
                {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t)
                    {
                        Logger.debugTagged("onFailure", " Throwable " + t);

                        if (getActivity() == null)
                        {
                            return;
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }

                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response)
                    {
                        AppUtils.dismissProgress();

                        if (getActivity() == null)
                        {
                            return;
                        }

                        if (response.isSuccessful())
                        {
                            ArrayList<String> row = AppUtils.splitTabs(response.body());
                            // FAILED is tested first, and both branches need at least two columns;
                            // a shorter reply, any other status or an unsuccessful HTTP response
                            // falls through to the generic error dialog.
                            if (row.size() > 1 && row.get(0).equals("FAILED"))
                            {
                                AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, row.get(1), R.string.dialog_ok);
                                return;
                            }
                            else if (row.size() > 1 && row.get(0).equals("SUCCESS"))
                            {
                                // 通信成功、データあり
                                showProfile(row);
                                return;
                            }
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                });
    }

    /**
     * Reads fixed columns: 1 nickname, 2 sex, 3 address, 6 birth date, 9 self-introduction, 10
     * height, 11 to 14 the parameter choice indexes, 15 the avatar URL and 17 points, so the row
     * needs at least 18 entries. Column 2 must parse as an integer. A value of 1 selects the women
     * image, the Female arrays and pink address text, and any other value selects the male ones.
     * The list always ends up with seven rows: age, height, four parameters and the user ID.
     */
    private void showProfile(ArrayList<String> row)
    {
        final int _sex = Integer.parseInt(row.get(2));
        // アバター
        binding.thumbnail.setBackgroundResource(_sex == 1 ?
                R.drawable.circle_red1 : R.drawable.circle_purple2);
        // The network image is loaded only when column 15 is non-empty and does not contain
        // "/avatar/"; otherwise the bundled image for the sex is shown.
        if (!TextUtils.isEmpty(row.get(15))
                && !row.get(15).contains("/avatar/"))
        {
            // Picasso scales the image to fit the view and crops it to an oval.
            Picasso.with(getActivity()).load(row.get(15)).fit().transform(new RoundedTransformationBuilder().oval(true).build()).into(binding.thumbnail);
        }
        else
        {
            binding.thumbnail.setImageResource(_sex == 1 ?
                    R.drawable.mypg_image_women : R.drawable.mypg_image_men);
        }
        // ニックネーム
        binding.nickName.setText(row.get(1).trim());
        // Only sex 1 recolors the address; otherwise the color from the layout stays.
        if (_sex == 1)
        {
            binding.addressText.setTextColor(androidx.core.content.ContextCompat.getColor(binding.addressText.getContext(), R.color.pink1));
        }
        // 住まい
        binding.addressText.setText(row.get(3));

        // 誕生日
        String _age = "";
        // A date that fails to parse is logged and leaves _age empty, so the age row is shown with
        // a blank value.
        if(!TextUtils.isEmpty(row.get(6)))
        {
            try
            {
                _age = AppUtils.calculateAge(row.get(6));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        // プロフィール項目
        profileItems.clear();
        // 年齢
        if (!TextUtils.isEmpty(_age))
        {
            // The age string is parsed back to an int for the formatted text, so a non-numeric
            // result would throw NumberFormatException here.
            profileItems.add(new ProfileItem(getString(R.string.text_age), getString(R.string.text_age_value, Integer.parseInt(_age))));
        }
        else
        {
            profileItems.add(new ProfileItem(getString(R.string.text_age), ""));
        }
        // 身長
        if(!row.get(10).trim().equals(""))
        {
            profileItems.add(new ProfileItem(getString(R.string.text_height), getString(R.string.text_height_value, row.get(10))));
        }
        else
        {
            profileItems.add(new ProfileItem(getString(R.string.text_height), ""));
        }

        // プロパラメータ
        String _paraStr = "";
        // Each parameter column holds an index into a string array; for example, column 11 holding
        // "2" with sex 1 shows profileParamsFemale1[2]. An index outside the array throws
        // ArrayIndexOutOfBoundsException, and an empty column leaves the value blank.
        if(!TextUtils.isEmpty(row.get(ApiConfig.maleParamIndexes[0])))
        {
            final int _index = Integer.parseInt(row.get(ApiConfig.maleParamIndexes[0]));
            final Resources _resources = getResources();
            _paraStr = _sex == 1 ?
                    _resources.getStringArray(R.array.profileParamsFemale1)[_index] : _resources.getStringArray(R.array.profileParamsMale1)[_index];
        }
        profileItems.add(new ProfileItem(getString(R.string.text_profile_param1), _paraStr));
        // Reset before each parameter so that an empty column does not repeat the previous
        // parameter's text.
        _paraStr = "";
        if(!TextUtils.isEmpty(row.get(ApiConfig.maleParamIndexes[1])))
        {
            final int _index = Integer.parseInt(row.get(ApiConfig.maleParamIndexes[1]));
            final Resources _resources = getResources();
            _paraStr = _sex == 1 ?
                    _resources.getStringArray(R.array.profileParamsFemale2)[_index] : _resources.getStringArray(R.array.profileParamsMale2)[_index];
        }
        profileItems.add(new ProfileItem(getString(R.string.text_profile_param2), _paraStr));
        _paraStr = "";
        if(!TextUtils.isEmpty(row.get(ApiConfig.maleParamIndexes[2])))
        {
            final int _index = Integer.parseInt(row.get(ApiConfig.maleParamIndexes[2]));
            final Resources _resources = getResources();
            _paraStr = _sex == 1 ?
                    _resources.getStringArray(R.array.profileParamsFemale3)[_index] : _resources.getStringArray(R.array.profileParamsMale3)[_index];
        }
        profileItems.add(new ProfileItem(getString(R.string.text_profile_param3), _paraStr));
        _paraStr = "";
        if(!TextUtils.isEmpty(row.get(ApiConfig.maleParamIndexes[3])))
        {
            final int _index = Integer.parseInt(row.get(ApiConfig.maleParamIndexes[3]));
            _paraStr = _sex == 1 ?
                    getResources().getStringArray(R.array.profileParamsFemale4)[_index] : getResources().getStringArray(R.array.profileParamsMale4)[_index];
        }
        profileItems.add(new ProfileItem(getString(R.string.text_profile_param4), _paraStr));

        // ユーザーID
        profileItems.add(new ProfileItem(getString(R.string.text_user_id), AppUtils.getPrefString(context, "PREFS", "UID")));

        // 更新
        adapter.notifyDataSetChanged();

        // 自己紹介
        binding.selfIntroduction.setText(row.get(9).trim());

        // ポイント
        binding.pointText.setText(getString(R.string.text_my_point_value, row.get(17)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.debugTagged(TAG, "onCreateView");

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_page, null, false);
        binding.setProfileModel(this);
        binding.setActivity((MainActivity) getActivity());

        // Without an activity, the bare layout is returned and no load starts.
        if (getActivity() == null)
        {
            return binding.getRoot();
        }

        ((MainActivity) getActivity()).setTabIndicator(4);

        viewModel = ((AppController) getActivity().getApplication()).getApiService();

        context = getActivity().getApplicationContext();

        binding.recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new ProfileAdapter();
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setHasFixedSize(true);

        // Unlike the help list, the profile is fetched on every view creation; showProfile clears
        // profileItems, so repeated loads do not duplicate rows.
        loadProfile();

        return binding.getRoot();
    }

    // プロフィール項目表示用データクラス
    private static class ProfileItem
    {
        String  title;
        String  value;

        ProfileItem(String t, String l)
        {
            title = t;
            value = l;
        }
    }

    private class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>
    {

        @Override
        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = getLayoutInflater().inflate(R.layout.view_profile_item, parent, false);
            return new ProfileViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ProfileViewHolder holder, final int position)
        {
            if (holder.binding == null)
            {
                return;
            }
            holder.binding.contentText.setText(profileItems.get(position).title);
            holder.binding.titleText.setText(profileItems.get(position).value);
            final int _size = MyPageFragment.this.profileItems.size();
            // The last row hides its divider: with seven items, position 6 gives 6 + 1 == 7 and
            // GONE, and every other row shows it.
            holder.binding.divider.setVisibility(_size == (position + 1) ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount()
        {
            return MyPageFragment.this.profileItems.size();
        }

        class ProfileViewHolder extends RecyclerView.ViewHolder
        {
            private final ProfileItemBaseBinding binding;

            ProfileViewHolder(View itemView)
            {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
            }
        }
    }
}
