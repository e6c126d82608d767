/*
 * Binds a radio header whose action button forwards clicks to the presenter. The constructor maps
 * the views, creates a ClickDispatcher with callback id 1 and calls invalidateAll, which sets bit
 * 0x4; the first executeBindings sees that bit and attaches the listener. setPresenter sets bit
 * 0x1 and requests a rebind, but executeBindings tests only 0x4, so the listener is not
 * reattached; onClick reads the presenter at click time instead.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import callback.ClickDispatcher;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;
import site.obteno.ui.SecessionFragment;

public class RadioHeaderBindingImpl extends RadioHeaderBinding implements ClickDispatcher.ClickCallback {

    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Numbering starts at 2: slot 0 is the root and slot 1 is the action button, which is not
        // in this map.
        viewIdMap.put(R.id.headerBackground, 2);
        viewIdMap.put(R.id.radioGroup, 3);
    }
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;
    @NonNull
    private final ImageView actionButton;
    /**
     * Built once in the constructor and attached to actionButton during the first full rebind.
     */
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public RadioHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root, the action button, the header image and the radio group.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewIdMap));
    }
    private RadioHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (RadioGroup) bindings[3]
            );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.actionButton = (ImageView) bindings[1];
        this.actionButton.setTag(null);
        setRootTag(root);
        // Created before invalidateAll requests the first rebind, which is the pass that attaches
        // it.
        clickListener = new ClickDispatcher(this, 1);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock and then acted on outside it, so a setter
        // running meanwhile sets bits for the next pass instead of losing them.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // 0x4 is set by a full rebind: attach the click listener
        if ((dirtyFlags & 0x4L) != 0) {
                // Example: after construction the flags are 0x4 and the listener is attached;
                // after setPresenter they are 0x1, and 0x1 & 0x4 is 0, so this is skipped.
                this.actionButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void setActivity(@Nullable MainActivity Activity) {
        this.activity = Activity;
    }
    @Override
    public void setPresenter(@Nullable SecessionFragment Presenter) {
        // The lock guards only the flag update; observers of this binding are then notified, and a
        // rebind is requested.
        this.presenter = Presenter;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(int callbackId, View view) {
        // A local copy keeps the null check and the call on the same reference even if
        // setPresenter runs in between; with no presenter a click does nothing. callbackId and
        // view are not read, so any id takes this path.
        SecessionFragment presenter= this.presenter;
        boolean presenterJavaLangObjectNull = false;

        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {

            presenter.confirmSecession();
        }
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
