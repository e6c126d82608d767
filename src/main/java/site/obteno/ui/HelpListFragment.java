/*
 * Lists help topics fetched from the server and ends the list with an inquiry entry. onCreateView
 * stores the ApiService and application context, attaches a vertical adapter, and requests the
 * list only while helpItems is empty. loadHelpList sends the stored one-time key, and on success
 * addItems turns the parsed table into HelpItem rows and refreshes the adapter. helpItems is
 * shared by the fragment and its adapter, which shows one row per item plus a final inquiry row;
 * tapping a row asks MainActivity to open the detail or inquiry screen.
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

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

import app.binding.ExpandableItemBinding;
import app.binding.RecyclerBinding;

public class HelpListFragment extends Fragment
{
    final static String             TAG = "r1";

    /**
     * Application context set in onCreateView; loadHelpList reads preferences through it, so it
     * must not run before that assignment.
     */
    private Context context;

    private ApiService apiService;

    /**
     * Owned by the fragment rather than its view, and read by the adapter by position.
     */
    private final List<HelpItem> helpItems = new ArrayList<>();

    private HelpListAdapter adapter;

    public HelpListFragment()
    {
    }

    /**
     * Shows a progress dialog and enqueues the request; the callback arrives later, when the
     * fragment may already be detached, which is why each branch checks getActivity().
     */
    private void loadHelpList()
    {
        AppUtils.showProgress(getActivity(), getString(R.string.loadingMessage));
        apiService.getHelpContents(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"))
                .enqueue(new Callback<String>()
                {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t)
                    {
                        Logger.debugTagged("onFailure", " Throwable " + t);

                        // A detached fragment has no MainActivity to show the dialog on, so the
                        // failure is only logged.
                        if (getActivity() == null)
                        {
                            return;
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }

                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response)
                    {
                        // Dismissed before the detach check, so the dialog is closed even when the
                        // fragment has gone.
                        AppUtils.dismissProgress();

                        if(getActivity() == null)
                        {
                            return;
                        }

                        // When response.isSuccessful() is true, addItems checks each row's status itself;
                        // otherwise the generic error dialog is shown.
                        if(response.isSuccessful())
                        {
                            // データ取得成功
                            addItems(AppUtils.parseTable(response.body()));
                        }
                        else
                        {
                            // データ取得失敗
                            ((MainActivity) getActivity()).showErrorDialog();
                        }

                    }
                });

    }

    /**
     * In each row, column 0 is a status, column 1 the title and column 2 the content, so each
     * non-empty row that is not FAILED needs at least three entries. Empty rows are skipped. The
     * first FAILED row shows column 1 as an error message and returns before the adapter refresh,
     * and rows appended before it stay in helpItems.
     */
    private void addItems(ArrayList<ArrayList<String>> listData)
    {
        for(ArrayList<String> row: listData)
        {
            if(row.size() <= 0)
            {
                continue;
            }

            if(row.get(0).equals("FAILED"))
            {
                AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, row.get(1), R.string.dialog_ok);
                return;
            }

            helpItems.add(new HelpItem(row.get(1), row.get(2)));
        }
        // A single full refresh after the loop covers all appended rows and the trailing inquiry
        // row.
        adapter.notifyDataSetChanged();
    }

    /**
     * @return HelpListFragmentインスタンス
     */
    static HelpListFragment newInstance()
    {
        return new HelpListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.debugTagged(TAG, "onCreateView");

        final RecyclerBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_help_list, null, false);
        binding.setViewModel(this);
        binding.setActivity((MainActivity) getActivity());
        // Without an activity, the bare layout is returned and apiService, context and the adapter
        // stay unset, so no load is started.
        if(getActivity() == null)
        {
            return binding.getRoot();
        }

        apiService = ((AppController) getActivity().getApplication()).getApiService();

        context = getActivity().getApplicationContext();

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new HelpListAdapter();
        binding.recyclerView.setAdapter(adapter);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself on updates.
        binding.recyclerView.setHasFixedSize(true);

        // Fetches only while the list is empty, so a rebuilt view reuses items loaded earlier; a
        // list that came back empty is fetched again on the next rebuild.
        if (helpItems.size() == 0)
        {
            loadHelpList();
        }

        return binding.getRoot();
    }

    // ヘルプ項目データクラス
    private static class HelpItem
    {
        String title;
        String content;

        HelpItem(String t, String c)
        {
            title = t;
            content = c;
        }
    }

    // ヘルプ一覧表用ListAdapter
    private class HelpListAdapter extends RecyclerView.Adapter<HelpListAdapter.HelpViewHolder>
    {

        private void onInquiryClick(View view)
        {
            ((MainActivity) getActivity()).showInquiryFragment();
        }

        /**
         * pos is the position captured when the row was bound, so it indexes helpItems directly;
         * the inquiry row never reaches here because it is given onInquiryClick instead.
         */
        private void onItemClick(int pos, View view)
        {
            ((MainActivity) getActivity()).showHelpDetailFragment(helpItems.get(pos).title, helpItems.get(pos).content);
        }

        @Override
        public HelpListAdapter.HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Help topics and the inquiry row share one layout; onBindViewHolder switches its
            // arrow, toggle and divider for each row.
            final View v = getLayoutInflater().inflate(R.layout.view_setting, parent, false);
            return new HelpViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull HelpListAdapter.HelpViewHolder holder, final int position)
        {
            // getActivity() is checked because both click handlers cast it to MainActivity.
            if (holder.binding == null || getActivity() == null)
            {
                return;
            }
            // Visibility is set on every bind because holders are recycled; without these resets,
            // a recycled inquiry row would keep its hidden divider.
            holder.binding.arrow.setVisibility(View.VISIBLE);
            holder.binding.toggle.setVisibility(View.GONE);
            holder.binding.divider.setVisibility(View.VISIBLE);
            // The position equal to helpItems.size() is the extra row counted in getItemCount(). With 5 items,
            // position 5 opens the inquiry form, and INVISIBLE hides its divider while keeping
            // its space.
            if(position == helpItems.size())
            {
                holder.binding.title.setText(getString(R.string.text_inquiry));
                holder.binding.divider.setVisibility(View.INVISIBLE);
                holder.binding.container.setOnClickListener(this::onInquiryClick);
            }
            else
            {
                holder.binding.title.setText(helpItems.get(position).title);
                holder.binding.container.setOnClickListener(view -> onItemClick(position, view));
            }
        }


        @Override
        public int getItemCount()
        {
            // お問い合わせ分を加算
            return helpItems.size() + 1;
        }

        class HelpViewHolder extends RecyclerView.ViewHolder
        {
            private final ExpandableItemBinding binding;

            HelpViewHolder(View itemView)
            {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
            }
        }
    }
}
