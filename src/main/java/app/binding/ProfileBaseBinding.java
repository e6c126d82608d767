package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.MainActivity;
import site.obteno.ui.ProfileFragment;

/**
 * Base for ProfileBinding. It holds the views and the fragment and activity variables.
 */
abstract public class ProfileBaseBinding extends ViewDataBinding {

    protected ProfileBaseBinding(Object bindingComponent, View root_, int localFieldCount
            , ImageView backButton
            , ImageView searchButton
            , ImageView sortButton
            , ImageView menuButton
            , ImageView circle1
            , ImageView circle2
            , ImageView circle3
            , EditText inputField
            , ImageView headerBackground
            , TextView title
            , TextView imageFilter
            , LinearLayout listBackground
            , RecyclerView recyclerView
            , TextView selfIntroduction
            , ImageView sendButton
            , TextView userInfo
    ) {
        // Each field takes the argument at its position, whatever the parameter is called.
        // sendButton holds the headerBackground argument and filterButton the sendButton argument,
        // so check the mapping before using a field.
        super(bindingComponent, root_, localFieldCount);
        this.backButton = backButton;
        this.searchButton = searchButton;
        this.sortButton = sortButton;
        this.menuButton = menuButton;
        this.closeButton = circle1;
        this.attachButton = circle2;
        this.clearButton = circle3;
        this.inputField = inputField;
        this.sendButton = headerBackground;
        this.titleView = title;
        this.subtitleView = imageFilter;
        this.footerLayout = listBackground;
        this.listView = recyclerView;
        this.emptyView = selfIntroduction;
        this.filterButton = sendButton;
        this.countView = userInfo;
    }

    public abstract void setViewModel(ProfileFragment viewModel);

    public abstract void setActivity(MainActivity activity);

    // variables
    protected ProfileFragment viewModel;

    protected MainActivity activity;

    public final ImageView backButton;
    public final ImageView searchButton;
    public final ImageView sortButton;
    public final ImageView menuButton;
    public final ImageView closeButton;
    public final ImageView attachButton;
    public final ImageView clearButton;
    public final EditText inputField;
    public final ImageView sendButton;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout footerLayout;
    public final RecyclerView listView;
    public final TextView emptyView;
    public final ImageView filterButton;
    public final TextView countView;
}
