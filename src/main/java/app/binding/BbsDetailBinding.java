/*
 * Connects a post detail layout to a BbsDetailFragment. The constructor collects sixteen views,
 * clears the tags used to find them and builds eight ClickDispatcher listeners, each carrying the
 * case number that onClick switches on. setFormModel and invalidateAll record work as bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits, attaching
 * click listeners on a full invalidation and re-installing the edit text's focus listener when the
 * model or everything changed. Events reach whatever fragment is current when they fire.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import site.obteno.ui.BbsDetailFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

/**
 * Binding for a post detail layout driven by a BbsDetailFragment. Click and focus events go to the
 * fragment; nothing here writes view content.
 */
public class BbsDetailBinding extends BaseBbsDetailBinding implements ClickDispatcher.ClickCallback {

    /**
     * Views from slots 0, 1, 2 and 4 that have no field in the base class; they are kept only to
     * receive click listeners in executeBindings.
     */
    private final LinearLayout mboundView0;
    private final RelativeLayout mboundView1;
    private final ImageView mboundView2;
    private final LinearLayout mboundView4;

    /**
     * Final and built once in the constructor, so every full rebind attaches the same instances.
     */
    private final View.OnClickListener clickListener7;
    private final View.OnClickListener clickListener4;
    private final View.OnClickListener clickListener8;
    private final View.OnClickListener clickListener5;
    private final View.OnClickListener clickListener3;
    private final View.OnClickListener clickListener6;
    private final View.OnClickListener clickListener2;
    private final View.OnClickListener clickListener9;

    /**
     * Null until a pass runs with a non-null formModel; afterwards the same object is only
     * rebound.
     */
    private PostFocusHandler focusListener;

    /**
     * Reads formModel at click time, so listeners attached once stay correct when the model
     * changes. With no model set, the click is ignored. Ids 1, 2 and 5 all clear input focus.
     */
    @Override
    public final void onClick(int which, View v) {
        // Each case copies formModel into this local, so the null check and the call use one
        // reference even if the field changes between them.
        BbsDetailFragment _t;
        // Ids outside 1 to 8 match no case and are ignored.
        switch (which) {
            case 1:
                _t = formModel;
                if (_t != null) {
                    // Case 1 comes from clickListener2 on mboundView0.
                    _t.clearInputFocus();
                }
                break;
            case 2:
                _t = formModel;
                if (_t != null) {
                    // Case 2 comes from clickListener3 on mboundView1.
                    _t.clearInputFocus();
                }
                break;
            case 3:
                _t = formModel;
                if (_t != null) {
                    // Case 3 comes from clickListener4 on mboundView2.
                    _t.onReportClick();
                }
                break;
            case 4:
                _t = formModel;
                if (_t != null) {
                    // Case 4 comes from clickListener5 on constraintLayout.
                    _t.openProfile();
                }
                break;
            case 5:
                _t = formModel;
                if (_t != null) {
                    // Case 5 comes from clickListener6 on mboundView4.
                    _t.clearInputFocus();
                }
                break;
            case 6:
                _t = formModel;
                if (_t != null) {
                    // Case 6 comes from clickListener7 on imageView1.
                    _t.onImageClick();
                }
                break;
            case 7:
                _t = formModel;
                if (_t != null) {
                    // Case 7 comes from clickListener8 on imageView3.
                    _t.onVideoClick();
                }
                break;
            case 8:
                _t = formModel;
                if (_t != null) {
                    // Case 8 comes from clickListener9 on imageView2.
                    _t.submitMessage();
                }
                break;
        }
    }

    /**
     * Slots in the bindings array for views found by id. Slots 0–8 hold the tagged views. The size
     * passed to mapBindings, 16, must stay above the highest slot, 15.
     */
    private static final SparseIntArray sViewIdIndex = new SparseIntArray();

    static {
        // These seven views carry no binding tag, so mapBindings finds them by id. They fill the
        // base text, frame and thumbnail fields and are never passed to setTag(null).
        sViewIdIndex.put(R.id.thumbnail, 9);
        sViewIdIndex.put(R.id.nickName, 10);
        sViewIdIndex.put(R.id.userInfo, 11);
        sViewIdIndex.put(R.id.category, 12);
        sViewIdIndex.put(R.id.categoryName, 13);
        sViewIdIndex.put(R.id.datetime, 14);
        sViewIdIndex.put(R.id.bbsContent, 15);
    }

    /**
     * bind returns null for a null fragment, so installing its result removes the focus listener
     * instead of keeping one with no target.
     */
    public static class PostFocusHandler implements View.OnFocusChangeListener {

        /**
         * The fragment from the last bind call; onFocusChange uses it, not formModel.
         */
        private BbsDetailFragment handler;

        public PostFocusHandler bind(BbsDetailFragment h) {
            this.handler = h;
            if (h == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // handler comes from bind. executeBindings binds only a non-null fragment before
            // installing this listener.
            handler.onFocusChanged(v, hasFocus);
        }
    }

