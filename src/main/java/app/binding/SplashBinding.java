/*
 * Binds the splash screen to a SplashActivity: two views get ClickDispatcher listeners whose ids 1
 * and 2 select goToRegist or showTopFragment in onClick. The listeners are installed only while
 * invalidateAll's flag 0x2 is pending. setActivity sets 0x1, which executeBindings clears without
 * other work, because the activity is read at click time.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import callback.ClickDispatcher;
import site.obteno.ui.R;
import site.obteno.ui.SplashActivity;

public class SplashBinding extends BaseSplashBinding implements ClickDispatcher.ClickCallback {
    /**
     * The logo and start layout ids take slots 3 and 4; slots 0 to 2 (content root, logo text,
     * second button) come from binding tags, for a five-slot array.
     */
    private static final SparseIntArray viewIds;
    private final View.OnClickListener firstClickListener;
    private final ImageView secondButton;
    private final View.OnClickListener secondClickListener;
    private long dirtyFlags = -1L;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIds = sparseIntArray;
        sparseIntArray.put(R.id.logo, 3);
        viewIds.put(R.id.startLayout, 4);
    }

    public SplashBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIds));
    }

    private SplashBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 stays in this class as secondButton; the base receives slots 1, 0, 3, 4 in its
        // parameter order.
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[1], (android.widget.FrameLayout) bindings[0], (android.widget.ImageView) bindings[3], (android.widget.LinearLayout) bindings[4]);
        this.logoText.setTag(null);
        this.content.setTag(null);
        this.secondButton = (android.widget.ImageView) bindings[2];
        this.secondButton.setTag(null);
        setRootTag(root);
        this.firstClickListener = new ClickDispatcher(this, 1);
        this.secondClickListener = new ClickDispatcher(this, 2);
        // Called after both listener fields are assigned, so the 0x2 rebind can install them.
        invalidateAll();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                SplashActivity mActivity = this.activity;
                boolean activityJavaLangObjectNull = (mActivity) != (null);
                if (activityJavaLangObjectNull) {
                    mActivity.goToRegist();
                }
                break;
            }
            case 2: {
                SplashActivity mActivity = this.activity;
                boolean activityJavaLangObjectNull = (mActivity) != (null);
                if (activityJavaLangObjectNull) {
                    mActivity.showTopFragment();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshots and clears the flags under the lock. Example: construction leaves 0x2, a
            // setActivity before the first frame makes it 0x3, and this pass installs both
            // listeners and ends at 0.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.logoText.setOnClickListener(this.firstClickListener);
            this.secondButton.setOnClickListener(this.secondClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setActivity(SplashActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        // Property id 1 matches the id that setVariable routes here.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the all-ones start value with 0x2 and drops any pending 0x1, which needs
            // no work anyway.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setActivity((SplashActivity) variable);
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
