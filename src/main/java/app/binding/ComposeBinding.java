/*
 * Binds the post-compose screen. Five click dispatchers route taps on the attachment button,
 * category text, two rows and thumbnail to BbsPostFragment actions, and one shared focus listener
 * on the title and message inputs forwards focus changes to the same fragment. Dirty bits steer
 * executeBindings: bit 4 from invalidateAll attaches the click listeners, and bits 1 or 4 rebind
 * the focus listener. setViewModel marks bit 1 and schedules a pass, so the focus listener follows
 * the current fragment. setVariable lets generic callers set the activity or view model by id.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickDispatcher;
import site.obteno.ui.BbsPostFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

public class ComposeBinding extends ComposeBaseBinding implements ClickDispatcher.ClickCallback {

    /**
     * Ids fill slots 8 to 10; slots 0 to 7 are the tagged rows, inputs and buttons.
     */
    private static final SparseIntArray idIndexMap;

    static {
        idIndexMap = new SparseIntArray();
        idIndexMap.put(R.id.headerBackground, 8);
        idIndexMap.put(R.id.textAttachment, 9);
        idIndexMap.put(R.id.thumbnail, 10);
    }

    private final LinearLayout firstRow;
    private final RelativeLayout secondRow;
    private final LinearLayout thirdRow;
    private final ImageView thumbnailIcon;
    private final View.OnClickListener clickThreeListener;
    private final View.OnClickListener clickOneListener;
    /**
     * invalidateAll in the constructor replaces -1 with 4, so the first pass runs both the click
     * and focus branches.
     */
    private long dirtyFlags = -1;
    private final View.OnClickListener clickTwoListener;
    private final View.OnClickListener clickFourListener;
    private final View.OnClickListener clickFiveListener;
    /**
     * Reused across passes; it stays null until a pass runs with a non-null view model.
     */
    private ComposeFocusListener focusListener;

    public ComposeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, idIndexMap));
    }

    private ComposeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        super(bindingComponent, root, 0, (ImageView) bindings[6], (TextView) bindings[3], (EditText) bindings[5], (EditText) bindings[4],
                (ImageView) bindings[8], (TextView) bindings[9], (ImageView) bindings[10]);

        this.attachmentButton.setTag(null);
        this.categoryText.setTag(null);
        this.messageInput.setTag(null);
        this.titleInput.setTag(null);

        this.firstRow = (LinearLayout) bindings[0];
        this.firstRow.setTag(null);

        this.secondRow = (RelativeLayout) bindings[1];
        this.secondRow.setTag(null);

        this.thirdRow = (LinearLayout) bindings[2];
        this.thirdRow.setTag(null);

        this.thumbnailIcon = (ImageView) bindings[7];
        this.thumbnailIcon.setTag(null);

        setRootTag(root);

        // Each dispatcher's int is the id onClick switches on: 4 attachment, 3 category, 1 and 2 the rows, 5
        // the thumbnail.
        this.clickThreeListener = new ClickDispatcher(this, 3);
        this.clickOneListener = new ClickDispatcher(this, 1);
        this.clickTwoListener = new ClickDispatcher(this, 2);
        this.clickFourListener = new ClickDispatcher(this, 4);
        this.clickFiveListener = new ClickDispatcher(this, 5);

        invalidateAll();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;

        // Copying and clearing under the lock keeps a setViewModel made during this pass from
        // being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        ComposeFocusListener composeFocusListener = null;

        BbsPostFragment fragment = this.viewModel;

        // Mask 5 covers bit 1 from setViewModel and bit 4 from invalidateAll. Flags 1 give 1 & 5 =
        // 1, so only the focus listeners are rebound, while flags 4 rebind both groups.
        long switched = dirtyFlags & 5;

        // With no view model the local stays null, and the last branch removes both inputs' focus
        // listeners.
        if (switched != 0 && fragment != null) {
            ComposeFocusListener localFocusListener = this.focusListener;
            composeFocusListener = (localFocusListener == null) ? new ComposeFocusListener() : localFocusListener;
            // setTarget returns this for a non-null fragment, so the field and the local share one
            // listener.
            composeFocusListener = this.focusListener = composeFocusListener.setTarget(fragment);
        }

        // Click listeners depend on no variable and are attached only on an invalidateAll pass;
        // the handlers read viewModel when tapped.
        if ((dirtyFlags & 4) != 0) {
            this.attachmentButton.setOnClickListener(this.clickFourListener);
            this.categoryText.setOnClickListener(this.clickThreeListener);
            this.secondRow.setOnClickListener(this.clickOneListener);
            this.thirdRow.setOnClickListener(this.clickTwoListener);
            this.thumbnailIcon.setOnClickListener(this.clickFiveListener);
        }
        if (switched != 0) {
            this.messageInput.setOnFocusChangeListener(composeFocusListener);
            this.titleInput.setOnFocusChangeListener(composeFocusListener);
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
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setViewModel(BbsPostFragment viewModel) {

        // The field is written before the bit is set, so the scheduled pass sees the new fragment.
        this.viewModel = viewModel;

        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public final void onClick(int flag, View view) {

        BbsPostFragment fragment;

        // Every case rereads viewModel at tap time and does nothing when it is null. Ids 1 and 2
        // both call onRowClick, and an id with no case is ignored.
        switch (flag) {

        case 4:
            fragment = this.viewModel;

            if ((fragment != null ? 1 : 0) != 0) {
                fragment.showAttachmentDialog();
            }
            return;

        case 3:
            fragment = this.viewModel;

            if ((fragment != null ? 1 : 0) != 0) {
                fragment.showCategoryDialog();
            }
            return;

        case 1:
            fragment = this.viewModel;

            if ((fragment != null ? 1 : 0) != 0) {
                fragment.onRowClick();
            }
            return;

        case 2:
            fragment = this.viewModel;

            if ((fragment != null ? 1 : 0) != 0) {
                fragment.onRowClick();
            }
            return;

        // A thumbnail tap calls confirmPost.
        case 5:
            fragment = this.viewModel;

            if ((fragment != null ? 1 : 0) != 0) {
                fragment.confirmPost();
            }
            return;
        }
    }

    /**
     * Forwards focus changes to the fragment given last. setTarget(null) returns null, so
     * executeBindings never installs a listener without a target.
     */
    public static class ComposeFocusListener implements View.OnFocusChangeListener {
        private BbsPostFragment fragment;

        public ComposeFocusListener setTarget(BbsPostFragment fragment) {

            this.fragment = fragment;

            return fragment == null ? null : this;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Expects setTarget to have supplied a non-null fragment before this listener was
            // attached.
            this.fragment.hideKeyboardOnFocusLost(view, hasFocus);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 sets the activity and id 2 the view model, the same id setViewModel passes to
        // notifyPropertyChanged. Any other id returns false.
        if (variableId == 1) {
            setActivity((MainActivity) variable);
        } else if (variableId == 2) {
            setViewModel((BbsPostFragment) variable);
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
