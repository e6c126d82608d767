/*
 * Drives a chat layout from a ChatFragment presenter. The constructor takes an eight-slot view
 * array, clears the tags of the tagged views, builds five ClickDispatcher listeners and then
 * invalidates everything. setPresenter and invalidateAll record bits in dirtyFlags and request a
 * rebind. executeBindings takes those bits, re-installs the message input's focus listener on 0x1
 * or 0x4 and attaches click listeners only on 0x4. Clicks read the presenter when they happen,
 * while focus events go to the presenter from the last bind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import callback.ClickDispatcher;
import site.obteno.ui.ChatFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

/**
 * Five views dispatch clicks by callback id to the ChatFragment presenter, and the text input
 * reports focus changes to it.
 */
public class ChatBindingImpl extends ChatBinding implements ClickDispatcher.ClickCallback {

    /**
     * Passed to mapBindings to locate the untagged view by id rather than by tag.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Only index 7 has an id entry. The constructor clears the tags of the views at indices 0
        // to 6 with setTag(null).
        viewIdMap.put(R.id.headerBackground, 7);
    }
    /**
     * Created lazily in i() and then reused across presenter changes.
     */
    private ChatBindingImpl.FocusListener focusListener;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x4 before any
     * pass, because field initializers run before the constructor body.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout root;
    @NonNull
    private final RelativeLayout titleBar;
    @NonNull
    private final ImageView sendButton;
    @Nullable
    private final android.view.View.OnClickListener clickListener1;
    @Nullable
    private final android.view.View.OnClickListener clickListener2;
    @Nullable
    private final android.view.View.OnClickListener clickListener3;
    @Nullable
    private final android.view.View.OnClickListener clickListener4;
    @Nullable
    private final android.view.View.OnClickListener clickListener5;

