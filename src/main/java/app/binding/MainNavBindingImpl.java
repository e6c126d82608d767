/*
 * Binds the main navigation layout. It locates six tab layouts plus the named nav views, and gives
 * five of the tabs a ClickDispatcher whose id onClick turns into a MainActivity screen change.
 * Setting the activity marks bit 1 and requests a rebind, but listeners are attached only when bit
 * 2, set by invalidateAll, is present. Because onClick reads the activity at tap time, a new
 * activity needs no reattachment.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

public class MainNavBindingImpl extends MainNavBinding implements callback.ClickDispatcher.ClickCallback {

    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 6 to 15 are found by resource id; slots 0 to 5, the tab layouts, come from the
        // layout's binding tags, giving the 16 slots requested below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 6);
        sViewsWithIds.put(R.id.footerLayout, 7);
        sViewsWithIds.put(R.id.navBackground, 8);
        sViewsWithIds.put(R.id.navSearchOn, 9);
        sViewsWithIds.put(R.id.navMessageOn, 10);
        sViewsWithIds.put(R.id.unreadBadge, 11);
        sViewsWithIds.put(R.id.navBbsOn, 12);
        sViewsWithIds.put(R.id.navMyPageOn, 13);
        sViewsWithIds.put(R.id.navPointOn, 14);
        sViewsWithIds.put(R.id.rootView, 15);
    }

    private long dirtyFlags;

    private final RelativeLayout tabItem1;

    private final RelativeLayout tabItem2;

    private final RelativeLayout tabItem3;

    private final RelativeLayout tabItem4;
    private final RelativeLayout tabItem5;
    private final RelativeLayout tabItem6;
    private final View.OnClickListener clickListener1;
    private final View.OnClickListener clickListener2;
    private final View.OnClickListener clickListener3;
    private final View.OnClickListener clickListener4;
    private final View.OnClickListener clickListener5;

    public MainNavBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 16, null, sViewsWithIds));
    }

    private MainNavBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // Views are passed in the base constructor's parameter order, so slots are used out of
        // numeric order. For example, navBbsOn is slot 12 and navSearchOn slot 9, each matching
        // its entry in sViewsWithIds.
        super(component, view, 0, (FrameLayout) objects[6], (RelativeLayout) objects[7], (ImageView) objects[8], (ImageView) objects[12],
                (ImageView) objects[10], (ImageView) objects[13], (ImageView) objects[14], (ImageView) objects[9], (FrameLayout) objects[15],
                (ImageView) objects[11]);
        dirtyFlags = -1L;
        // tabItem1 is slot 0 and receives no click listener in executeBindings.
        tabItem1 = (RelativeLayout) objects[0];
        tabItem1.setTag(null);
        tabItem2 = (RelativeLayout) objects[1];
        tabItem2.setTag(null);
        tabItem3 = (RelativeLayout) objects[2];
        tabItem3.setTag(null);
        tabItem4 = (RelativeLayout) objects[3];
        tabItem4.setTag(null);
        tabItem5 = (RelativeLayout) objects[4];
        tabItem5.setTag(null);
        tabItem6 = (RelativeLayout) objects[5];
        tabItem6.setTag(null);
        setRootTag(view);
        // The creation order of the dispatchers does not matter; only the id each one carries
        // decides the onClick case.
        clickListener5 = new callback.ClickDispatcher(this, 5);
        clickListener3 = new callback.ClickDispatcher(this, 3);
        clickListener4 = new callback.ClickDispatcher(this, 4);
        clickListener1 = new callback.ClickDispatcher(this, 1);
        clickListener2 = new callback.ClickDispatcher(this, 2);
        invalidateAll();
    }

    // Each footer tab id switches the activity to its screen.
    @Override
    public final void onClick(int i, View view) {
        MainActivity mainactivity;
        boolean flag = true;
        boolean flag1 = false;
        boolean flag2 = false;
        // Ids map to screens as 1 search, 2 messages, 3 board, 4 my page and 5 points. The activity is
        // read at click time, and a null activity drops the click.
        switch (i) {
            default:
                break;

            case 5:
                mainactivity = activity;
                if (mainactivity != null) {
                    flag2 = true;
                }
                if (flag2) {
                    mainactivity.showBillingFragment();
                    return;
                }
                break;

            case 4:
                mainactivity = activity;
                if (mainactivity != null) {
                    flag1 = flag;
                }
                if (flag1) {
                    mainactivity.showMyPageFragment();
                    return;
                }
                break;

            case 3:
                mainactivity = activity;
                if (mainactivity != null) {
                    flag1 = flag;
                }
                if (flag1) {
                    mainactivity.showBbsListFragment();
                    return;
                }
                break;

            case 2:
                mainactivity = activity;
                if (mainactivity != null) {
                    flag1 = flag;
                }
                if (flag1) {
                    mainactivity.showMessageThreadFragment();
                    return;
                }
                break;

            case 1:
                mainactivity = activity;
                if (mainactivity != null) {
                    flag1 = flag;
                }
                if (flag1) {
                    mainactivity.showStartFragment();
                    return;
                }
                break;
        }
    }

    @Override
    protected void executeBindings() {
        long l;
        synchronized (this) {
            // Takes and clears the flags under the lock so a concurrent setActivity is not lost.
            l = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Listener n goes to tab n+1, so tabItem2 through tabItem6 dispatch ids 1 to 5. Example:
        // after setActivity alone the flags are 1, 1 & 2 is 0, and nothing is reattached.
        if ((l & 2L) != 0L) {
            tabItem2.setOnClickListener(clickListener1);
            tabItem3.setOnClickListener(clickListener2);
            tabItem4.setOnClickListener(clickListener3);
            tabItem5.setOnClickListener(clickListener4);
            tabItem6.setOnClickListener(clickListener5);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setActivity(MainActivity mainactivity) {
        // Stores the activity, marks bit 1, notifies variable id 1 and schedules a rebind; the
        // click listeners already installed pick up the new activity on the next tap.
        activity = mainactivity;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces every pending bit with bit 2 so the next pass attaches all five listeners.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1, the activity, is accepted; other ids return false, and a value of
        // another type throws ClassCastException.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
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
