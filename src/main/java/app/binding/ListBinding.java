/*
 * Holds a header image and a RecyclerView for a list screen, plus presenter and activity
 * references that a subclass sets through the two abstract setters. Both references are protected
 * and may be null.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.FavoriteFragment;
import site.obteno.ui.MainActivity;

public abstract class ListBinding extends ViewDataBinding {
  @NonNull
    public final ImageView headerBackground;
  @NonNull
    public final RecyclerView recyclerView;
  protected FavoriteFragment presenter;
  protected MainActivity activity;

    protected ListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView headerBackground, RecyclerView recyclerView
) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerBackground = headerBackground;
        this.recyclerView = recyclerView;
  }
    public abstract void setPresenter(@Nullable FavoriteFragment Presenter);
    public abstract void setActivity(@Nullable MainActivity Activity);

}