    /**
     * Builds the binding for an already inflated root view.
     */
    public BbsDetailBinding(DataBindingComponent bindingComponent, View root) {
        // No included layouts are passed, and the resulting array goes to the private constructor,
        // which casts each slot to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, sViewIdIndex));
    }

    private BbsDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go by position and must match the base constructor's order. 0 means no
        // observable fields are tracked.
        super(bindingComponent, root, 0,
                (TextView) bindings[15],
                (ImageView) bindings[5],
                (ImageView) bindings[8],
                (ImageView) bindings[6],
                (FrameLayout) bindings[12],
                (TextView) bindings[13],
                (TextView) bindings[14],
                (EditText) bindings[7],
                (TextView) bindings[10],
                (ImageView) bindings[9],
                (TextView) bindings[11],
                (ConstraintLayout) bindings[3]
        );
        // Clears the tags mapBindings used to locate these views.
        this.imageView1.setTag(null);
        this.imageView2.setTag(null);
        this.imageView3.setTag(null);
        this.editText.setTag(null);
        // The super call already set the base fields for slots 3 and 5 to 8; the remaining tagged
        // slots go into these private fields.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.constraintLayout.setTag(null);
        // Lets this binding be found from its root view.
        setRootTag(root);
        // listeners
        clickListener6 = new ClickDispatcher(this, 5);
        // The second argument, not the field's number, picks the onClick case. For example,
        // clickListener7 carries 6, calls onImageClick and is set on imageView1.
        clickListener4 = new ClickDispatcher(this, 3);
        clickListener2 = new ClickDispatcher(this, 1);
        clickListener9 = new ClickDispatcher(this, 8);
        clickListener7 = new ClickDispatcher(this, 6);
        clickListener5 = new ClickDispatcher(this, 4);
        clickListener3 = new ClickDispatcher(this, 2);
        clickListener8 = new ClickDispatcher(this, 7);
        // Runs last, so the first pass sees every listener assigned. Flag 0x4 makes that pass
        // attach all of them.
        invalidateAll();
    }

    /**
     * The constructor calls this after field initializers have run, so the all-ones starting value
     * of mDirtyFlags is replaced by 0x4 before the first pass.
     */
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the flags. 0x4 covers both steps in executeBindings, since
            // 0x4 & 0x5 is nonzero.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Uses the same lock as the setters and executeBindings, so a flag set on another thread
        // is seen.
        synchronized (this) {
            // Nonzero right after construction, because the constructor leaves 0x4 pending until
            // the first pass.
            if (mDirtyFlags != 0) {
                return true;
            }

        }
        return false;
    }

    @Override
    public void setActivity(MainActivity activity) {
        // Sets no dirty flag, as no binding reads activity.
        this.activity = activity;
    }

    @Override
    public void setFormModel(BbsDetailFragment formModel) {
        // Stored before the flag is set, so any pass that sees 0x1 also sees the new fragment.
        this.formModel = formModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Property id 2 is the same id that setVariable routes to setFormModel.
        notifyPropertyChanged(2);
        // Schedules a pass; flags from several setter calls accumulate through the OR until it
        // runs.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock. A setter running after this sets a fresh bit and
            // requests another pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PostFocusHandler focusHandler = null;
        // Read once so the whole pass binds a single fragment even if setFormModel runs meanwhile.
        BbsDetailFragment formModel = this.formModel;
        // 0x5 means formModel (0x1) or invalidateAll (0x4). After setFormModel alone the flags are
        // 0x1, so the focus listener is rebuilt and the click listeners are left as they are.
        if ((dirtyFlags & 0x5L) != 0) {
            if (formModel != null) {
                // One handler is reused and rebound instead of allocated on every pass.
                if (focusListener == null) {
                    // Created on the first pass that sees a non-null formModel.
                    focusListener = new PostFocusHandler();
                }
                focusHandler = focusListener;
                focusHandler = focusHandler.bind(formModel);
            }
        }
        // Click listeners are attached only on invalidateAll, because onClick reads formModel
        // itself.
        if ((dirtyFlags & 0x4L) != 0) {
            // Every case from 1 to 8 is attached to exactly one view here, so a new case needs
            // both a new listener and a line in this block.
            this.imageView1.setOnClickListener(clickListener7);
            this.imageView2.setOnClickListener(clickListener9);
            this.imageView3.setOnClickListener(clickListener8);
            this.mboundView0.setOnClickListener(clickListener2);
            this.mboundView1.setOnClickListener(clickListener3);
            this.mboundView2.setOnClickListener(clickListener4);
            this.mboundView4.setOnClickListener(clickListener6);
            this.constraintLayout.setOnClickListener(clickListener5);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // With a null formModel, focusHandler stays null and this removes the listener.
            this.editText.setOnFocusChangeListener(focusHandler);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): formModel
        flag 2 (0x4L): invalidateAll
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 goes to setActivity and id 2 to setFormModel; a value of the wrong type throws
        // ClassCastException, and any other id returns false.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setFormModel((BbsDetailFragment) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With localFieldCount 0 nothing is observed, so no field change is ever reported and this
        // always answers false.
        return false;
    }
}
