/*
 * Declares the five public views and the presenter and activity references of a chat screen
 * binding. A subclass locates the views, passes them up in the parameter order and implements both
 * setters. The views are fixed once constructed. Presenter and activity are the only state that
 * changes, and both stay null until a setter runs.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.ChatFragment;
import site.obteno.ui.MainActivity;

/**
 * Base for a screen with a left button, text input, header image, title and result list, all
 * driven by a ChatFragment presenter.
 */
public abstract class ChatBinding extends ViewDataBinding {
  /**
   * Read by the subclass at every click and rebind, so replacing it takes effect without
   * reattaching click listeners.
   */
  protected ChatFragment presenter;
  protected MainActivity activity;
  @NonNull
    public final ImageView attachmentButton;
  @NonNull
    public final EditText messageInput;
  @NonNull
    public final ImageView headerBackground;
  @NonNull
    public final TextView titleText;
  @NonNull
    public final RecyclerView messageList;

    /**
     * Views arrive in field order here, which is not the bindings[] index order the subclass uses.
     */
    protected ChatBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView attachmentButton, EditText messageInput, ImageView headerBackground, TextView titleText
        , RecyclerView messageList
) {
        super(_bindingComponent, _root, _localFieldCount);
        this.attachmentButton = attachmentButton;
        this.messageInput = messageInput;
        this.headerBackground = headerBackground;
        this.titleText = titleText;
        this.messageList = messageList;
  }
    /**
     * Null is accepted. The implementation then drops clicks and removes the input's focus
     * listener.
     */
    public abstract void setPresenter(@Nullable ChatFragment Presenter);
    /**
     * The implementation only stores the activity and schedules no rebind.
     */
    public abstract void setActivity(@Nullable MainActivity Activity);

}
