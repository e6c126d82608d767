/*
 * Keeps sixteen views of a profile screen in public final fields, among them buttons, an input
 * field, title and subtitle text, a list and a thumbnail. It also declares abstract setters for a
 * ProfileFragment view model and a MainActivity, which a subclass must implement by assigning the
 * protected variables. The subclass calls the protected constructor once with the views in a fixed
 * order. After that the view references never change, while viewModel and activity can be replaced
 * through the setters.
 */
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

    /**
     * Sixteen view arguments follow localFieldCount, and swapping two of the same type would still
     * compile but store the wrong view.
     */
    protected ProfileBaseBinding(Object bindingComponent, View root_, int localFieldCount
            , ImageView attachButton
            , ImageView likeButton
            , ImageView limitButton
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
            , ImageView thumbnail
            , TextView userInfo
    ) {
        // Each field takes the argument at its position, whatever the parameter is called.
        // sendButton holds the headerBackground argument,
        // so check the mapping before using a field.
        super(bindingComponent, root_, localFieldCount);
        this.attachButton = attachButton;
        this.likeButton = likeButton;
        this.limitButton = limitButton;
        this.menuButton = menuButton;
        // The circle1 and circle3 arguments become closeButton and clearButton, while circle2
        // keeps its name.
        this.closeButton = circle1;
        this.circle2 = circle2;
        this.clearButton = circle3;
        this.inputField = inputField;
        this.sendButton = headerBackground;
        this.titleView = title;
        // The imageFilter argument is stored as subtitleView, listBackground as footerLayout and
        // selfIntroduction as emptyView, so code that knows a view by its layout name should look
        // up the matching field here.
        this.subtitleView = imageFilter;
        this.footerLayout = listBackground;
        this.listView = recyclerView;
        this.emptyView = selfIntroduction;
        this.thumbnail = thumbnail;
        // The userInfo argument is stored as countView.
        this.countView = userInfo;
    }

    public abstract void setViewModel(ProfileFragment viewModel);

    public abstract void setActivity(MainActivity activity);

    // variables
    protected ProfileFragment viewModel;

    /**
     * Both variables stay null until the subclass's setters assign them.
     */
    protected MainActivity activity;

    public final ImageView attachButton;
    public final ImageView likeButton;
    public final ImageView limitButton;
    public final ImageView menuButton;
    public final ImageView closeButton;
    public final ImageView circle2;
    public final ImageView clearButton;
    public final EditText inputField;
    public final ImageView sendButton;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout footerLayout;
    public final RecyclerView listView;
    public final TextView emptyView;
    public final ImageView thumbnail;
    public final TextView countView;
}
