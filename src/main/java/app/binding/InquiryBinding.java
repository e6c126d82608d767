/*
 * Wires the inquiry form's views to an InquiryFragment view model. mapBindings collects the views
 * into an array, and the constructor hands them to the superclass and creates three
 * ClickDispatcher listeners. executeBindings attaches those listeners and a focus listener. The
 * setters and invalidateAll record dirty bits in mDirtyFlags under the object's lock and request a
 * rebind, and executeBindings consumes those bits. Clicks come back through onClick with the
 * dispatcher's id, which picks the view model method to call, and setVariable routes id 1 to the
 * activity and id 2 to the view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import site.obteno.ui.InquiryFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

/**
 * Binds the mail settings form: three click targets and a focus listener on inputField, all
 * forwarding to the InquiryFragment view model. The activity is stored but no binding here reads
 * it.
 */
public class InquiryBinding extends BaseInquiryBinding implements ClickDispatcher.ClickCallback {
    /**
     * Filled once in the static block, where it maps the headerBackground id to array slot 4.
     */
    private static final SparseIntArray viewIds;
    /**
     * mCallback2, mCallback3 and mCallback4 carry ids 3, 1 and 2, so their names do not match the
     * onClick case they reach.
     */
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;
    
    /**
     * This is slot 0 of the bindings array, and clicking it reaches onClick with id 1.
     */
    private final LinearLayout firstLayout;
    
    /**
     * Created lazily in executeBindings and reused after that. It stays null until a non-null view
     * model is bound.
     */
    private MailFieldFocusListener mailModelOnFocusChangeAndroidViewViewOnFocusChangeListener;
    
    /**
     * This is slot 1, and clicking it reaches onClick with id 2.
     */
    private final LinearLayout secondLayout;

    /**
     * Bit 1 means the view model changed and bit 4 means a full rebind is due. The constructor's
     * markAllDirty replaces the -1 start value with 4.
     */
    private long mDirtyFlags = -1L;
    
    public InquiryBinding(DataBindingComponent dataBindingComponent, View view) {
        // mapBindings fills a five-slot array, indices 0 to 4. Slot 4 comes from the header
        // background id in viewIds; the others are found by layout tag.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 5, null, viewIds));
    }

