/*
 * Abstract base for the BBS settings card binding. It stores the five bound views passed in at
 * construction, and leaves subclasses to fill activity and page through the abstract setters. Its
 * constructor only forwards component, root and local field count to ViewDataBinding before
 * assigning the views.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.BbsSettingFragment;
import site.obteno.ui.MainActivity;

public abstract class CardRecyclerBaseBinding extends ViewDataBinding {

    public final ImageView iconFirst;
    public final CardView cardView;
    public final RelativeLayout rowLayout;
    public final ImageView iconSecond;
    public final RecyclerView recyclerList;

    /**
     * Filled only by subclass setters. CardHeaderBinding looks up page each time its icon is
     * tapped.
     */
    protected MainActivity activity;
    protected BbsSettingFragment page;

    protected CardRecyclerBaseBinding( Object bindingComponent, View root, int localFieldCount, ImageView iconFirst,
                                       CardView cardView, RelativeLayout rowLayout, ImageView iconSecond, RecyclerView recyclerList ) {

        super( bindingComponent, root, localFieldCount );

        this.iconFirst = iconFirst;
        this.cardView = cardView;
        this.rowLayout = rowLayout;
        this.iconSecond = iconSecond;
        this.recyclerList = recyclerList;
    }

    public abstract void setActivity( MainActivity activity );

    public abstract void setPage( BbsSettingFragment page );
}
