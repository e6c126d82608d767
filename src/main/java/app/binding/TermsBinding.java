/*
 * Binds a terms layout that has no expressions. mapBindings fills four slots; three go to the base
 * class and the root stays here. The setters only store the activity and the model in fields that
 * BaseTermsBinding declares. The dirty flags make hasPendingBindings report true until the first
 * executeBindings pass clears them, and invalidateAll sets them again and schedules another pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MainActivity;
import site.obteno.ui.R;
import site.obteno.ui.TermsFragment;

/**
 * Has no bound expressions: there are no listeners, and setting the model or activity changes
 * nothing on screen.
 */
public class TermsBinding extends BaseTermsBinding {
    private static final SparseIntArray viewIds;
    private final LinearLayout mboundView0;
    private long mDirtyFlags;
    
    public TermsBinding(DataBindingComponent dataBindingComponent, View view) {
        // Four slots: slots 1 to 3 are filled through viewIds, and slot 0 is the tagged root
        // layout.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 4, null, viewIds));
    }

    private TermsBinding(DataBindingComponent dataBindingComponent, View view, Object[] array) {
        // The base parameters get slot 3 (R.id.content), slot 1 (R.id.headerBackground) and slot 2
        // (R.id.headerTitle), in that order.
        super(dataBindingComponent, view, 0, (TextView)(array[3]), (ImageView)(array[1]), (TextView)(array[2]));
        // invalidateAll below overwrites this with 4. No individual bit is ever read; only whether
        // the value is zero matters.
        this.mDirtyFlags = -1L;
        this.mboundView0 = (LinearLayout)(array[0]);
        this.mboundView0.setTag((Object)null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void setActivity(MainActivity profileActivity) {
        // Stored without a dirty bit or a rebind, because no binding reads the activity.
        this.activity = profileActivity;
    }

    /**
     * Stores the model without marking dirty, since executeBindings reads nothing.
     */
    @Override
    public void setModel(TermsFragment profileTermsFragment) {
        this.model = profileTermsFragment;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * Only clears the flags, so hasPendingBindings returns false after the first pass.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.headerBackground, 1);
        viewIds.put(R.id.headerTitle, 2);
        viewIds.put(R.id.content, 3);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 sets the activity and id 2 the model. Other ids return false, and a value of the
        // wrong type throws from the cast.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setModel((TermsFragment) variable);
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
