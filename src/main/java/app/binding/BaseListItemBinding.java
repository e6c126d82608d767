/*
 * Base for the list item binding, exposing its root LinearLayout, title and content TextViews and
 * divider View as public final fields set once in the constructor; the subclass supplies them from
 * its mapped view array.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class BaseListItemBinding extends ViewDataBinding {
    public final TextView contentText;
    public final View divider;
    public final LinearLayout rootLayout;
    public final TextView titleText;

    protected BaseListItemBinding(Object bindingComponent, View root, int localFieldCount, TextView contentText, View divider, LinearLayout rootLayout, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.contentText = contentText;
        this.divider = divider;
        this.rootLayout = rootLayout;
        this.titleText = titleText;
    }
}
