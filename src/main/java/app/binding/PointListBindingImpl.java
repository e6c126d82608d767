/*
 * Binds a point list screen by mapping a point text view and a RecyclerView into slots and passing
 * them to PointListBinding. The page and activity setters store their argument in base-class
 * fields without touching the flag word. invalidateAll sets 0x4 and requests a rebind, and
 * executeBindings only clears the flags, so a rebind changes no view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.BillingFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

public class PointListBindingImpl extends PointListBinding {

    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // pointText is slot 1 and recyclerView slot 2, matching the casts in the private
        // constructor; slot 0 is the root LinearLayout.
        viewIdMap.put(R.id.pointText, 1);
        viewIdMap.put(R.id.recyclerView, 2);
    }
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;

    public PointListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root plus the two mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdMap));
    }
    private PointListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (RecyclerView) bindings[2]
            );
        // The root is kept in a private field so its tag can be cleared before setRootTag stores
        // this binding on it.
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void setActivity(@Nullable MainActivity Activity) {
        this.activity = Activity;
    }
    /**
     * Stores the page only; the flags are not changed, so hasPendingBindings is unaffected.
     */
    @Override
    public void setPage(@Nullable BillingFragment Page) {
        this.page = Page;
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x4L;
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
