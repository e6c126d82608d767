/*
 * Binds a layout whose RelativeLayout root holds one ImageView: the public constructor collects
 * the views with mapBindings, the private one passes the image to BaseBannerBinding, and because
 * no variables exist, executeBindings only clears the dirty flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import site.obteno.ui.R;

public class BannerBinding extends BaseBannerBinding {
    /**
     * Maps the banner id to slot 1; slot 0 is the root, so mapBindings is asked for two slots.
     */
    private static final SparseIntArray viewIds;
    private final RelativeLayout rootLayout;
    /**
     * Every bit is set, so hasPendingBindings is true until the first executeBindings; the
     * constructor's invalidateAll narrows it to 0x1.
     */
    private long dirtyFlags = -1L;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIds = sparseIntArray;
        sparseIntArray.put(R.id.banner, 1);
    }

    public BannerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIds));
    }

    private BannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[1]);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's binding tag before setRootTag records this binding on the root view.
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
