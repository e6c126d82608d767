/*
 * Binds a screen with a header image and two image-and-list pairs, mapping five views by id into
 * slots and handing them to ThreeIconListBinding. The presenter and activity setters only store
 * references. The flag word is set by invalidateAll and cleared by executeBindings, so a rebind
 * changes no view.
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

import site.obteno.ui.MainActivity;
import site.obteno.ui.R;
import site.obteno.ui.SettingFragment;

public class ThreeIconListBindingImpl extends ThreeIconListBinding {

    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Slot 0 is the root LinearLayout; slots 1 to 5 hold header, circle1, recyclerView1,
        // circle2 and recyclerView2 in that order.
        viewIdMap.put(R.id.headerBackground, 1);
        viewIdMap.put(R.id.circle1, 2);
        viewIdMap.put(R.id.recyclerView1, 3);
        viewIdMap.put(R.id.circle2, 4);
        viewIdMap.put(R.id.recyclerView2, 5);
    }
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;

    public ThreeIconListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root and the five mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewIdMap));
    }
    private ThreeIconListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to the base parameter order: circle1 (slot 2) becomes imageA,
        // circle2 (slot 4) imageB, slot 1 headerBackground, recyclerView1 (slot 3) recyclerViewA
        // and recyclerView2 (slot 5) recyclerViewB.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[4]
            , (ImageView) bindings[1]
            , (RecyclerView) bindings[3]
            , (RecyclerView) bindings[5]
            );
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
     * Stores the presenter without setting a flag or requesting a rebind.
     */
    @Override
    public void setPresenter(@Nullable SettingFragment Presenter) {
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
