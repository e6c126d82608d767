/*
 * Connects a message thread layout to a MessageThreadFragment model. mapBindings fills a five-slot
 * view array, and the private constructor passes the RecyclerView and the three icons to the
 * superclass. Each icon gets a ClickDispatcher that calls back onClick with a fixed id.
 * dirtyFlags, guarded by the object's lock, is set by setModel and invalidateAll and consumed by
 * executeBindings.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import callback.ClickDispatcher;
import site.obteno.ui.MainActivity;
import site.obteno.ui.MessageThreadFragment;
import site.obteno.ui.R;

/**
 * Binds a LinearLayout root and wires three header icons to tab switches on the
 * MessageThreadFragment model. The model is read when the click arrives, so clicks before
 * setModel, or after it is set to null, do nothing.
 */
public class MessageThreadBinding extends BaseMessageThreadBinding implements ClickDispatcher.ClickCallback {
    private static final SparseIntArray viewIds;
    /**
     * Each listener is built once and only attached later: headerIcon reaches id 1 (all),
     * closeIcon id 2 (favorites) and menuIcon id 3 (news).
     */
    private final View.OnClickListener thirdClickListener;
    private final View.OnClickListener firstClickListener;
    private final View.OnClickListener secondClickListener;
    private final LinearLayout rootLayout;
    /**
     * Bit 0x1 marks a model change and 0x4 a full rebind, and only 0x4 has any effect in
     * executeBindings.
     */
    private long dirtyFlags = -1L;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIds = sparseIntArray;
        // Only the RecyclerView is found through this map; it fills slot 4 of the bindings array.
        sparseIntArray.put(R.id.recyclerView, 4);
    }

    public MessageThreadBinding(DataBindingComponent bindingComponent, View root) {
        // A count of 5 covers slots 0 to 4, and the private constructor reads every one of them.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIds));
    }

    private MessageThreadBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 holds the RecyclerView found through viewIds, and slots 1 to 3 are the three
        // icons, in the order the superclass constructor takes them.
        super(bindingComponent, root, 0, (androidx.recyclerview.widget.RecyclerView) bindings[4], (android.widget.ImageView) bindings[1], (android.widget.ImageView) bindings[2], (android.widget.ImageView) bindings[3]);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Tags are cleared once the views are in the array, because mapBindings needed them only
        // to place each view.
        this.rootLayout.setTag(null);
        this.headerIcon.setTag(null);
        this.closeIcon.setTag(null);
        this.menuIcon.setTag(null);
        setRootTag(root);
        // These numbers are the sourceId values onClick switches on: 1 shows all, 2 favorites, 3
        // news.
        this.thirdClickListener = new ClickDispatcher(this, 3);
        this.firstClickListener = new ClickDispatcher(this, 1);
        this.secondClickListener = new ClickDispatcher(this, 2);
        // Replaces the all-bits -1 start value with 0x4, so the first pass through i() attaches
        // the click listeners.
        invalidateAll();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // Ids without a case fall through the switch and do nothing.
        switch (sourceId) {
            case 1: {
                // Copying the field into a local means the call uses the reference that passed the
                // null check.
                MessageThreadFragment mModel = this.model;
                boolean modelJavaLangObjectNull = (mModel) != (null);
                if (modelJavaLangObjectNull) {
                    mModel.showAllTab();
                }
                break;
            }
            case 2: {
                MessageThreadFragment mModel = this.model;
                boolean modelJavaLangObjectNull = (mModel) != (null);
                if (modelJavaLangObjectNull) {
                    mModel.showFavoriteTab();
                }
                break;
            }
            case 3: {
                MessageThreadFragment mModel = this.model;
                boolean modelJavaLangObjectNull = (mModel) != (null);
                if (modelJavaLangObjectNull) {
                    mModel.showNewsTab();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, so a flag set while this pass runs is kept for the next
        // pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Only bit 0x4, set by markDirty, attaches listeners. setModel's 0x1 leaves them alone,
        // which is enough because onClick reads the model field directly.
        if ((dirtyFlags & 0x4L) != 0) {
            // Example: after setModel alone the flags are 0x1, and 0x1 & 0x4 is 0, so this block
            // is skipped. After invalidateAll the flags are 0x4 and all three listeners are set
            // again.
            this.headerIcon.setOnClickListener(this.firstClickListener);
            this.closeIcon.setOnClickListener(this.secondClickListener);
            this.menuIcon.setOnClickListener(this.thirdClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads dirtyFlags under the same lock the setters and executeBindings use, so it sees
            // their latest writes.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setActivity(MainActivity Activity) {
        // Sets no dirty bit, unlike setModel.
        this.activity = Activity;
    }

    @Override
    public void setModel(MessageThreadFragment Model) {
        this.model = Model;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        // Property id 2 is the same id setVariable routes to setModel.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops any pending 0x1. Nothing is lost, because 0x4 covers
            // everything executeBindings does.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setModel((MessageThreadFragment) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass got a local field count of 0, so no observed field can report a change.
        return false;
    }
}
