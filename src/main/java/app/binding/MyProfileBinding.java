/*
 * Binds the profile edit layout to a MyProfileFragment held in searchModel. mapBindings fills an
 * 11-slot array that the private constructor passes to the superclass. Four ClickDispatcher
 * listeners are built, and their ids lead onClick to the model's focus, image pick or save calls.
 * setSearchModel sets bit 0x1 and invalidateAll sets 0x4, and executeBindings reads and clears
 * them under the lock. It reattaches the click listeners on 0x4 and rebuilds the edit text's focus
 * listener on either bit, while setActivity only stores the activity.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import callback.ClickDispatcher;
import site.obteno.ui.MainActivity;
import site.obteno.ui.MyProfileFragment;
import site.obteno.ui.R;

/**
 * Profile edit binding. Taps on the root or content layout clear name focus, the first button
 * requests an image pick, the second saves the profile, and focus changes on the edit text go to
 * the model. Every call is skipped while no model is set.
 */
public class MyProfileBinding extends BaseMyProfileBinding implements ClickDispatcher.ClickCallback {
    /**
     * Maps six view ids to slots 5 to 10, all inside the 11-slot array.
     */
    private static final SparseIntArray viewIds;
    /**
     * Slot 1 of the bindings array, a ConstraintLayout that gets its own click listener.
     */
    private final ConstraintLayout contentLayout;
    private final View.OnClickListener rootClickListener;
    private final View.OnClickListener contentClickListener;
    private final View.OnClickListener firstButtonClickListener;
    private final View.OnClickListener secondButtonClickListener;
    private final LinearLayout rootLayout;
    /**
     * Created on the first pass that has a non-null model, and kept for the life of the binding.
     */
    private FocusListener focusListener;
    /**
     * Bit 0x1 marks a model change and 0x4 a full rebind.
     */
    private long dirtyFlags = -1L;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIds = sparseIntArray;
        sparseIntArray.put(R.id.headerBackground, 5);
        viewIds.put(R.id.thumbnail, 6);
        viewIds.put(R.id.circle1, 7);
        viewIds.put(R.id.listBackground, 8);
        viewIds.put(R.id.circle2, 9);
        viewIds.put(R.id.recyclerView, 10);
    }

    public MyProfileBinding(DataBindingComponent bindingComponent, View root) {
        // 11 slots: 0 the LinearLayout root, 1 the content ConstraintLayout, 2 and 4 the buttons,
        // 3 the edit text, and 5 to 10 from viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, viewIds));
    }

    private MyProfileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[2], (ImageView) bindings[4], (ImageView) bindings[7], (ImageView) bindings[9], (EditText) bindings[3], (ImageView) bindings[5], (CardView) bindings[8], (RecyclerView) bindings[10], (ImageView) bindings[6]);
        // Tags on the two buttons, the edit text and both layouts are cleared after mapping,
        // because mapBindings only needed them to fill the array.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.messageEditText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(root);
        // Ids match onClick cases. 1 (root) and 2 (content) both clear name focus, 3 is the first
        // button and 4 the second.
        this.rootClickListener = new ClickDispatcher(this, 1);
        this.contentClickListener = new ClickDispatcher(this, 2);
        this.firstButtonClickListener = new ClickDispatcher(this, 3);
        this.secondButtonClickListener = new ClickDispatcher(this, 4);
        // Overwrites the -1 start value with 0x4, so the first pass sets both the click listeners
        // and the focus listener. The focus listener is null if no model is set yet.
        invalidateAll();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // These locals are shared by all cases, and each case reloads searchModel before its null
        // test.
        MyProfileFragment mSearchModel;
        boolean searchModelJavaLangObjectNull;
        // Example: a tap on secondButton carries id 4, so only case 4 runs, and saveProfile is
        // called if a model is set.
        switch (sourceId) {
            case 1: {
                mSearchModel = this.searchModel;
                searchModelJavaLangObjectNull = (mSearchModel) != (null);
                if (searchModelJavaLangObjectNull) {
                    mSearchModel.clearNameFocus();
                }
                break;
            }
            case 2: {
                mSearchModel = this.searchModel;
                searchModelJavaLangObjectNull = (mSearchModel) != (null);
                if (searchModelJavaLangObjectNull) {
                    mSearchModel.clearNameFocus();
                }
                break;
            }
            case 3: {
                mSearchModel = this.searchModel;
                searchModelJavaLangObjectNull = (mSearchModel) != (null);
                if (searchModelJavaLangObjectNull) {
                    mSearchModel.requestImagePick();
                }
                break;
            }
            case 4: {
                mSearchModel = this.searchModel;
                searchModelJavaLangObjectNull = (mSearchModel) != (null);
                if (searchModelJavaLangObjectNull) {
                    mSearchModel.saveProfile();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy and clear under the lock, so a flag set while this pass runs is kept for the
            // next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The model is read after the flags are cleared. A setSearchModel that races this pass is
        // either seen now or leaves 0x1 set for the next pass.
        MyProfileFragment searchModel = this.searchModel;
        FocusListener searchModelFocusListener = null;

        // 0x5 is 0x1 from setSearchModel or 0x4 from markDirty, so the focus listener is
        // recomputed after either one.
        if ((dirtyFlags & 0x5L) != 0) {
            // With a null model the listener stays null, so the edit text's focus listener is
            // cleared below.
            if (searchModel != null) {
                // the focus listener is created once and rebound to the current model
                FocusListener cachedFocusListener = (focusListener == null) ? (focusListener = new FocusListener()) : focusListener;
                // withModel returns the same instance here, because searchModel is non-null.
                searchModelFocusListener = cachedFocusListener.withModel(searchModel);
            }
        }

        // Click listeners depend only on 0x4. A model change does not reattach them because
        // onClick reads the model field itself.
        if ((dirtyFlags & 0x4L) != 0) {
            // Example: after setSearchModel alone the flags are 0x1. Since 0x1 & 0x4 is 0 this
            // block is skipped, while 0x1 & 0x5 is 1, so the focus listener below is still reset.
            this.firstButton.setOnClickListener(this.firstButtonClickListener);
            this.secondButton.setOnClickListener(this.secondButtonClickListener);
            this.rootLayout.setOnClickListener(this.rootClickListener);
            this.contentLayout.setOnClickListener(this.contentClickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.messageEditText.setOnFocusChangeListener(searchModelFocusListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same lock the setters use, so a bit set on another thread is seen.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setActivity(MainActivity Activity) {
        // No bit is set and no rebind is requested, because nothing bound here uses the activity.
        this.activity = Activity;
    }

    @Override
    public void setSearchModel(MyProfileFragment SearchModel) {
        // The model is written before the bit is set, so the pass that requestRebind triggers sees
        // it.
        this.searchModel = SearchModel;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        // Id 2 is the variable id setVariable routes to setSearchModel.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment drops a pending 0x1, but 0x4 alone still makes executeBindings redo
            // the focus listener, since it tests 0x4 & 0x5.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * One instance is reused across passes of i(), and withModel swaps the model it forwards to.
     */
    public static class FocusListener implements android.view.View.OnFocusChangeListener {
        /**
         * Overwritten on every withModel call, including a call with null.
         */
        private MyProfileFragment searchModel;

        public FocusListener withModel(MyProfileFragment SearchModel) {
            this.searchModel = SearchModel;
            // A null model yields null, so the caller installs no listener instead of one that
            // would dereference null.
            return (SearchModel == null) ? null : this;
        }

        @Override
        public void onFocusChange(android.view.View view, boolean isFocused) {
            // The model is non-null here, because i() installs this listener only through
            // withModel with a non-null model.
            this.searchModel.onNameFocusChanged(view, isFocused);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Other ids return false and leave both variables as they were.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setSearchModel((MyProfileFragment) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass got a local field count of 0, so no observed field can change.
        return false;
    }
}
