/*
 * Binds the my-page layout and turns four button taps into MainActivity navigation calls.
 * mapBindings fills a 14-slot array that the private constructor hands to the superclass. The
 * constructor then clears the button and root tags and builds one ClickDispatcher per button.
 * invalidateAll sets bit 0x4 so that executeBindings attaches the listeners, and clicks return
 * through onClick, whose id chooses the activity method. setActivity sets bit 0x2, and setVariable
 * routes id 1 to the activity and id 2 to the profile model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import callback.ClickDispatcher;
import site.obteno.ui.MainActivity;
import site.obteno.ui.MyPageFragment;

/**
 * Binds the profile layout and routes four buttons to MainActivity screens. The activity is read
 * at click time, so clicks before setActivity, or after it is set to null, are ignored.
 */
public class MyPageBinding extends BaseMyPageBinding implements ClickDispatcher.ClickCallback {
    /**
     * Maps nine view ids to slots 5 to 13. Every slot must stay below the array size of 14 passed
     * to mapBindings.
     */
    private static final SparseIntArray viewIds;
    private final View.OnClickListener thirdClickListener;
    private final View.OnClickListener fourthClickListener;
    private final View.OnClickListener secondClickListener;
    private final View.OnClickListener firstClickListener;
    private final LinearLayout rootLayout;
    /**
     * Bit 0x2 marks an activity change and 0x4 a full rebind, and executeBindings acts only on
     * 0x4.
     */
    private long dirtyFlags = -1L;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIds = sparseIntArray;
        sparseIntArray.put(site.obteno.ui.R.id.headerBackground, 5);
        viewIds.put(site.obteno.ui.R.id.pointText, 6);
        viewIds.put(site.obteno.ui.R.id.thumbnail, 7);
        viewIds.put(site.obteno.ui.R.id.address, 8);
        viewIds.put(site.obteno.ui.R.id.listBackground, 9);
        viewIds.put(site.obteno.ui.R.id.nickName, 10);
        viewIds.put(site.obteno.ui.R.id.recyclerView, 11);
        viewIds.put(site.obteno.ui.R.id.circle2, 12);
        viewIds.put(site.obteno.ui.R.id.selfIntroduction, 13);
    }

    public MyPageBinding(DataBindingComponent bindingComponent, View root) {
        // 14 slots: 0 is the root, 1 to 4 are the buttons, and 5 to 13 come from viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, viewIds));
    }

    private MyPageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Button slots are not in field order: firstButton is bindings[1], secondButton [3],
        // thirdButton [4] and fourthButton [2]. The address text is slot 8.
        super(bindingComponent, root, 0, (TextView) bindings[8], (ImageView) bindings[1], (ImageView) bindings[3], (ImageView) bindings[4], (ImageView) bindings[2], (ImageView) bindings[12], (ImageView) bindings[5], (LinearLayout) bindings[9], (TextView) bindings[10], (TextView) bindings[6], (RecyclerView) bindings[11], (TextView) bindings[13], (ImageView) bindings[7]);
        // Tags are cleared only on the four buttons and the root. The views placed by id are not
        // touched here.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.thirdButton.setTag(null);
        this.fourthButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Listener field names do not match their ids. After executeBindings(), firstButton opens my
        // profile (1), secondButton the favorites (3), thirdButton the help list (4) and fourthButton
        // the settings (2).
        // Changing an id here changes which screen a button opens.
        this.thirdClickListener = new ClickDispatcher(this, 4);
        this.fourthClickListener = new ClickDispatcher(this, 2);
        this.secondClickListener = new ClickDispatcher(this, 3);
        this.firstClickListener = new ClickDispatcher(this, 1);
        // Sets the flags to 0x4, overwriting the -1 start value, so the first pass attaches all
        // four listeners.
        invalidateAll();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // Ids outside 1 to 4 match no case and are ignored.
        switch (sourceId) {
            case 1: {
                // The activity is copied to a local and checked once, so a null activity turns the
                // tap into a no-op.
                MainActivity mActivity = this.activity;
                boolean activityJavaLangObjectNull = (mActivity) != (null);
                if (activityJavaLangObjectNull) {
                    mActivity.showMyProfileFragment();
                }
                break;
            }
            case 2: {
                MainActivity mActivity = this.activity;
                boolean activityJavaLangObjectNull = (mActivity) != (null);
                if (activityJavaLangObjectNull) {
                    mActivity.showSettingsFragment();
                }
                break;
            }
            case 3: {
                MainActivity mActivity = this.activity;
                boolean activityJavaLangObjectNull = (mActivity) != (null);
                if (activityJavaLangObjectNull) {
                    mActivity.showFavoriteFragment();
                }
                break;
            }
            case 4: {
                MainActivity mActivity = this.activity;
                boolean activityJavaLangObjectNull = (mActivity) != (null);
                if (activityJavaLangObjectNull) {
                    mActivity.showHelpListFragment();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Attached only when markDirty's 0x4 is set. setActivity's 0x2 does not reattach them, and
        // none is needed because onClick reads the activity field.
        if ((dirtyFlags & 0x4L) != 0) {
            // Example: setActivity alone leaves the flags at 0x2, and 0x2 & 0x4 is 0, so this
            // block is skipped and the listeners set earlier stay in place.
            this.firstButton.setOnClickListener(this.firstClickListener);
            this.secondButton.setOnClickListener(this.secondClickListener);
            this.thirdButton.setOnClickListener(this.thirdClickListener);
            this.fourthButton.setOnClickListener(this.fourthClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit, including 0x2 from setActivity, counts as a pending binding until
            // executeBindings clears it.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setActivity(MainActivity Activity) {
        // The activity is stored before the bit is set, so the rebind and any later tap see the
        // new activity.
        this.activity = Activity;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        // Id 1 matches the id setVariable routes here.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setProfileModel(MyPageFragment ProfileModel) {
        // Stored only: no dirty bit is set, and nothing in this class reads the field.
        this.profileModel = ProfileModel;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment discards a pending 0x2. Nothing is lost, because executeBindings
            // never tests that bit.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setProfileModel((MyPageFragment) variable);
        } else {
            // Unrecognised ids return false and leave both variables unchanged.
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, since the superclass got a local field count of 0.
        return false;
    }
}
