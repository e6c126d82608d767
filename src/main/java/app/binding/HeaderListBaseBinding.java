/*
 * Declares four views and two variables, a BbsListFragment view model and a MainActivity, for a
 * header-over-list screen. The subclass assigns the protected variables through the abstract
 * setters and reads them when a click arrives.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.BbsListFragment;
import site.obteno.ui.MainActivity;

abstract public class HeaderListBaseBinding extends ViewDataBinding {

    /**
     * The views are stored as passed, in the order backIcon, header, headerBackground,
     * recyclerView, and the subclass must supply them in that order.
     */
    protected HeaderListBaseBinding(Object bindingComponent, View root_, int localFieldCount
            , ImageView backIcon
            , RelativeLayout header
            , ImageView headerBackground
            , RecyclerView recyclerView
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.backIcon = backIcon;
        this.header = header;
        this.headerBackground = headerBackground;
        this.recyclerView = recyclerView;
    }

    public abstract void setViewModel(BbsListFragment viewModel);

    public abstract void setActivity(MainActivity activity);

    // variables
    protected BbsListFragment viewModel;

    /**
     * Null until setActivity is called; HeaderListBinding checks for null before using it, as it
     * does for viewModel.
     */
    protected MainActivity activity;

    public final ImageView backIcon;
    public final RelativeLayout header;
    public final ImageView headerBackground;
    public final RecyclerView recyclerView;
}
