/*
 * Locates the help detail layout's root, title and content views without binding any data to them.
 * The setters only keep their arguments and mark nothing dirty, while executeBindings just clears
 * the bit set by invalidateAll.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.HelpDetailFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

public class TitleContentBindingImpl extends TitleContentBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        // Title and content are found by id in slots 1 and 2; slot 0, the root layout, comes from
        // its binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.content, 2);
    }

    private long dirtyFlags;

    private final LinearLayout root;

    public TitleContentBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, null, sViewsWithIds));
    }

    private TitleContentBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // The base constructor takes content before title, so slot 2 is passed ahead of slot 1.
        super(component, view, 0, (TextView) objects[2], (TextView) objects[1]);
        // The -1 does not last, because invalidateAll at the end of the constructor leaves only
        // bit 4.
        dirtyFlags = -1;
        root = (LinearLayout) objects[0];
        root.setTag(null);
        setRootTag(view);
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
            return false;
        }
    }

    @Override
    public void setActivity(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void setViewModel(HelpDetailFragment helpdetailfragment) {
        viewModel = helpdetailfragment;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the activity and id 2 the view model; other ids return false.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setViewModel((HelpDetailFragment) variable);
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
