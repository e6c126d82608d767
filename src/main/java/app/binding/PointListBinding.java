/*
 * Declares the views and variables of a layout with a title over a list. A subclass passes the two
 * views through the constructor and implements both setters. The protected activity and page
 * fields are there for that subclass to fill.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.BillingFragment;
import site.obteno.ui.MainActivity;

/**
 * Base for a layout with a title and a list. The activity and the BillingFragment page are stored
 * by the subclass setters.
 */
public abstract class PointListBinding extends ViewDataBinding {

    public final TextView titleText;
    public final RecyclerView recyclerList;

    /**
     * Both fields stay null until the matching setter assigns them.
     */
    protected MainActivity activity;
    protected BillingFragment page;

    /**
     * localFieldCount is passed straight to ViewDataBinding.
     */
    protected PointListBinding( Object bindingComponent, View root, int localFieldCount,
                                       TextView titleText, RecyclerView recyclerList ) {

        super( bindingComponent, root, localFieldCount );

        this.titleText = titleText;
        this.recyclerList = recyclerList;
    }

    public abstract void setActivity( MainActivity activity );

    public abstract void setPage( BillingFragment page );
}
