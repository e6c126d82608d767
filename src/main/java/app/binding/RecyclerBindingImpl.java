/*
 * Locates the help list's root layout and RecyclerView but binds no data to them. The two setters
 * only store their arguments without marking anything dirty. executeBindings merely clears the
 * flags set by invalidateAll, so the binding works as a typed holder for the list view and its
 * owners.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.HelpListFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

public class RecyclerBindingImpl extends RecyclerBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        // The RecyclerView is found by id in slot 1; slot 0, the root layout, comes from its
        // binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerView, 1);
    }

    private long dirtyFlags;

    private final LinearLayout root;

    public RecyclerBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(
                component,
                view,
                2,
                null,
                sViewsWithIds));
    }

    private RecyclerBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0, (RecyclerView) objects[1]);
        dirtyFlags = -1L;
        root = (LinearLayout) objects[0];
        root.setTag(null);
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

    @Override
    public void setActivity(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void setViewModel(HelpListFragment helplistfragment) {
        viewModel = helplistfragment;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 only makes hasPendingBindings report true until the next executeBindings.
            dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the activity and id 2 the view model; other ids return false, and a value of the
        // wrong type throws ClassCastException.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setViewModel((HelpListFragment) variable);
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
