/*
 * Base binding for an expandable list item, exposing the title, toggle and arrow images, divider
 * and container as public fields that a subclass fills from the inflated layout; it declares no
 * variables.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ExpandableItemBinding extends ViewDataBinding {
    public final ImageView arrow;
    public final View divider;
    public final LinearLayout container;
    public final TextView title;
    public final ImageView toggle;

    protected ExpandableItemBinding(Object obj, View view, int i, ImageView imageview, View view1, LinearLayout linearlayout,
                                    TextView textview, ImageView imageview1) {
        super(obj, view, i);
        arrow = imageview;
        divider = view1;
        container = linearlayout;
        title = textview;
        toggle = imageview1;
    }
}
