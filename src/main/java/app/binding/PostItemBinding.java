/*
 * Binds a post card layout: the public constructor maps seventeen view ids to slots 1 to 17, with
 * slot 0 for the CardView root, and the private one passes all seventeen id-mapped views to
 * PostItemBaseBinding and keeps the root in mboundView0. No variables or observable fields are
 * bound, so setVariable and onFieldChange always return false and executeBindings only resets the
 * dirty flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.R;

public class PostItemBinding extends PostItemBaseBinding {
    /**
     * Slot indices for mapBindings; the array is sized 18, so index 17 (btnSend) is the last valid
     * slot.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    private final androidx.cardview.widget.CardView mboundView0;
    /**
     * Minus one sets every bit, so hasPendingBindings is true until the first executeBindings;
     * invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout, 1);
        sViewsWithIds.put(R.id.thumbnailBackground, 2);
        sViewsWithIds.put(R.id.thumbnail, 3);
        sViewsWithIds.put(R.id.category, 4);
        sViewsWithIds.put(R.id.categoryName, 5);
        sViewsWithIds.put(R.id.datetime, 6);
        sViewsWithIds.put(R.id.iconAttachmentImage, 7);
        sViewsWithIds.put(R.id.nickName, 8);
        sViewsWithIds.put(R.id.userInfo, 9);
        sViewsWithIds.put(R.id.content, 10);
        sViewsWithIds.put(R.id.iconToggleOpen, 11);
        sViewsWithIds.put(R.id.btnImage, 12);
        sViewsWithIds.put(R.id.btnVideo, 13);
        sViewsWithIds.put(R.id.iconToggleClose, 14);
        sViewsWithIds.put(R.id.messageCaption, 15);
        sViewsWithIds.put(R.id.editTextMessage, 16);
        sViewsWithIds.put(R.id.btnSend, 17);
    }

    public PostItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }

    private PostItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: the first is
        // slot 12 (btnImage) and the second is slot 17 (btnSend), so a change to the id map means
        // updating these indices together.
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[12], (android.widget.ImageView) bindings[17], (android.widget.ImageView) bindings[13], (android.widget.FrameLayout) bindings[4], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[6], (android.widget.EditText) bindings[16], (android.widget.ImageView) bindings[7], (android.widget.ImageView) bindings[14], (android.widget.ImageView) bindings[11], (androidx.constraintlayout.widget.ConstraintLayout) bindings[1], (android.widget.TextView) bindings[15], (android.widget.TextView) bindings[8], (android.widget.ImageView) bindings[3], (android.view.View) bindings[2], (android.widget.TextView) bindings[9]);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        // Clears the root's binding tag; setRootTag then records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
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

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