    private InquiryBinding(DataBindingComponent dataBindingComponent, View view, Object[] array) {
        // Slot 3 becomes leftIcon, slot 2 inputField and slot 4 the header image, in the order the
        // superclass constructor expects.
        super(dataBindingComponent, view, 0, (ImageView)(array[3]), (EditText)(array[2]), (ImageView)(array[4]));
        // Tags are cleared because they were only needed to place each view in the array.
        this.leftIcon.setTag((Object)null);
        this.inputField.setTag((Object)null);
        this.firstLayout = (LinearLayout)(array[0]);
        this.firstLayout.setTag((Object)null);
        this.secondLayout = (LinearLayout)(array[1]);
        this.secondLayout.setTag((Object)null);
        setRootTag(view);
        // The second argument must match a case in onClick. Id 3 sends the inquiry, and ids 1 and
        // 2 clear input focus.
        this.mCallback2 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 3);
        this.mCallback3 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 1);
        this.mCallback4 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 2);
        // Sets the flags to 4, so the first pass attaches all three click listeners and sets the
        // focus listener, which is null if no view model is set yet.
        invalidateAll();
    }

    /**
     * Sets no dirty bit and requests no rebind, since nothing bound here depends on the activity.
     */
    @Override
    public void setActivity(MainActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void setViewModel(InquiryFragment profileMailSettingsFragment) {
        // The field is written before the dirty bit is set, so the pass that requestRebind
        // triggers reads the new fragment.
        this.viewModel = profileMailSettingsFragment;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        // Id 2 is the view model's variable id, the same one setVariable accepts.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Replaces all pending bits with 4. Every check masks with 4 or 5, so this one bit rebinds
     * everything.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, from a setter or invalidateAll until the next
        // executeBindings clears the flags.
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        InquiryFragment profileMailSettingsFragment;
        synchronized (this) {
            // Flags are read and zeroed under the lock. A change made during binding then sets
            // fresh bits and schedules another pass instead of being lost.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        MailFieldFocusListener inquiryFragmentOnFocusChangeAndroidViewViewOnFocusChangeListener = null;
        profileMailSettingsFragment = this.viewModel;
        // bit 1: view model changed, bit 4: full rebind
        if (((mDirtyFlags & 5L) != 0L) && (profileMailSettingsFragment != null)) {
            // One listener instance is created and then rebound to each new view model.
            if (this.mailModelOnFocusChangeAndroidViewViewOnFocusChangeListener == null) {
                this.mailModelOnFocusChangeAndroidViewViewOnFocusChangeListener = new MailFieldFocusListener();
            }
            // bind returns the same instance here, so the field and this local refer to one
            // listener.
            inquiryFragmentOnFocusChangeAndroidViewViewOnFocusChangeListener = this.mailModelOnFocusChangeAndroidViewViewOnFocusChangeListener.bind(profileMailSettingsFragment);
        }
        // Example: after setViewModel alone the flags are 1, and 1 & 4 is 0, so the click
        // listeners are left as attached; this is enough because onClick reads viewModel at click
        // time. After invalidateAll the flags are 4, so all three are set again.
        if ((mDirtyFlags & 4L) != 0L) {
            // leftIcon sends the inquiry through id 3.
            this.leftIcon.setOnClickListener(this.mCallback2);
            this.firstLayout.setOnClickListener(this.mCallback3);
            this.secondLayout.setOnClickListener(this.mCallback4);
        }
        // Mask 5 is 1 | 4. With a null view model the listener stays null, which removes any focus
        // listener set earlier.
        if ((mDirtyFlags & 5L) != 0L) {
            this.inputField.setOnFocusChangeListener(inquiryFragmentOnFocusChangeAndroidViewViewOnFocusChangeListener);
        }
    }

    /**
     * A click while the view model is null does nothing, and ids without a case are ignored.
     */
    @Override
    public final void onClick(int n, View view) {
        // Each case copies viewModel into a local before testing it, so the call uses the same
        // reference that passed the null check.
        boolean b = false;
        InquiryFragment profileMailSettingsFragment = null;
        switch (n) {
            case 3: {
                profileMailSettingsFragment = this.viewModel;
                b = false;
                if (profileMailSettingsFragment != null) {
                    b = true;
                }
                if (b) profileMailSettingsFragment.sendInquiry();
                break;
            }
            // Ids 1 and 2 come from firstLayout and secondLayout, and both clear input focus.
            case 1: {
                profileMailSettingsFragment = this.viewModel;
                b = false;
                if (profileMailSettingsFragment != null) {
                    b = true;
                }
                if (b) profileMailSettingsFragment.clearInputFocus();
                break;
            }
            case 2: {
                profileMailSettingsFragment = this.viewModel;
                b = false;
                if (profileMailSettingsFragment != null) {
                    b = true;
                }
                if (b) profileMailSettingsFragment.clearInputFocus();
                break;
            }
        }
    }

    static {
        viewIds = new SparseIntArray();
        // The header background has no binding tag, so it is placed in slot 4 by id.
        viewIds.put(R.id.headerBackground, 4);
    }

    /**
     * Installed on inputField, where it forwards every focus change to the fragment last given to
     * bind.
     */
    public static class MailFieldFocusListener implements View.OnFocusChangeListener {
        /**
         * Replaced on every bind, so the one shared listener always forwards to the newest
         * fragment.
         */
        private InquiryFragment model;

        /**
         * Returns null for a null fragment, so the result can go straight to
         * setOnFocusChangeListener and clear the listener.
         */
        public MailFieldFocusListener bind(InquiryFragment profileMailSettingsFragment) {
            this.model = profileMailSettingsFragment;
            return (profileMailSettingsFragment != null) ? this : null;
        }

        @Override
        public void onFocusChange(android.view.View srcView, boolean startFocus) {
            // model is not null-checked. executeBindings installs this listener only after binding
            // a non-null fragment.
            this.model.onFocusChanged(srcView, startFocus);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids other than 1 and 2 return false, which tells the caller the variable does not belong
        // to this binding.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setViewModel((InquiryFragment) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass got a local field count of 0, so there is no observed field whose change
        // needs handling.
        return false;
    }
}
