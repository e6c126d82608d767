/*
 * Declares the views and variables of a search list layout. Four icons and a RecyclerView arrive
 * through the constructor and are kept in public final fields. The activity and page fields stay
 * null until a subclass setter stores them; the subclass supplies the setters and any binding
 * logic.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.MainActivity;
import site.obteno.ui.SearchListFragment;

/**
 * Base for a search list layout with four icons and a list. The activity and page are stored by
 * the subclass's setters.
 */
public abstract class RecyclerPageBaseBinding extends ViewDataBinding {

    public final ImageView iconFirst;

    public final RecyclerView recyclerList;

    public final ImageView iconSecond;
    public final ImageView iconThird;
    public final ImageView iconFourth;

    protected MainActivity activity;
    protected SearchListFragment page;

    /**
     * Views are stored as given. Subclasses pick the bindings index for each, and localFieldCount
     * is 0 in the shown subclasses.
     */
    protected RecyclerPageBaseBinding( Object bindingComponent, View root, int localFieldCount, ImageView iconFirst,
                                RecyclerView recyclerList, ImageView iconSecond, ImageView iconThird, ImageView iconFourth ) {

        // localFieldCount goes straight to ViewDataBinding, where it sizes the observed-field
        // slots.
        super( bindingComponent, root, localFieldCount );

        this.iconFirst = iconFirst;
        this.recyclerList = recyclerList;
        this.iconSecond = iconSecond;
        this.iconThird = iconThird;
        this.iconFourth = iconFourth;
    }

    public abstract void setActivity( MainActivity activity );

    public abstract void setPage( SearchListFragment page );
}
