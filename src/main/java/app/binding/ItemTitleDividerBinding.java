/*
 * Exposes the four views of a titled divider item: the root LinearLayout, title and content text
 * views, and a plain divider view. All are final and supplied by a subclass constructor.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ItemTitleDividerBinding extends ViewDataBinding {
  @NonNull
    public final TextView content;
  @NonNull
    public final View divider;
  @NonNull
    public final LinearLayout root;
  @NonNull
    public final TextView title;

    protected ItemTitleDividerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView content, View divider, LinearLayout root, TextView title
) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.divider = divider;
        this.root = root;
        this.title = title;
  }

}
