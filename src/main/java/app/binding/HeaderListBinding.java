/*
 * Binds the header-with-list layout and routes two clicks. ClickDispatcher objects created with
 * ids 1 and 2 call back into onClick, which opens settings through the view model or the post
 * screen through the activity. setViewModel and setActivity store their variable, set a dirty bit
 * and request a rebind, and setVariable dispatches to them by id. executeBindings attaches the
 * listeners only when the invalidateAll bit is set. Every read and write of the dirty flags holds
 * the instance lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import callback.ClickDispatcher;
import site.obteno.ui.BbsListFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

public class HeaderListBinding extends HeaderListBaseBinding implements ClickDispatcher.ClickCallback {

    private final RelativeLayout mboundView0;
    private final ImageView mboundView1;

    /**
     * Created once in the constructor and reused, so every rebind attaches the same listener
     * objects rather than new ones.
     */
    private final View.OnClickListener clickListener1;
    private final View.OnClickListener clickListener2;

    /**
     * Case 2 uses activity, not viewModel, so posting opens with only the activity set. Each
     * reference is read at click time, and a null one makes the click do nothing.
     */
    @Override
    public final void onClick(int which, View v) {
        switch (which) {
            case 1:
                BbsListFragment _t = viewModel;
                if (_t != null) {
                    _t.openSettings();
                }
                break;
            case 2:
                MainActivity mainActivity = activity;
                if (mainActivity != null) {
                    mainActivity.showBbsPostFragment();
                }
                break;
        }
    }

    /**
     * Only slots 3 to 5 are listed by id here; slots 0 to 2 (root, mboundView1 and backIcon) are
     * not in this table, so mapBindings fills them some other way than by view id.
     */
    private static final SparseIntArray sViewIdIndex = new SparseIntArray();

    static {
        sViewIdIndex.put(R.id.header, 3);
        sViewIdIndex.put(R.id.headerBackground, 4);
        sViewIdIndex.put(R.id.recyclerView, 5);
    }

    public HeaderListBinding(DataBindingComponent bindingComponent, View root) {
        // Six slots cover indexes 0 to 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewIdIndex));
    }

    private HeaderListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (ImageView) bindings[2],
                (RelativeLayout) bindings[3],
                (ImageView) bindings[4],
                (RecyclerView) bindings[5]
        );
        this.backIcon.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        clickListener1 = new ClickDispatcher(this, 1);
        // Both listeners are assigned before invalidateAll, so executeBindings finds them set when
        // it runs.
        clickListener2 = new ClickDispatcher(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags with 0x4 rather than adding it, dropping any 0x1 or 0x2 bits;
            // executeBindings acts only on 0x4.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }

        }
        return false;
    }

    @Override
    public void setActivity(MainActivity activity) {
        this.activity = activity;
        synchronized (this) {
            // Bit 0x2 makes hasPendingBindings true, but executeBindings does nothing for it
            // because the activity is read only when a click arrives.
            mDirtyFlags |= 0x2L;
        }
        // Property id 1 is the same id that setVariable maps to setActivity.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setViewModel(BbsListFragment viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Property id 2 is the same id that setVariable maps to setViewModel.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing the flags under the lock means a setter called during binding
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Example: after construction the flags are 0x4, so both listeners are attached; a later
        // setViewModel leaves only 0x1, and this test skips them since they are already in place.
        if ((dirtyFlags & 0x4L) != 0) {
            this.backIcon.setOnClickListener(clickListener2);
            // mboundView1 gets listener 1, which calls openSettings, and backIcon gets listener 2,
            // which calls showBbsPostFragment.
            this.mboundView1.setOnClickListener(clickListener1);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): activity
        flag 2 (0x4L): invalidateAll
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // An unknown id returns false and changes nothing; a value of the wrong type makes the
        // cast throw ClassCastException.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setViewModel((BbsListFragment) variable);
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
