/*
 * Holds two circle images, a header image and two RecyclerViews for a screen whose presenter is a
 * SettingFragment, plus an activity reference. A subclass sets both references through the
 * abstract setters.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.MainActivity;
import site.obteno.ui.SettingFragment;

public abstract class ThreeIconListBinding extends ViewDataBinding {
  @NonNull
    public final ImageView imageA;
  @NonNull
    public final ImageView imageB;
  @NonNull
    public final ImageView headerBackground;
  @NonNull
    public final RecyclerView recyclerViewA;
  @NonNull
    public final RecyclerView recyclerViewB;
  protected SettingFragment presenter;
  protected MainActivity activity;

    /**
     * Takes the views in the order imageA, imageB, headerBackground, recyclerViewA, recyclerViewB
     * and stores each in its final field, so a subclass must pass them in that order.
     */
    protected ThreeIconListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView imageA, ImageView imageB, ImageView headerBackground, RecyclerView recyclerViewA
        , RecyclerView recyclerViewB
) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageA = imageA;
        this.imageB = imageB;
        this.headerBackground = headerBackground;
        this.recyclerViewA = recyclerViewA;
        this.recyclerViewB = recyclerViewB;
  }
    public abstract void setPresenter(@Nullable SettingFragment Presenter);
    public abstract void setActivity(@Nullable MainActivity Activity);

}
