/*
 * Locates the expandable item's five views and binds no data. No variables are accepted and
 * executeBindings only clears the dirty flags, so the class serves as a typed holder for the
 * views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.R;

public class ExpandableItemBindingImpl extends ExpandableItemBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 4 are found by resource id; slot 0, the container, comes from the layout's
        // binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.toggle, 2);
        sViewsWithIds.put(R.id.arrow, 3);
        sViewsWithIds.put(R.id.divider, 4);
    }

    private long dirtyFlags;

    public ExpandableItemBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(
                component,
                view,
                5,
                null,
                sViewsWithIds));
    }

    private ExpandableItemBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // Views are passed in the base class's parameter order, not slot order: arrow is slot 3,
        // divider 4, container 0, title 1 and toggle 2.
        super(component, view, 0, (ImageView) objects[3], (View) objects[4], (LinearLayout) objects[0], (TextView) objects[1],
                (ImageView) objects[2]);
        dirtyFlags = -1L;
        container.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // The single bit only makes hasPendingBindings report true until the next
            // executeBindings pass.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
