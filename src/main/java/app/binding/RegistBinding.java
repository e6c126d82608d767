/*
 * Wires the registration screen to a RegistActivity through data binding. The constructor locates
 * fifteen views with mapBindings, passes them to BaseRegistBinding, gives nine click targets a
 * ClickDispatcher each and requests a full rebind. setActivity marks the activity dirty.
 * executeBindings then attaches or removes the shared focus listener, and on a full rebind it also
 * sets the click listeners. onClick turns a dispatcher number into an activity call and ignores
 * clicks while no activity is set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import site.obteno.ui.R;
import site.obteno.ui.RegistActivity;

/**
 * Binds the registration screen: nine click targets, plus one focus listener shared by messageInput
 * and nameInput, all forwarding to RegistActivity.
 */
public class RegistBinding extends BaseRegistBinding implements ClickDispatcher.ClickCallback {
    /**
     * Slots 12 to 14 are found by layout id; the other slots come from binding tags.
     */
    private static final SparseIntArray viewIds;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    
    private final View.OnClickListener mCallback4;
    
    private final View.OnClickListener mCallback5;
    
    private final View.OnClickListener mCallback6;
    
    private final View.OnClickListener mCallback7;
    
    private final View.OnClickListener mCallback8;
    
    private final View.OnClickListener mCallback9;
    
    private final LinearLayout mboundView1;
    
    private final LinearLayout mboundView10;
    
    private final LinearLayout mboundView7;
    
    private final LinearLayout mboundView8;
    
    private final LinearLayout mboundView9;
    
    /**
     * Read and reset only under the instance lock, since setActivity may change it while a pass is
     * pending.
     */
    private long mDirtyFlags;
    
    /**
     * Created on the first pass with a non-null activity and reused afterwards, so rebinding
     * allocates no new listener.
     */
    private RegistFormFocusListener inputFieldOnFocusChangeAndroidViewViewOnFocusChangeListener;
    
