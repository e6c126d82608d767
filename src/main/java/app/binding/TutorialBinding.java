/*
 * Binds a layout whose root is itself a WebView: with no id map, mapBindings fills only slot 0,
 * which becomes webView. The activity variable is only stored, so executeBindings has nothing to
 * apply and just clears the dirty flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import site.obteno.ui.TutorialActivity;

public class TutorialBinding extends BaseWebBinding {
    private static final SparseIntArray viewIds;
    private long dirtyFlags = -1L;

    static {
        // A null map means no views are looked up by id; only the tagged root is found.
        viewIds = null;
    }

    public TutorialBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, viewIds));
    }

    private TutorialBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (WebView) bindings[0]);
        this.webView.setTag(null);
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

    @Override
    public void setActivity(TutorialActivity Activity) {
        // Stores the activity without setting a flag or requesting a rebind, because no binding
        // reads it.
        this.activity = Activity;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the only variable; any other id returns false.
        if (variableId == 1) {
            setActivity((TutorialActivity) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
