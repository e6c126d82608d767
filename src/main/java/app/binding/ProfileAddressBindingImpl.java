/*
 * Binds the profile address layout so that a tap on the edit button asks the
 * ProfileAddressActivity to reverse geocode. The single ClickDispatcher is attached on a full
 * rebind, and the activity is read only when the tap arrives.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.ProfileAddressActivity;
import site.obteno.ui.R;

public class ProfileAddressBindingImpl extends ProfileAddressBinding implements callback.ClickDispatcher.ClickCallback {

    private static final SparseIntArray sViewsWithIds;

    static {
        // Header and image are found by id in slots 2 and 3; slot 0, the root layout, and slot 1,
        // the edit button, come from binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header, 2);
        sViewsWithIds.put(R.id.ProfileAddress_Image, 3);
    }

    private long dirtyFlags;

    private final LinearLayout root;

    private final View.OnClickListener clickListener;

    public ProfileAddressBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, null, sViewsWithIds));
    }

    private ProfileAddressBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // The base constructor takes image, button and header, so slots 3, 1 and 2 are passed in
        // that order.
        super(component, view, 0, (ImageView) objects[3], (ImageView) objects[1], (RelativeLayout) objects[2]);
        dirtyFlags = -1;
        editButton.setTag(null);
        root = (LinearLayout) objects[0];
        root.setTag(null);
        setRootTag(view);
        clickListener = new callback.ClickDispatcher(this, 1);
        invalidateAll();
    }

    @Override
    public final void onClick(int i, View view) {
        // The dispatcher id is ignored because this binding creates a single listener; a null
        // activity makes the tap do nothing.
        ProfileAddressActivity profileaddressactivity = activity;
        boolean flag = false;
        if (profileaddressactivity != null)
            flag = true;
        if (flag)
            profileaddressactivity.reverseGeocode();
    }

    @Override
    protected void executeBindings() {
        long l;
        synchronized (this) {
            l = dirtyFlags;
            dirtyFlags = 0L;
        }
        // Only bit 2, set by invalidateAll, attaches the listener; setActivity sets bit 1 and
        // leaves the listener as it is.
        if ((l & 2L) != 0L)
            editButton.setOnClickListener(clickListener);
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
    public void setActivity(ProfileAddressActivity profileaddressactivity) {
        // Notifies variable id 1 and requests a rebind that clears the flag.
        activity = profileaddressactivity;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is accepted; other ids return false.
        if (variableId == 1) {
            setActivity((ProfileAddressActivity) variable);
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
