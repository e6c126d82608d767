/*
 * Binds the mail address settings view to a MailAddressFragment. The constructor locates the
 * views, wraps three click targets in ClickDispatchers numbered 1 to 3, and marks everything
 * dirty. setModel flags a model change; executeBindings then attaches a shared focus listener to
 * both inputs and, on a full rebind only, the click listeners. onClick reads the current model at
 * click time and does nothing while it is null. After construction, changes to the dirty flags are
 * made under the instance lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import site.obteno.ui.MailAddressFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

public class MailAddressBinding extends BaseMailAddressBinding implements ClickDispatcher.ClickCallback {
    /**
     * Maps layout ids to slots 5 and 6 of the mapBindings array; the remaining slots are found by
     * their binding tags.
     */
    private static final SparseIntArray viewIds;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback11;
    
    private final View.OnClickListener mCallback12;
    
    private final LinearLayout mboundView0;
    
    private final LinearLayout mboundView1;
    
    private final ImageView mboundView4;
    
    /**
     * Zero means no pending work; any set bit makes hasPendingBindings true until the next
     * executeBindings consumes it.
     */
    private long mDirtyFlags;
    
    private MailAddressFocusListener mailModelOnFocusChangeAndroidViewViewOnFocusChangeListener;
    
    public MailAddressBinding(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 7, null, viewIds));
    }

    private MailAddressBinding(DataBindingComponent dataBindingComponent, View view, Object[] array) {
        super(dataBindingComponent, view, 0, (TextView)(array[6]), (EditText)(array[2]), (EditText)(array[3]), (ImageView)(array[5]));
        // Overwritten by invalidateAll at the end of this constructor, which leaves only the
        // full-rebind bit.
        this.mDirtyFlags = -1L;
        // Removes the binding tag strings that mapBindings used to find these views.
        this.primaryInput.setTag((Object)null);
        this.secondaryInput.setTag((Object)null);
        this.mboundView0 = (LinearLayout)(array[0]);
        this.mboundView0.setTag((Object)null);
        this.mboundView1 = (LinearLayout)(array[1]);
        this.mboundView1.setTag((Object)null);
        this.mboundView4 = (ImageView)(array[4]);
        this.mboundView4.setTag((Object)null);
        setRootTag(view);
        // Each number matches an onClick case: 3 submits the credentials, and 1 and 2 clear edit
        // focus.
        this.mCallback10 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 3);
        this.mCallback11 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 1);
        this.mCallback12 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 2);
        invalidateAll();
    }

    @Override
    public void setActivity(MainActivity profileActivity) {
        // Only stored: executeBindings never reads the activity, so no flag is set and no rebind
        // is requested.
        this.activity = profileActivity;
    }

    @Override
    public void setModel(MailAddressFragment profileMailSettingsFragment) {
        this.mailModel = profileMailSettingsFragment;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assignment drops a pending model bit, but 4 & 5 is nonzero, so the full pass still
            // binds the model.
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

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        MailAddressFragment profileMailSettingsFragment;
        synchronized (this) {
            // Copying and clearing together under the lock means a setModel during this pass sets
            // bits for the next pass instead of being lost.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Stays null when the model is null, so the setters below remove any earlier focus
        // listener.
        MailAddressFocusListener profileMailSettingsFragmentOnFocusChangeAndroidViewViewOnFocusChangeListener = null;
        profileMailSettingsFragment = this.mailModel;
        // bit 1: model changed, bit 4: full rebind
        if (((mDirtyFlags & 5L) != 0L) && (profileMailSettingsFragment != null)) {
            if (this.mailModelOnFocusChangeAndroidViewViewOnFocusChangeListener == null) {
                this.mailModelOnFocusChangeAndroidViewViewOnFocusChangeListener = new MailAddressFocusListener();
            }
            profileMailSettingsFragmentOnFocusChangeAndroidViewViewOnFocusChangeListener = this.mailModelOnFocusChangeAndroidViewViewOnFocusChangeListener.bind(profileMailSettingsFragment);
        }
        if ((mDirtyFlags & 5L) != 0L) {
            // After the constructor the flags are 4, so both inputs get the listener; a later
            // setModel leaves 1, which passes here but skips the click block.
            this.primaryInput.setOnFocusChangeListener(profileMailSettingsFragmentOnFocusChangeAndroidViewViewOnFocusChangeListener);
            this.secondaryInput.setOnFocusChangeListener(profileMailSettingsFragmentOnFocusChangeAndroidViewViewOnFocusChangeListener);
        }
        // Click listeners are final and read the model only when clicked, so they need setting
        // only on a full rebind.
        if ((mDirtyFlags & 4L) != 0L) {
            this.mboundView0.setOnClickListener(this.mCallback11);
            this.mboundView1.setOnClickListener(this.mCallback12);
            this.mboundView4.setOnClickListener(this.mCallback10);
        }
    }

    @Override
    public final void onClick(int n, View view) {
        boolean b = false;
        MailAddressFragment profileMailSettingsFragment = null;
        // An unknown id matches no case and does nothing; each case reads mailModel at click time,
        // so a model set after binding is still used.
        switch (n) {
            case 3: {
                profileMailSettingsFragment = this.mailModel;
                b = false;
                if (profileMailSettingsFragment != null) {
                    b = true;
                }
                if (b) profileMailSettingsFragment.submitCredentials();
                break;
            }
            case 1: {
                profileMailSettingsFragment = this.mailModel;
                b = false;
                if (profileMailSettingsFragment != null) {
                    b = true;
                }
                if (b) profileMailSettingsFragment.clearEditFocus();
                break;
            }
            case 2: {
                profileMailSettingsFragment = this.mailModel;
                b = false;
                if (profileMailSettingsFragment != null) {
                    b = true;
                }
                if (b) profileMailSettingsFragment.clearEditFocus();
                break;
            }
        }
    }

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.headerBackground, 5);
        viewIds.put(R.id.currentMailAddress, 6);
    }
    
    public static class MailAddressFocusListener implements View.OnFocusChangeListener {
        private MailAddressFragment model;

        public MailAddressFocusListener bind(MailAddressFragment profileMailSettingsFragment) {
            this.model = profileMailSettingsFragment;
            return (profileMailSettingsFragment != null) ? this : null;
        }

        @Override
        public void onFocusChange(android.view.View srcView, boolean startFocus) {
            // Views hold this listener only while its model is non-null: bind(null) clears model
            // but returns null, and executeBindings then sets null on both inputs.
            this.model.onFocusChanged(srcView, startFocus);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 2 is the one setModel notifies; any id other than 1 and 2 returns false, telling the
        // caller this binding has no such variable.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setModel((MailAddressFragment) variable);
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