    public ChatBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots, indices 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, viewIdMap));
    }
    /**
     * Slot layout: 0 root, 1 titleBar, 2 titleText, 3 messageList, 4 attachmentButton, 5
     * messageInput, 6 sendButton, 7 headerBackground.
     */
    private ChatBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (EditText) bindings[5]
            , (ImageView) bindings[7]
            , (TextView) bindings[2]
            , (RecyclerView) bindings[3]
            );
        // headerBackground is left out of the tag clearing because it was found by id, not by a
        // tag.
        this.attachmentButton.setTag(null);
        this.messageInput.setTag(null);
        this.titleText.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.titleBar = (RelativeLayout) bindings[1];
        this.titleBar.setTag(null);
        this.sendButton = (ImageView) bindings[6];
        this.sendButton.setTag(null);
        this.messageList.setTag(null);
        setRootTag(root);
        // The listener number and the callback id differ. Listener 1 has id 4 (attachmentButton), 2
        // has id 5 (sendButton), 3 has id 3 (messageList), 4 has id 1 (titleBar) and 5 has id 2
        // (titleText).
        clickListener1 = new ClickDispatcher(this, 4);
        clickListener2 = new ClickDispatcher(this, 5);
        clickListener3 = new ClickDispatcher(this, 3);
        clickListener4 = new ClickDispatcher(this, 1);
        clickListener5 = new ClickDispatcher(this, 2);
        // Runs after the listeners exist, so the first pass, with 0x4, attaches all five.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Copy and clear the flags under the lock, so a bit set meanwhile survives for the next
        // pass.
        long dirtyFlags = 0;
        synchronized(this) {
                dirtyFlags = this.dirtyFlags;
                this.dirtyFlags = 0;
        }
        // Read once so the whole pass uses one presenter even if setPresenter runs meanwhile.
        ChatFragment presenter = this.presenter;
        // Stays null when the presenter is null, so the input's focus listener gets removed.
        ChatBindingImpl.FocusListener focusChangeListener = null;

        // 0x1: presenter changed, 0x4: full rebind
        if ((dirtyFlags & 0x5L) != 0) {
                // When the presenter is null, bind is not called, so focusListener keeps its
                // previous target while it is detached from the input.
                if(presenter != null) {
                    // the focus listener instance is created once and reused
                    if (focusListener == null) {
                        // Created on the first pass that sees a non-null presenter.
                        focusListener = new ChatBindingImpl.FocusListener();
                    }
                    // The presenter is non-null here, so bind returns focusListener itself.
                    focusChangeListener = focusListener.bind(presenter);
                }
        }
        // For example, after setPresenter alone the flags are 0x1, so this block runs but the
        // click block below does not.
        if ((dirtyFlags & 0x5L) != 0) {
                // This also runs on a presenter change, so clearing the presenter detaches the
                // focus listener.
                this.messageInput.setOnFocusChangeListener(focusChangeListener);
        }
        // Click listeners are set only on a full rebind. They read the presenter at click time, so
        // a new presenter does not need them reattached.
        if ((dirtyFlags & 0x4L) != 0) {
            // The click listeners are final, so a second full rebind installs the same instances
            // again.
            this.attachmentButton.setOnClickListener(clickListener1);
            this.titleText.setOnClickListener(clickListener5);
            this.titleBar.setOnClickListener(clickListener4);
            this.sendButton.setOnClickListener(clickListener2);
            this.messageList.setOnClickListener(clickListener3);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Locks on this, like the setters, so a bit set on another thread is visible.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Returns true right after construction, since invalidateAll left 0x4 pending.
        return false;
    }
    @Override
    public void setActivity(@Nullable MainActivity Activity) {
        // Only stores the activity. No flag is set.
        this.activity = Activity;
    }
    @Override
    public void setPresenter(@Nullable ChatFragment Presenter) {
        // ORs in 0x1, so a pending 0x4 is kept.
        this.presenter = Presenter;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Reports property id 2 to callbacks registered on this binding.
        notifyPropertyChanged(2);
        // Flags from several calls made before the pass runs accumulate through the OR.
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Assigns instead of ORing, so a pending 0x1 is dropped; nothing is lost, because 0x4
            // also runs the focus listener step.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * One shared instance, and bind replaces its target.
     */
    public static class FocusListener implements android.view.View.OnFocusChangeListener{
            /**
             * The presenter from the last bind call; it may differ from the binding's presenter
             * field once that field is cleared.
             */
            private ChatFragment value;

            public FocusListener bind(ChatFragment value) {
                this.value = value;
                // Returning null for a null value lets the result go straight into
                // setOnFocusChangeListener.
                return (value == null) ? null : this;
            }

        @Override
        public void onFocusChange(android.view.View view, boolean hasFocus) {
            // Calls the presenter given at the last bind, not necessarily the current field.
            this.value.onMessageInputFocusChange(view, hasFocus);
        }
    }
    @Override
    public final void onClick(int callbackId, View view) {
        // Read once, so the check and the call in each case see the same presenter.
        ChatFragment presenter= this.presenter;
        // Set and tested inside each case; it only records whether the presenter read above was
        // non-null.
        boolean presenterJavaLangObjectNull = false;



        // Ids 1 and 3 both clear input focus. A null presenter makes every case a no-op, and ids
        // outside 1 to 5 do nothing.
        switch(callbackId) {
            case 1: {

                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.clearInputFocus();
                    }
                break;
            }
            case 2: {

                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.openUserProfile();
                    }
                break;
            }
            case 3: {

                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.clearInputFocus();
                    }
                break;
            }
            case 4: {

                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.showAttachmentDialog();
                    }
                break;
            }
            case 5: {

                    presenterJavaLangObjectNull = (presenter) != (null);
                    if (presenterJavaLangObjectNull) {


                        presenter.sendMessage();
                    }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is handled, so this binding cannot be filled through setVariable;
        // setPresenter and setActivity must be called directly.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, since the count passed up is 0, so this always
        // reports no change.
        return false;
    }
}
