/*
 * Shows a list of message threads fetched from the server, filtered into an all tab, a favorites
 * tab or a type-3 tab. On each resume it refreshes the host activity's badge and requests the full
 * list through the API service. The tab-separated response is parsed into Message records in the
 * shared data list, and then the adapter is notified. The filter lives only in selectedTab, which
 * getItemCount and toFilteredPosition both read, so the adapter counts and maps rows without
 * copying the list. A long press confirms and then deletes a thread, and a tap opens either a
 * detail or a chat screen in MainActivity.
 */
package site.obteno.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.BaseMessageThreadBinding;
import app.binding.MessageItemBaseBinding;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class MessageThreadFragment
        extends Fragment {
    public static final String TAG = "j2";
    private BaseMessageThreadBinding binding;
    private ApiService apiService;
    private Context mContext;
    private MessageAdapter adapter;
    /**
     * This is the single unfiltered list. It is final and is cleared and refilled in place, so the
     * adapter reads new contents without being re-created.
     */
    private final List<Message> data = new ArrayList<>();
    /**
     * 0 means all, 1 means favorites only, and 2 means messages whose type is 3. Any other value
     * falls back to showing every row, both in getItemCount and in toFilteredPosition.
     */
    private int selectedTab=0;

    static MessageThreadFragment newInstance() {
        return new MessageThreadFragment();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).refreshBadge();
        getMessageData();
    }

    /**
     * Each show method returns early when its tab is already selected, which skips a redundant
     * icon reset and a full adapter refresh.
     */
    public void showAllTab(){
        if(selectedTab==0) return;
        selectedTab=0;
        updateTabDisplay();
    }
    public void showFavoriteTab(){
        if(selectedTab==1) return;
        selectedTab=1;
        updateTabDisplay();
    }
    public void showNewsTab(){
        if(selectedTab==2) return;
        selectedTab=2;
        updateTabDisplay();
    }

    /**
     * All three icons are reset to their off images first, and then only the selected one is
     * switched on, so one tab is highlighted at a time. A full notifyDataSetChanged is needed
     * because a tab change alters both the item count and the data index that each row position
     * maps to.
     */
    private void updateTabDisplay(){
        binding.headerIcon.setImageResource(R.drawable.tab_all);
        binding.closeIcon.setImageResource(R.drawable.tab_favorite);
        binding.menuIcon.setImageResource(R.drawable.tab_news);
        if(selectedTab==0){
            binding.headerIcon.setImageResource(R.drawable.tab_all_on);
        }else  if(selectedTab==1){
            binding.closeIcon.setImageResource(R.drawable.tab_favorite_on);
        }else  if(selectedTab==2){
            binding.menuIcon.setImageResource(R.drawable.tab_news_on);
        }
        adapter.notifyDataSetChanged();
    }

    // Maps a position in the filtered list to its index in data.
    public int toFilteredPosition(int n) {
        // i counts the matching entries seen so far, and index is the position in data. Example:
        // favorite flags [false, true, true] with n = 1. Index 1 matches with i = 0, which is not
        // 1, so i becomes 1. Index 2 matches with i = 1 and returns 2.
        int i=0;
        if(selectedTab==1){
            int index=0;
            for(Message d:data){
                if(d.favorite){
                    if(i==n) return index;
                    i++;
                }
                index++;
            }
        }else if(selectedTab==2){
            int index=0;
            for(Message d:data){
                if(d.type==3){
                    if(i==n) return index;
                    i++;
                }
                index++;
            }
        }
        // On the all tab, positions map one to one. This line is also reached when n is at or
        // beyond the number of matches in a filtered tab, and then n is returned unchanged.
        return n;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debugTagged(TAG,"onCreateView");
        // The view is inflated with a null parent and is not attached here; the fragment framework
        // attaches the returned root.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_message_thread, null,
                false);
        // These calls give the layout's binding expressions access to this fragment and to the
        // host activity.
        binding.setModel(this);
        binding.setActivity((MainActivity) getActivity());
        // The service, context, layout manager and adapter are set up only while an activity is
        // present. Otherwise they stay null.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setTabIndicator(2);
            apiService = ((AppController) getActivity().getApplication()).getApiService();
            // The application context is kept for preference reads, so the network callbacks do
            // not need the activity to read the key.
            mContext = getActivity().getApplicationContext();
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
            binding.listView.setLayoutManager(manager);
            adapter = new MessageAdapter();
            binding.listView.setAdapter(adapter);
            // This tells RecyclerView that changes to the adapter's contents do not change the
            // list view's own size.
            binding.listView.setHasFixedSize(true);
            // This applies the icons for whatever selectedTab holds when the view is created,
            // which is 0 on first creation.
            updateTabDisplay();
        }
        return binding.getRoot();
    }

    /**
     * Loads every thread using the one-time key stored in preferences; the second argument, 0, is
     * passed as is. The progress dialog shown here is dismissed in onResponse.
     */
    private void getMessageData() {
        AppUtils.showProgress(getActivity(),getString(R.string.loadingMessage));
        String onetimekey = AppUtils.getPrefString(mContext, "PREFS", "ONETIME_KEY");
        Call<String> call = apiService.getAllMessages(onetimekey,0);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> apiCall, Response<String> response) {
                AppUtils.dismissProgress();
                // The callback can arrive after the fragment has been detached, and then
                // getActivity() is null. In that case no UI is touched.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // A successful HTTP status is enough to go ahead. The body is parsed as a
                    // table of rows and fields, and each row becomes one Message.
                    populateMessages(AppUtils.parseTable(response.body()));
                } else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<String> apiCall, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Returning true consumes the long press, so no regular click follows it. The deletion runs
     * only if the user picks yes.
     */
    private boolean deleteConfirm(long id, int type) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(getString(R.string.dialog_confirm_delete_message))
                .setPositiveButton(getString(R.string.dialog_yes),
                        (dialog, which) -> deleteMessage(id, type))
                .setNegativeButton(getString(R.string.dialog_no),null
                )
                .show();
        return true;
    }


    private void deleteMessage(long threadId,int type) {
        AppUtils.showProgress(getActivity(),getString(R.string.sendingMessage));
        String onetimekey = AppUtils.getPrefString(mContext, "PREFS", "ONETIME_KEY");
        // Sends the thread id together with its type.
        Call<String> call = apiService.deleteMessages(onetimekey,threadId, type);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> apiCall, Response<String> response) {
                AppUtils.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // The body is split on tabs and the first field is a status word. SUCCESS
                    // reloads the whole list instead of removing the row locally. FAILED with a
                    // second field shows that field as the error text. Any other body, or an
                    // unsuccessful HTTP status, falls through to the generic error dialog.
                    List<String> d = AppUtils.splitTabs(response.body());
                    if (d.size() > 0 && d.get(0).equals("SUCCESS")) {
                        getMessageData();
                        return;
                    } else if (d.size() > 1 && d.get(0).equals("FAILED")) {
                        AppUtils.showAlertMessage(getActivity(), R.string.dialog_error, d.get(1),
                                R.string.dialog_ok);
                        return;
                    }
                }
                ((MainActivity)getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> apiCall, Throwable t) {
                Logger.debugTagged("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }


    /**
     * Fields are read by position: 0 id, 1 type, 2 group id (empty keeps 0), 3 name, 4 summary, 5
     * location, 6 time as relative text, 7 title, 8 avatar URL, 9 favorite when "1", 10 unread
     * when "0", 11 letter when "1". Gender (12) and age (13) are read only when present. Empty
     * rows are skipped. A non-empty row with fewer than 12 fields, or with a non-numeric id, type,
     * gender or age, throws. The parameter shadows the field, hence this.data.
     */
    private void populateMessages(ArrayList<ArrayList<String>> data) {
        int n = data.size();
        // The list is cleared before it is refilled, so a reload replaces the rows and does not
        // append to them.
        this.data.clear();
        Logger.debugTagged("size", String.valueOf(n));
        for (int i = 0; i < n; i++) {
            ArrayList<String> d = data.get(i);
            if(d.size()<=0) continue;
            Message m = new Message();
            m.id = Long.parseLong(d.get(0));
            m.type = Integer.parseInt(d.get(1));
            if (d.get(2).length() > 0) {m.groupId = Integer.parseInt(d.get(2));}
            m.name = d.get(3).trim();
            m.summary = d.get(4);
            m.location = d.get(5);
            m.updatedAt = AppUtils.toRelativeTime(d.get(6), getActivity());
            m.title = d.get(7).trim();
            m.avatarUrl = d.get(8);
            if (d.get(9).equals("1")) {
                m.favorite = true; // favorite
            }
            if (d.get(10).equals("0")) {
                m.unread = true;
            }
            if (d.get(11).equals("1")) {
                m.hasLetter = true; // letter
            }
            if (d.size()>12) {
                m.gender = Integer.parseInt(d.get(12));
            }
            if (d.size()>13) {
                m.age = Integer.parseInt(d.get(13));
            }
            this.data.add(m);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds one parsed row. Defaults apply when optional fields are absent: groupId 0, age 0 and
     * all flags false. Gender stays 0, which is drawn the same as any value other than 1.
     */
    static class Message{
        long id=0;
        int type;
        int groupId=0;
        String name;
        int gender;
        int age=0;
        String summary;
        String location;
        String updatedAt;
        String title;
        String avatarUrl;
        boolean favorite=false;
        boolean unread=false;
        boolean hasLetter=false;
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_message_thread, parent, false);
            MessageHolder holder = new MessageHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            // Counts use the same predicates as toFilteredPosition, so positions 0 to count-1 map
            // to matching entries. The two methods must be changed together.
            if(selectedTab==1){
                int n=0;
                for(Message d:data){
                    if(d.favorite==true) n++;
                }
                return n;
            }else if(selectedTab==2){
                int n=0;
                for(Message d:data){
                    if(d.type==3) n++;
                }
                return n;
            }
            return data.size();
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int n) {
            // A holder whose binding is null is left as it was inflated.
            if (holder.binding == null) {
                return;
            }
            final Message m = data.get(toFilteredPosition(n));
            if (getActivity() == null) {
                return;
            }
            // Type 3 rows are informational. They get no colored circle, the app icon, a fixed
            // subtitle and an empty label, and a tap opens the detail screen instead of the chat.
            if (m.type == 3) {
                holder.binding.cardActionIcon.setBackground(null);
            } else {
                // Gender 1 selects the red circle and the women placeholder. Every other value,
                // including the default 0, gets the purple circle and the men placeholder.
                if (m.gender == 1) {
                    holder.binding.cardActionIcon.setBackgroundResource(R.drawable.circle_red1);
                } else {
                    holder.binding.cardActionIcon.setBackgroundResource(R.drawable.circle_purple2);
                }
            }
            // A placeholder drawable is used when the URL is empty or contains "/avatar/". Only
            // other URLs are loaded from the network and cropped to an oval.
            if (TextUtils.isEmpty(m.avatarUrl) || m.avatarUrl.contains("/avatar/")) {
                if (m.type == 3) {
                    Picasso.with(holder.binding.cardActionIcon.getContext())
                            .load(R.drawable.app_icon)
                            .fit()
                            .into(holder.binding.cardActionIcon);
                } else if (m.gender == 1) {
                    Picasso.with(holder.binding.cardActionIcon.getContext())
                            .load(R.drawable.mypg_image_women)
                            .fit()
                            .into(holder.binding.cardActionIcon);
                } else {
                    Picasso.with(holder.binding.cardActionIcon.getContext())
                            .load(R.drawable.mypg_image_men)
                            .fit()
                            .into(holder.binding.cardActionIcon);
                }
            } else {
                Picasso.with(holder.binding.cardActionIcon.getContext())
                        .load(m.avatarUrl)
                        .fit()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .into(holder.binding.cardActionIcon);
            }
            // The unread marker shows only for unread letter messages. It uses GONE, while the
            // letter image below uses INVISIBLE and keeps its space.
            if (m.hasLetter && m.unread) {
                holder.binding.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.binding.iconView.setVisibility(View.GONE);
            }
            if (m.hasLetter) {
                holder.binding.cardImage.setVisibility(View.VISIBLE);
                if (m.unread) {
                    holder.binding.cardImage.setImageResource(R.drawable.letter);
                } else {
                    holder.binding.cardImage.setImageResource(R.drawable.letter_open);
                }
            } else {
                holder.binding.cardImage.setVisibility(View.INVISIBLE);
            }
            if (m.type == 3) {
                holder.binding.cardSubtitle.setText(getString(R.string.text_information));
                holder.binding.cardActionLabel.setText("");
            } else {
                // The subtitle is the name with the female and male icon strings removed.
                holder.binding.cardSubtitle.setText(
                        m.name.
                                replace(getString(R.string.text_icon_female), "").
                                replace(getString(R.string.text_icon_male), "")
                );
                String age="";
                // Age is shown only when it is positive, followed by a full-width space. Example:
                // age 25 gives text_age_value formatted with 25, then the space, then the location
                // with a fixed literal and all ASCII spaces removed.
                if(m.age>0){
                    age=getString(R.string.text_age_value,m.age)+"　";
                }
                holder.binding.cardActionLabel.setText(
                        age+m.location.replace("日本", "").replace(" ", "")
                );
            }
            holder.binding.cardTitle.setText(m.title);

            if (m.type == 3) {
                // Listeners are set again on every bind because holders are recycled across
                // messages. Each lambda captures this row's Message m.
                holder.binding.cardLayout.setOnClickListener((v) -> openDetail(m, v));
            } else {
                holder.binding.cardLayout.setOnClickListener((v) -> openChat(m, v));
            }
            holder.binding.cardLayout.setOnLongClickListener((v) -> confirmDelete(m, v));
        }

        /**
         * Only the id is passed here. openChat also passes groupId, which stays 0 when field 2 was
         * empty.
         */
        private void openDetail(final Message m, View v) {
            ((MainActivity)getActivity()).showMessageDetail(m.id);
        }

        private void openChat(final Message m, View v) {
            ((MainActivity)getActivity()).showChatFragment(m.id,m.groupId);
        }

        private boolean confirmDelete(final Message m, View v) {
            return deleteConfirm(m.id,m.type);
        }

        class MessageHolder extends RecyclerView.ViewHolder {
            private final MessageItemBaseBinding binding;

            MessageHolder(View v) {
                super(v);
                // The binding is looked up once per holder and reused on every later bind.
                binding = DataBindingUtil.bind(v);
            }
        }
    }
}