    public RegistBinding(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 15, null, viewIds));
    }

    private RegistBinding(DataBindingComponent dataBindingComponent, View view, Object[] array) {
        // Slot 0, the root, becomes nextText. Slot 12 becomes nextTextLayout, 13 titleText and 14
        // checkBox. The order must follow the BaseRegistBinding constructor.
        super(dataBindingComponent, view, 0, (TextView)(array[5]), (EditText)(array[6]), (ImageView)(array[4]), (ImageView)(array[3]), (ImageView)(array[11]), (ImageView)(array[14]), (RelativeLayout)(array[0]), (RelativeLayout)(array[12]), (ScrollView)(array[13]), (EditText)(array[2]));
        // Replaced by 2 in invalidateAll at the end of the constructor.
        this.mDirtyFlags = -1L;
        // Only slots found by binding tag are cleared here; checkBox, nextTextLayout and titleText
        // come from viewIds and keep their tags.
        this.addressText.setTag((Object)null);
        this.messageInput.setTag((Object)null);
        this.femaleButton.setTag((Object)null);
        this.maleButton.setTag((Object)null);
        this.registButton.setTag((Object)null);
        this.nextText.setTag((Object)null);
        this.mboundView1 = (LinearLayout)(array[1]);
        this.mboundView1.setTag((Object)null);
        this.mboundView10 = (LinearLayout)(array[10]);
        this.mboundView10.setTag((Object)null);
        this.mboundView7 = (LinearLayout)(array[7]);
        this.mboundView7.setTag((Object)null);
        this.mboundView8 = (LinearLayout)(array[8]);
        this.mboundView8.setTag((Object)null);
        this.mboundView9 = (LinearLayout)(array[9]);
        this.mboundView9.setTag((Object)null);
        this.nameInput.setTag((Object)null);
        // Stores this binding on the root view so the library can look it up from there.
        setRootTag(view);
        // The numbers are onClick ids and do not follow the field names: mCallback3 carries 6 and
        // mCallback7 carries 1.
        this.mCallback3 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 6);
        this.mCallback4 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 7);
        this.mCallback5 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 4);
        this.mCallback6 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 5);
        this.mCallback1 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 2);
        this.mCallback2 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 3);
        this.mCallback7 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 1);
        this.mCallback9 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 9);
        this.mCallback8 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 8);
        invalidateAll();
    }

    @Override
    public void setActivity(RegistActivity registerActivity) {
        this.activity = registerActivity;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        // 1 is the variable id that setVariable routes to this method.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assignment drops a pending bit 1, but 2 & 3 is nonzero, so the focus block still
            // runs and the activity is still bound.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first pass, and again after each setActivity until the
        // next pass.
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        RegistActivity registerActivity;
        long mDirtyFlags;
        synchronized (this) {
            // Copying and clearing together under the lock means a setActivity during the pass
            // sets bits for the following pass.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        registerActivity = this.activity;
        // Stays null when activity is null, so both inputs then lose any earlier focus listener.
        RegistFormFocusListener oomMonitorActivityOnFocusChangeAndroidViewViewOnFocusChangeListener = null;
        // bit 1: activity changed, bit 2: full rebind
        if (((mDirtyFlags & 3L) != 0L) && (registerActivity != null)) {
            if (this.inputFieldOnFocusChangeAndroidViewViewOnFocusChangeListener == null) {
                this.inputFieldOnFocusChangeAndroidViewViewOnFocusChangeListener = new RegistFormFocusListener();
            }
            // bind returns the listener itself here, because the activity was checked non-null
            // above.
            oomMonitorActivityOnFocusChangeAndroidViewViewOnFocusChangeListener = this.inputFieldOnFocusChangeAndroidViewViewOnFocusChangeListener.bind(registerActivity);
        }
        // Views map to onClick ids as follows: addressText 5, femaleButton 3, maleButton 2, registButton 9,
        // mboundView1 1, mboundView10 8, mboundView7 4, mboundView8 6 and mboundView9 7.
        if ((mDirtyFlags & 2L) != 0L) {
            this.addressText.setOnClickListener(this.mCallback6);
            this.femaleButton.setOnClickListener(this.mCallback2);
            this.maleButton.setOnClickListener(this.mCallback1);
            this.registButton.setOnClickListener(this.mCallback9);
            this.mboundView1.setOnClickListener(this.mCallback7);
            this.mboundView10.setOnClickListener(this.mCallback8);
            this.mboundView7.setOnClickListener(this.mCallback5);
            this.mboundView8.setOnClickListener(this.mCallback3);
            this.mboundView9.setOnClickListener(this.mCallback4);
        }
        // Trace: the constructor leaves 2, so a pass before setActivity sets null focus listeners
        // and all click listeners; setActivity then sets 1, and the next pass binds only the focus
        // listener.
        if ((mDirtyFlags & 3L) != 0L) {
            this.messageInput.setOnFocusChangeListener(oomMonitorActivityOnFocusChangeAndroidViewViewOnFocusChangeListener);
            this.nameInput.setOnFocusChangeListener(oomMonitorActivityOnFocusChangeAndroidViewViewOnFocusChangeListener);
        }
    }

    @Override
    public final void onClick(int n, View view) {
        boolean b = true;
        RegistActivity registerActivity;

        // Ids come from the ClickDispatchers built in the constructor; an id outside 1 to 9
        // matches no case and does nothing.
        switch (n) {
            case 6: {
                // The activity is read at click time, so a click before setActivity, or after the
                // activity is set to null, is ignored.
                registerActivity = this.activity;
                b = false;
                if (registerActivity != null) b = true;
                if (b) registerActivity.openTermsOfService();
                break;
            }
            case 7: {
                registerActivity = this.activity;
                b = false;
                if (registerActivity != null) b = true;
                if (b) registerActivity.openPrivacyPolicy();
                break;
            }
            case 4: {
                registerActivity = this.activity;
                b = false;
                if (registerActivity != null) b = true;
                if (b) registerActivity.toggleAgreement();
                break;
            }
            case 5: {
                registerActivity = this.activity;
                b = false;
                if (registerActivity != null) b = true;
                if (b) registerActivity.requestLocationPermission();
                break;
            }
            case 2: {
                registerActivity = this.activity;
                b = false;
                if (registerActivity != null) b = true;
                if (b) registerActivity.selectMale();
                break;
            }
            case 3: {
                registerActivity = this.activity;
                b = false;
                if (registerActivity != null) b = true;
                if (b) registerActivity.selectFemale();
                break;
            }
            case 1: {
                registerActivity = this.activity;
                b = false;
                if (registerActivity != null) b = true;
                if (b) registerActivity.clearEditFocus();
                break;
            }
            case 9: {
                registerActivity = this.activity;
                b = false;
                if (registerActivity != null) b = true;
                if (b) registerActivity.submitRegistration();
                break;
            }
            case 8: {
                registerActivity = this.activity;
                b = false;
                if (registerActivity != null) b = true;
                if (b) registerActivity.openCompanyInfo();
                break;
            }
        }
    }

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.header, 12);
        viewIds.put(R.id.layout, 13);
        viewIds.put(R.id.checkBox, 14);
    }
    
    public static class RegistFormFocusListener implements View.OnFocusChangeListener {
        private RegistActivity model;

        public RegistFormFocusListener bind(RegistActivity registerActivity) {
            this.model = registerActivity;
            return (registerActivity != null) ? this : null;
        }

        @Override
        public void onFocusChange(android.view.View srcView, boolean startFocus) {
            // Attached only while model is non-null: bind(null) returns null, and executeBindings
            // then sets null on both inputs.
            this.model.onFocusChanged(srcView, startFocus);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any id other than 1 returns false, telling the caller this binding has no such variable.
        if (variableId == 1) {
            setActivity((RegistActivity) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change triggers a rebind.
        return false;
    }
}
