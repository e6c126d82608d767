/*
 * Holds a header image and a RadioGroup, plus presenter and activity references that a subclass
 * sets through the abstract setters. The presenter is a SecessionFragment, which the
 * implementation calls when its action button is clicked.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MainActivity;
import site.obteno.ui.SecessionFragment;

public abstract class RadioHeaderBinding extends ViewDataBinding {
  protected SecessionFragment presenter;
  protected MainActivity activity;
  @NonNull
    public final ImageView headerBackground;
  @NonNull
    public final RadioGroup radioGroup;

    protected RadioHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView headerBackground, RadioGroup radioGroup
) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerBackground = headerBackground;
        this.radioGroup = radioGroup;
  }
    public abstract void setPresenter(@Nullable SecessionFragment Presenter);
    public abstract void setActivity(@Nullable MainActivity Activity);

}
