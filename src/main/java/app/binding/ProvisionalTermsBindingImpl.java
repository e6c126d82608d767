/*
 * Binds the provisional terms layout to a ProvisionalTermsActivity. mapBindings fills five slots;
 * the constructor hands three to the base class and keeps the root and a clickable image itself.
 * One ClickDispatcher routes that image's clicks to onClick. Only a full invalidation makes
 * executeBindings attach the listener. setActivity just stores the activity, which onClick reads
 * at click time.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import site.obteno.ui.ProvisionalTermsActivity;
import site.obteno.ui.R;

/**
 * Binds the provisional terms screen. The single click target, mboundView1, closes the activity.
 */
public class ProvisionalTermsBindingImpl extends ProvisionalTermsBinding implements ClickDispatcher.ClickCallback {
    private static final SparseIntArray viewIds;
    /**
     * Created once and reused on every full rebind, so the same listener instance is attached each
     * time.
     */
    private final View.OnClickListener mCallback1;
    private final LinearLayout mboundView0;
    private final ImageView mboundView1;
    /**
     * Bit 1 means the activity changed and bit 2 means a full rebind. The value starts at -1 and
     * is replaced by 2 in markAllDirty.
     */
    private long mDirtyFlags;
    
    public ProvisionalTermsBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        // Five slots: slots 2, 3 and 4 are the header background, header title and content found
        // through viewIds, and slots 0 and 1 come from layout tags.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 5, null, viewIds));
    }

    private ProvisionalTermsBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] array) {
        // The base parameters receive slot 4 (R.id.content), slot 2 (R.id.headerBackground) and
        // slot 3 (R.id.headerTitle), in that order.
        super(dataBindingComponent, view, 0, (TextView)(array[4]), (ImageView)(array[2]), (TextView)(array[3]));
        this.mDirtyFlags = -1L;
        this.mboundView0 = (LinearLayout)(array[0]);
        this.mboundView0.setTag((Object)null);
        this.mboundView1 = (ImageView)(array[1]);
        this.mboundView1.setTag((Object)null);
        setRootTag(view);
        // Must be built before invalidateAll, because the rebind it requests attaches mCallback1.
        // Source id 1 is the value onClick receives.
        this.mCallback1 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 1);
        invalidateAll();
    }

    /**
     * Marks bit 1 and requests a rebind, though executeBindings acts only on bit 2. The click
     * handler reads activity when the click happens.
     */
    @Override
    public void setActivity(ProvisionalTermsActivity splashTermsActivity) {
        this.activity = splashTermsActivity;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        // Property id 1 matches variable id 1 in setVariable, so observers of that property learn
        // that the activity changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        synchronized (this) {
            // Copies and clears the flags under the lock, so a flag set while the views are being
            // updated survives for the next pass. Example: construction leaves 2 and setActivity
            // makes it 3; here it becomes 0 and bit 2 attaches the listener. A later setActivity
            // leaves only 1, which attaches nothing.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // the click listener is only bound on a full rebind
        if ((mDirtyFlags & 2L) != 0L) {
            this.mboundView1.setOnClickListener(this.mCallback1);
        }
    }

    @Override
    public final void onClick(int n, View view) {
        // Only one callback exists, so n is ignored. Nothing happens while activity is null.
        ProvisionalTermsActivity splashTermsActivity = this.activity;
        boolean b = false;
        if (splashTermsActivity != null) {
            b = true;
        }
        if (b) splashTermsActivity.close();
    }

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.headerBackground, 2);
        viewIds.put(R.id.headerTitle, 3);
        viewIds.put(R.id.content, 4);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the activity. Any other id returns false, telling the caller the variable is
        // unknown here. A value of another type under id 1 throws ClassCastException from the
        // cast.
        if (variableId == 1) {
            setActivity((ProvisionalTermsActivity) variable);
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
