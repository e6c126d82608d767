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
  protected ChatFragment presenter;
  protected MainActivity activity;
  @NonNull
    public final ImageView leftButton;
  @NonNull
    public final EditText messageInput;
  @NonNull
    public final ImageView headerBackground;
  @NonNull
    public final TextView titleText;
  @NonNull
    public final RecyclerView resultList;

    /**
     * Views arrive in field order here, which is not the bindings[] index order the subclass uses.
     */
    protected ChatBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView leftButton, EditText searchInput, ImageView headerBackground, TextView titleText
        , RecyclerView resultList
) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftButton = leftButton;
        this.messageInput = searchInput;
        this.headerBackground = headerBackground;
        this.titleText = titleText;
        this.resultList = resultList;
  }
    /**
     * Null is accepted. The implementation then drops clicks and removes the input's focus
     * listener.
     */
    public abstract void setPresenter(@Nullable ChatFragment Presenter);
    public abstract void setActivity(@Nullable MainActivity Activity);

}
