/*
 * Binds a system chat message row. mapBindings fills four slots from ids and layout tags; the
 * constructor passes three of them to the base class and keeps the root. One ClickDispatcher
 * forwards clicks on messageText to onClick. Bit 4 of the dirty flags stands for a full rebind and
 * is the only bit executeBindings acts on, by attaching the listener. setVariable routes id 1 to
 * setActivity and id 2 to setViewModel.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;
import site.obteno.ui.SystemChatFragment;

/**
 * Binds a message row. Only messageText is clickable, and it opens the link of the SystemChatFragment
 * view model.
 */
public class SystemChatBinding extends SystemChatBaseBinding implements ClickDispatcher.ClickCallback {
    private static final SparseIntArray viewIds;
    /**
     * Starts at -1 and is replaced by 4 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;
    private final View.OnClickListener mCallback5;
    
    private final LinearLayout mboundView0;
    
    public SystemChatBinding(DataBindingComponent dataBindingComponent, View view) {
        // Four slots: slots 2 and 3 come from the ids in viewIds, and slots 0 and 1 from layout
        // tags.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 4, null, viewIds));
    }

    private SystemChatBinding(DataBindingComponent dataBindingComponent, View view, Object[] array) {
        // Slot 2 (the view with R.id.headerBackground) becomes avatar, slot 1 becomes messageText,
        // and slot 3 (R.id.messageDate) becomes messageDate.
        super(dataBindingComponent, view, 0, (ImageView)(array[2]), (TextView)(array[1]), (TextView)(array[3]));
        this.mboundView0 = (LinearLayout)(array[0]);
        this.mboundView0.setTag((Object)null);
        // messageText was found by a layout tag rather than an id, so its tag is cleared just like
        // the root's.
        this.messageText.setTag((Object)null);
        setRootTag(view);
        // Built before invalidateAll so that the listener exists when the requested rebind
        // attaches it.
        this.mCallback5 = new ClickDispatcher((ClickDispatcher.ClickCallback)this, 1);
        invalidateAll();
    }

    /**
     * The activity is stored only. No binding reads it, so no rebind is requested.
     */
    @Override
    public void setActivity(MainActivity profileActivity) {
        this.activity = profileActivity;
    }

    /**
     * Sets bit 1, but executeBindings acts only on bit 4. A new view model still takes effect
     * because onClick reads viewModel at click time.
     */
    @Override
    public void setViewModel(SystemChatFragment infoItemFragment) {
        this.viewModel = infoItemFragment;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        // Property id 2 is the same number that setVariable uses for the view model.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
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
        synchronized (this) {
            // Reads and zeroes the flags under one lock. Example: construction plus setViewModel
            // leave 5, which becomes 0 here, and bit 4 attaches the listener. A later setViewModel
            // alone leaves 1, which attaches nothing.
            mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // the click listener is only bound on a full rebind
        if ((mDirtyFlags & 4L) != 0L) {
            this.messageText.setOnClickListener(this.mCallback5);
        }
    }

    @Override
    public final void onClick(int n, View view) {
        // n is not checked because only one callback exists. A null view model makes the click a
        // no-op.
        SystemChatFragment infoItemFragment = this.viewModel;
        boolean b = false;
        if (infoItemFragment != null) {
            b = true;
        }
        if (b) infoItemFragment.openLink();
    }

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.headerBackground, 2);
        viewIds.put(R.id.messageDate, 3);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setViewModel((SystemChatFragment) variable);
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
