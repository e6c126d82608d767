/*
 * Binds a list screen: the header image and RecyclerView are found through an id map, and the
 * presenter and activity are kept as plain references. Setting either reference marks nothing
 * dirty and requests no rebind, so executeBindings only clears the flag word that invalidateAll
 * sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.FavoriteFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

public class ListBindingImpl extends ListBinding {

    /**
     * headerBackground is slot 1 and recyclerView slot 2; slot 0 is the root LinearLayout.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.headerBackground, 1);
        viewIdMap.put(R.id.recyclerView, 2);
    }
    /**
     * Every bit is set until the constructor's invalidateAll writes 0x4.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;

    public ListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root, the header image and the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdMap));
    }
    private ListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (RecyclerView) bindings[2]
            );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // Queues the first rebind; until it runs, hasPendingBindings returns true.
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
    /**
     * Only stores the reference; no flag is set and no rebind follows.
     */
    @Override
    public void setActivity(@Nullable MainActivity Activity) {
        this.activity = Activity;
    }
    @Override
    public void setPresenter(@Nullable FavoriteFragment Presenter) {
        this.presenter = Presenter;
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
