/*
 * Binds a list item layout whose root LinearLayout holds a title, a content text and a divider;
 * the public constructor maps the views by id, the private one passes them to BaseListItemBinding,
 * and with no variables executeBindings only clears the dirty flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import site.obteno.ui.R;

public class ListItemBinding extends BaseListItemBinding {
    /**
     * Slots 1 to 3 hold the title, content and divider ids; slot 0 is the root, giving the
     * four-slot array.
     */
    private static final SparseIntArray viewIds;
    /**
     * Every bit is set until the constructor's invalidateAll writes 0x1.
     */
    private long dirtyFlags = -1L;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIds = sparseIntArray;
        sparseIntArray.put(R.id.title, 1);
        viewIds.put(R.id.content, 2);
        viewIds.put(R.id.divider, 3);
    }

    public ListItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIds));
    }

    private ListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes content, divider, root, title, so the slots go in as 2, 3, 0,
        // 1 rather than in index order.
        super(bindingComponent, root, 0, (TextView) bindings[2], (View) bindings[3], (LinearLayout) bindings[0], (TextView) bindings[1]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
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
