/*
 * Binds the chat row layout, which has no variables. The public constructor has mapBindings walk
 * the root and collect 15 views into an array indexed through sViewIdIndex, with slot 0 the root
 * LinearLayout. The private constructor casts those slots into the base class fields. Binding only
 * clears a dirty flag, and setVariable and onFieldChange always return false. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags under the instance lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.R;

public class ChatBubbleBinding extends ChatBubbleBaseBinding {

    private final LinearLayout mboundView0;

    /**
     * Maps each view id to its slot in the bindings array; slots 1 to 14 come from here and slot 0
     * is the root, which is why mapBindings is asked for 15 slots.
     */
    private static final SparseIntArray sViewIdIndex = new SparseIntArray();

    static {
        sViewIdIndex.put(R.id.receiverLayout, 1);
        sViewIdIndex.put(R.id.receiverThumbnail, 2);
        sViewIdIndex.put(R.id.receiverAttachmentImage, 3);
        sViewIdIndex.put(R.id.receiverAttachmentThumbnail, 4);
        sViewIdIndex.put(R.id.receiverAttachmentVideo, 5);
        sViewIdIndex.put(R.id.receiverMessage, 6);
        sViewIdIndex.put(R.id.receiverDatetime, 7);
        sViewIdIndex.put(R.id.senderLayout, 8);
        sViewIdIndex.put(R.id.senderAttachmentImage, 9);
        sViewIdIndex.put(R.id.senderAttachmentThumbnail, 10);
        sViewIdIndex.put(R.id.senderAttachmentVideo, 11);
        sViewIdIndex.put(R.id.senderMessage, 12);
        sViewIdIndex.put(R.id.senderDatetime, 13);
        sViewIdIndex.put(R.id.btnNext, 14);
    }

    public ChatBubbleBinding(DataBindingComponent bindingComponent, View root) {
        // The count 15 must exceed the highest index in sViewIdIndex, which is 14, or that view
        // would have no slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewIdIndex));
    }

    /**
     * Slot order differs from argument order: btnNext sits in slot 14 but is the first view
     * argument, so each cast must pair a slot with the base parameter for the same view.
     */
    private ChatBubbleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go to the base constructor by position.
        super(bindingComponent, root, 0,
                (FrameLayout) bindings[14],
                (RelativeLayout) bindings[3],
                (ImageView) bindings[4],
                (RelativeLayout) bindings[5],
                (TextView) bindings[7],
                (LinearLayout) bindings[1],
                (TextView) bindings[6],
                (ImageView) bindings[2],
                (RelativeLayout) bindings[9],
                (ImageView) bindings[10],
                (RelativeLayout) bindings[11],
                (TextView) bindings[13],
                (LinearLayout) bindings[8],
                (TextView) bindings[12]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Cleared before setRootTag runs, so if root is this same view the binding's own tag is
        // not wiped afterwards.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 0x1 and schedules a rebind, so hasPendingBindings reports true until
        // executeBindings runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts, including the all-ones starting value held before invalidateAll
            // first runs.
            if (mDirtyFlags != 0) {
                return true;
            }

        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole binding step, because this layout binds no
            // expressions.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): invalidateAll
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id is rejected because this layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
