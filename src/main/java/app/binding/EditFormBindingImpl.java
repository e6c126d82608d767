/*
 * Binds the edit form layout. It locates the views, then attaches click and focus listeners that
 * forward to the SucceedFragment view model. Setters set bits in dirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits and reapplies only the listeners whose bits
 * are set. Each click listener is a ClickDispatcher created with this binding and an id that
 * onClick switches on, and the view model is read only when a tap arrives.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MainActivity;
import site.obteno.ui.R;
import site.obteno.ui.SucceedFragment;

public class EditFormBindingImpl extends EditFormBinding implements callback.ClickDispatcher.ClickCallback {

    /**
     * Maps the header background's resource id to slot 5 of the array built by mapBindings; the
     * other slots come from the layout's binding tags.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.headerBackground, 5);
    }

    /**
     * Bit 1 means the view model changed and bit 4 means a full rebind; executeBindings tests them
     * together with mask 5.
     */
    private long dirtyFlags;

    private final LinearLayout firstLayout;

    private final LinearLayout secondLayout;

    private final ImageView avatar;

    private final View.OnClickListener thirdClickListener;

    private final View.OnClickListener firstClickListener;

    private final View.OnClickListener secondClickListener;

    private EditFormBindingImpl.FocusChangeHandler focusListener;

    public EditFormBindingImpl(DataBindingComponent component, View view) {
        // Asks for 6 slots: 0 and 1 are the two layouts, 2 and 3 the inputs, 4 the avatar and 5
        // the header icon.
        this(component, view, ViewDataBinding.mapBindings(component, view, 6, null, VIEW_IDS));
    }

    private EditFormBindingImpl(DataBindingComponent dataBindingComponent, View root,
                                Object[] outViews) {

        super(dataBindingComponent, root, 0, (EditText) outViews[2], (EditText) outViews[3],
                (ImageView) outViews[5]);
        // The -1 does not last, because invalidateAll at the end of the constructor leaves only
        // bit 4.
        dirtyFlags = -1;
        inputFirst.setTag(null);
        inputSecond.setTag(null);
        firstLayout = (LinearLayout) outViews[0];
        firstLayout.setTag(null);
        secondLayout = (LinearLayout) outViews[1];
        secondLayout.setTag(null);
        avatar = (ImageView) outViews[4];
        avatar.setTag(null);
        setRootTag(root);

        // The ids 1, 2 and 3 given here are the cases onClick switches on, so changing one means
        // changing the matching case.
        firstClickListener = new callback.ClickDispatcher(this, 1);
        secondClickListener = new callback.ClickDispatcher(this, 2);
        thirdClickListener = new callback.ClickDispatcher(this, 3);
        invalidateAll();
    }

    // Taps on either layout clear the input focus; the third view submits.
    @Override
    public final void onClick(int i, View view) {
        SucceedFragment succeedfragment;
        boolean flag = true;
        boolean flag1 = false;
        switch (i) {
            default:
                break;

            case 3:
                succeedfragment = viewModel;
                if (succeedfragment != null) {
                    flag1 = flag;
                }
                if (flag1) {
                    succeedfragment.submitRegistration();
                    return;
                }
                break;

            case 2:
                succeedfragment = viewModel;
                if (succeedfragment != null) {
                    flag1 = flag;
                }
                if (flag1) {
                    succeedfragment.clearInputFocus();
                    return;
                }
                break;

            case 1:
                succeedfragment = viewModel;
                if (succeedfragment != null) {
                    flag1 = flag;
                }
                if (flag1) {
                    succeedfragment.clearInputFocus();
                    return;
                }
                break;
        }
    }

    @Override
    protected void executeBindings() {
        long flag;
        EditFormBindingImpl.FocusChangeHandler fragmentSucceed = null;
        synchronized (this) {
            // Takes and clears the flags under the lock, so a setter that runs during this pass
            // marks the binding dirty again for the next pass instead of being lost.
            flag = dirtyFlags;
            dirtyFlags = 0L;
        }
        SucceedFragment viewModel1 = viewModel;
        // Example: after setViewModel the flags are 1, so this branch runs and the click branch
        // below does not; after invalidateAll they are 4, so both run. A null view model yields a
        // null listener, which removes focus handling from both inputs.
        if ((flag & 5L) != 0L) {
            if (viewModel1 != null) {
                // A single handler is created lazily and reused, with only its target replaced on
                // each pass.
                if (focusListener == null) {
                    focusListener = new EditFormBindingImpl.FocusChangeHandler();
                }
                fragmentSucceed = focusListener.bindViewModel(viewModel1);
            } else {
                fragmentSucceed = null;
            }
        }
        if ((flag & 5L) != 0L) {
            inputFirst.setOnFocusChangeListener(fragmentSucceed);
            inputSecond.setOnFocusChangeListener(fragmentSucceed);
        }
        // Click listeners never change, so they are attached only on a full rebind, and they look
        // up viewModel at click time.
        if ((flag & 4L) != 0L) {
            firstLayout.setOnClickListener(firstClickListener);
            secondLayout.setOnClickListener(secondClickListener);
            avatar.setOnClickListener(thirdClickListener);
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
        // Only stores the activity: no dirty bit is set and no rebind is requested, because no
        // binding step reads it.
        activity = mainactivity;
    }

    @Override
    public void setViewModel(SucceedFragment succeedfragment) {
        // Stores the view model, marks bit 1, notifies observers of variable id 2 and schedules
        // executeBindings to reinstall the focus listeners.
        viewModel = succeedfragment;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Focus listener shared by both inputs that passes each focus change to its view model;
     * executeBindings installs it only while it holds a non-null view model.
     */
    public static class FocusChangeHandler implements android.view.View.OnFocusChangeListener {

        private SucceedFragment viewModel;

        // Returns null when there is no view model, so no listener is set.
        public FocusChangeHandler bindViewModel(SucceedFragment succeedfragment) {
            viewModel = succeedfragment;
            if (succeedfragment == null)
                return null;
            else
                return this;
        }

        @Override
        public void onFocusChange(View view, boolean flag) {
            viewModel.hideKeyboardOnFocusLost(view, flag);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the activity and id 2 the view model. Any other id returns false to report that
        // the layout has no such variable, and a value of the wrong type throws
        // ClassCastException.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setViewModel((SucceedFragment) variable);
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
