/*
 * Binds the profile screen to a ProfileFragment: eight click listeners route through
 * ClickDispatcher into onClick, which picks a fragment action by the integer id each dispatcher
 * carries, and a ProfileFocusHandler forwards the input field's focus changes to the same
 * fragment. setViewModel marks flag 0x1 and invalidateAll marks 0x4. executeBindings snapshots and
 * clears these flags, installs the click listeners only on 0x4 and reinstalls the focus listener
 * on either flag. Clicks read viewModel when they happen, so a fragment set later takes effect
 * without new click listeners.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import callback.ClickDispatcher;
import site.obteno.ui.MainActivity;
import site.obteno.ui.ProfileFragment;
import site.obteno.ui.R;

public class ProfileBinding extends ProfileBaseBinding implements ClickDispatcher.ClickCallback {

    /**
     * Views from slots 0, 2 and 3 that only this class holds; each gets a click listener in
     * executeBindings.
     */
    private final LinearLayout mboundView0;
    private final ImageView mboundView2;
    private final ConstraintLayout mboundView3;

    private final View.OnClickListener clickListener1;
    private final View.OnClickListener clickListener6;
    private final View.OnClickListener clickListener3;
    private final View.OnClickListener clickListener4;
    private final View.OnClickListener clickListener7;
    private final View.OnClickListener clickListener8;
    private final View.OnClickListener clickListener2;
    private final View.OnClickListener clickListener5;

    /**
     * Created lazily on the first rebind with a non-null fragment, then reused and rebound to
     * whichever fragment is current.
     */
    private ProfileFocusHandler focusListener;

    @Override
    public final void onClick(int which, View v) {
        ProfileFragment _t;
        switch (which) {
            case 1:
                _t = viewModel;
                if (_t != null) {
                    _t.clearMessageFocus();
                }
                break;
            case 2:
                _t = viewModel;
                if (_t != null) {
                    _t.confirmLimit();
                }
                break;
            case 3:
                _t = viewModel;
                if (_t != null) {
                    _t.sendMessage();
                }
                break;
            case 4:
                _t = viewModel;
                if (_t != null) {
                    _t.clearMessageFocus();
                }
                break;
            case 5:
                _t = viewModel;
                if (_t != null) {
                    _t.openUserThread();
                }
                break;
            case 6:
                _t = viewModel;
                if (_t != null) {
                    _t.toggleLike();
                }
                break;
            case 7:
                _t = viewModel;
                if (_t != null) {
                    _t.showBlockOrReportDialog();
                }
                break;
            case 8:
                _t = viewModel;
                if (_t != null) {
                    _t.pickAttachment();
                }
                break;
        }
    }

    /**
     * Ids map to slots 9 to 18; slots 0 to 8 are filled from the views' binding tags, and the
     * array holds 19 entries.
     */
    private static final SparseIntArray sViewIdIndex = new SparseIntArray();

    static {
        sViewIdIndex.put(R.id.headerBackground, 9);
        sViewIdIndex.put(R.id.headerTitle, 10);
        sViewIdIndex.put(R.id.imageFilter, 11);
        sViewIdIndex.put(R.id.userInfo, 12);
        sViewIdIndex.put(R.id.circle1, 13);
        sViewIdIndex.put(R.id.listBackground, 14);
        sViewIdIndex.put(R.id.recyclerView, 15);
        sViewIdIndex.put(R.id.circle2, 16);
        sViewIdIndex.put(R.id.selfIntroduction, 17);
        sViewIdIndex.put(R.id.circle3, 18);
    }

    public static class ProfileFocusHandler implements View.OnFocusChangeListener {

        private ProfileFragment handler;

        /**
         * Returns null when given null, so a caller installs no listener rather than one with a
         * null target.
         */
        public ProfileFocusHandler bind(ProfileFragment h) {
            this.handler = h;
            if (h == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // executeBindings installs this handler only after bind with a non-null fragment, so
            // handler is set whenever focus events arrive through it.
            handler.onFocusChange(v, hasFocus);
        }
    }

    public ProfileBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, null, sViewIdIndex));
    }

    private ProfileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (ImageView) bindings[8],
                (ImageView) bindings[5],
                (ImageView) bindings[1],
                (ImageView) bindings[7],
                (ImageView) bindings[13],
                (ImageView) bindings[16],
                (ImageView) bindings[18],
                (EditText) bindings[6],
                (ImageView) bindings[9],
                (TextView) bindings[10],
                (TextView) bindings[11],
                (LinearLayout) bindings[14],
                (RecyclerView) bindings[15],
                (TextView) bindings[17],
                (ImageView) bindings[4],
                (TextView) bindings[12]
        );
        this.attachButton.setTag(null);
        this.likeButton.setTag(null);
        this.limitButton.setTag(null);
        this.menuButton.setTag(null);
        this.inputField.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (ConstraintLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.thumbnail.setTag(null);
        setRootTag(root);
        // listeners
        clickListener1 = new ClickDispatcher(this, 7);
        // The id, not the field's number, selects the onClick case. For example, clickListener1
        // carries 7, calls showBlockOrReportDialog and is set on menuButton.
        clickListener6 = new ClickDispatcher(this, 5);
        // Each remaining dispatcher is tied to an onClick case by its id: 3 sends the message, 1
        // and 4 clear focus, 2 confirms the limit, 8 picks an attachment and 6 toggles the like.
        clickListener3 = new ClickDispatcher(this, 3);
        clickListener4 = new ClickDispatcher(this, 1);
        clickListener5 = new ClickDispatcher(this, 2);
        clickListener7 = new ClickDispatcher(this, 8);
        clickListener8 = new ClickDispatcher(this, 6);
        clickListener2 = new ClickDispatcher(this, 4);
        // Called last so every listener field is assigned before any rebind installs them.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, replacing the all-ones start value; a pending 0x1 from
            // setViewModel is dropped, but 0x4 does the same focus work through the 0x5 mask.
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
        // Only stores the activity: executeBindings never reads it, so no flag is set and no
        // rebind is requested.
        this.activity = activity;
    }

    @Override
    public void setViewModel(ProfileFragment viewModel) {
        // Flag 0x1 makes the next executeBindings rebind the focus listener; notifyPropertyChanged
        // uses 2, the same id that setVariable maps to this method.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags under the lock, so changes arriving during the bind set
            // new bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProfileFocusHandler focusHandler = null;
        ProfileFragment viewModel = this.viewModel;
        // Example: after setViewModel(null) the flags are 0x1, focusHandler stays null and the
        // input field's focus listener is removed, while the click listeners stay and their cases
        // skip the null fragment.
        if ((dirtyFlags & 0x5L) != 0) {
            if (viewModel != null) {
                if (focusListener == null) {
                    focusListener = new ProfileFocusHandler();
                }
                focusHandler = focusListener;
                focusHandler = focusHandler.bind(viewModel);
            }
        }
        // Only the 0x4 invalidate flag installs click listeners, so they are set once per
        // invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {
            this.attachButton.setOnClickListener(clickListener7);
            this.likeButton.setOnClickListener(clickListener8);
            this.limitButton.setOnClickListener(clickListener5);
            this.menuButton.setOnClickListener(clickListener1);
            this.mboundView0.setOnClickListener(clickListener4);
            this.mboundView2.setOnClickListener(clickListener3);
            this.mboundView3.setOnClickListener(clickListener2);
            this.thumbnail.setOnClickListener(clickListener6);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.inputField.setOnFocusChangeListener(focusHandler);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 2 (0x4L): invalidateAll
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the activity and 2 the fragment; a value of another type throws
        // ClassCastException, and any other id returns false.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setViewModel((ProfileFragment) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (the local field count is 0), so no change is handled.
        return false;
    }
}
