/*
 * Binds the form after a registration succeeds. Its four click dispatchers call
 * submitRegistration, goBack or clearFocus on the RegistrationSucceedFragment, and a shared focus
 * listener passes title and body focus changes to that fragment. Here bit 2, set by invalidateAll,
 * attaches the click listeners, and bit 1, set by setViewModel, rebinds the focus listener; bit 2
 * also rebinds focus. Only the view model can be set, either directly or through setVariable with
 * id 2.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import site.obteno.ui.R;
import site.obteno.ui.RegistrationSucceedFragment;

public class FormBinding extends FormBaseBinding implements ClickDispatcher.ClickCallback {

    private static final SparseIntArray idIndexMap;

    static {
        idIndexMap = new SparseIntArray();
        // Only the header background is found by id, in slot 6; slots 0 to 5 come from layout
        // tags.
        idIndexMap.put(R.id.headerBackground, 6);
    }

    /**
     * Reused across passes and reset through setTarget; it is null until a pass sees a view model.
     */
    private FormFocusListener focusListener;
    private final LinearLayout leftRow;
    private final ImageView leftIcon;
    private final LinearLayout rightRow;
    private final ImageView rightIcon;
    private final View.OnClickListener clickFourListener;
    private final View.OnClickListener clickTwoListener;
    private final View.OnClickListener clickThreeListener;
    private final View.OnClickListener clickOneListener;
    /**
     * invalidateAll in the constructor sets this to 2, which in this binding marks the click
     * listeners.
     */
    private long dirtyFlags = -1;

    public FormBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, idIndexMap));
    }

    private FormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        super(bindingComponent, root, 0, (EditText) bindings[3], (EditText) bindings[4], (ImageView) bindings[6]);

        this.titleInput.setTag(null);
        this.bodyInput.setTag(null);

        this.leftRow = (LinearLayout) bindings[0];
        this.leftRow.setTag(null);

        this.leftIcon = (ImageView) bindings[1];
        this.leftIcon.setTag(null);

        this.rightRow = (LinearLayout) bindings[2];
        this.rightRow.setTag(null);

        this.rightIcon = (ImageView) bindings[5];
        this.rightIcon.setTag(null);

        setRootTag(root);

        this.clickFourListener = new ClickDispatcher(this, 4);
        this.clickTwoListener = new ClickDispatcher(this, 2);
        this.clickThreeListener = new ClickDispatcher(this, 3);
        this.clickOneListener = new ClickDispatcher(this, 1);

        invalidateAll();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;

        // The swap under the lock lets a setViewModel during a pass set bit 1 again for the
        // following pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        FormFocusListener formFocusListener = null;

        RegistrationSucceedFragment fragment = this.viewModel;

        // Mask 3 takes bit 1 from setViewModel and bit 2 from invalidateAll. Flags 1 give 1 & 3 =
        // 1 but 1 & 2 = 0, so focus is rebound while clicks are left alone.
        long switched = dirtyFlags & 3;

        // With no view model the local stays null, so both inputs lose their focus listener in the
        // next branch.
        if (switched != 0 && fragment != null) {
            FormFocusListener localFocusListener = this.focusListener;
            formFocusListener = (localFocusListener == null) ? new FormFocusListener() : localFocusListener;
            formFocusListener = this.focusListener = formFocusListener.setTarget(fragment);
        }

        if (switched != 0) {
            this.titleInput.setOnFocusChangeListener(formFocusListener);
            this.bodyInput.setOnFocusChangeListener(formFocusListener);
        }

        // The dispatchers never change, so they are attached only on the invalidateAll pass: row
        // 1, left icon 2, row 3, right icon 4.
        if ((dirtyFlags & 2) != 0) {
            this.leftRow.setOnClickListener(this.clickOneListener);
            this.leftIcon.setOnClickListener(this.clickTwoListener);
            this.rightRow.setOnClickListener(this.clickThreeListener);
            this.rightIcon.setOnClickListener(this.clickFourListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0)
                return true;
        }

        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(RegistrationSucceedFragment viewModel) {
        // Stored before the dirty bit so the scheduled pass reads the new fragment.
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * A null view model makes every click a no-op. Ids 1 and 3 (the two rows) share clearFocus,
     * and ids without a case do nothing.
     */
    @Override
    public final void onClick(int id, View view) {

        RegistrationSucceedFragment fragment;

        switch (id) {

        // The right icon, id 4, submits the registration; the left icon, id 2, goes back.
        case 4:
            fragment = this.viewModel;

            if ((fragment != null ? 1 : 0) != 0) {
                fragment.submitRegistration();
            }

            return;

        case 2:
            fragment = this.viewModel;

            if ((fragment != null ? 1 : 0) != 0) {
                fragment.goBack();
            }

            return;

        case 3:
            fragment = this.viewModel;

            if ((fragment != null ? 1 : 0) != 0) {
                fragment.clearFocus();
            }

            return;

        case 1:
            fragment = this.viewModel;

            if ((fragment != null ? 1 : 0) != 0) {
                fragment.clearFocus();
            }

            return;
        }
    }

    /**
     * Passes focus changes on to the fragment. Because setTarget returns null for a null target,
     * executeBindings stores null instead of a listener without a target.
     */
    public static class FormFocusListener implements View.OnFocusChangeListener {

        private RegistrationSucceedFragment target;

        public FormFocusListener setTarget(RegistrationSucceedFragment target) {
            this.target = target;
            return target == null ? null : this;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Assumes a non-null target; executeBindings attaches this listener only after a
            // non-null setTarget.
            this.target.onFocusChanged(view, hasFocus);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 2, the view model, is handled; this binding has no activity setter, and every
        // other id returns false.
        if (variableId == 2) {
            setViewModel((RegistrationSucceedFragment) variable);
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
