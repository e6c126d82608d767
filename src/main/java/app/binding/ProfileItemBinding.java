/*
 * Binds a profile row that has no variables. The public constructor has mapBindings fill a
 * four-slot array from the layout, and the private one casts those slots into the base fields. A
 * dirty flag records whether a rebind is pending: invalidateAll sets it and schedules a rebind,
 * and executeBindings clears it. setVariable and onFieldChange reject every request by returning
 * false.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import site.obteno.ui.R;

/**
 * Binds a title, content and divider row. The root LinearLayout at bindings[0] goes to the base
 * constructor, so this class keeps no root field of its own.
 */
public class ProfileItemBinding extends ProfileItemBaseBinding {

    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Indices 1 to 3 must match the casts of bindings[] in the private constructor. Index 0 is
        // always the root.
        viewIdMap.put(R.id.title, 1);
        viewIdMap.put(R.id.content, 2);
        viewIdMap.put(R.id.divider, 3);
    }
    /**
     * Starts with every bit set. The constructor's markDirty replaces this with the single 0x1
     * bit.
     */
    private long dirtyFlags = -1L;

    public ProfileItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root at 0 plus the three mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewIdMap));
    }
    /**
     * Casts follow the base parameter order. Slot 2 (R.id.content) goes to titleText, slot 3
     * (R.id.divider) to divider, slot 0 to contentLayout, and slot 1 (R.id.title) to contentText.
     */
    private ProfileItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (View) bindings[3]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[1]
            );
        // The root's layout tag was needed only by mapBindings, so it is cleared now that the root
        // is held as contentLayout.
        this.contentLayout.setTag(null);
        // Ties the root view to this binding so the binding can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Nothing is applied here, so clearing the flags is all this does.
        synchronized(this) {
                this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value reports pending work, including the initial -1.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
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
