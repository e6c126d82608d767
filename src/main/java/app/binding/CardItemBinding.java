/*
 * Holds direct references to the six views of a card item: favorite and hot icons, the card
 * container, two text views and a thumbnail. A subclass supplies every view through the
 * constructor, and the fields are final, so they stay fixed for the binding's lifetime.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class CardItemBinding extends ViewDataBinding {
  @NonNull
    public final ImageView btnFavorite;
  @NonNull
    public final ImageView iconHot;
  @NonNull
    public final CardView layout;
  @NonNull
    public final TextView selfIntroduction;
  @NonNull
    public final ImageView thumbnail;
  @NonNull
    public final TextView userInfo;

    /**
     * Passes the binding component, root and observed-field count to ViewDataBinding, then stores
     * each view argument in its same-named field.
     */
    protected CardItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView btnFavorite, ImageView iconHot, CardView layout, TextView selfIntroduction
        , ImageView thumbnail, TextView userInfo
) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnFavorite = btnFavorite;
        this.iconHot = iconHot;
        this.layout = layout;
        this.selfIntroduction = selfIntroduction;
        this.thumbnail = thumbnail;
        this.userInfo = userInfo;
  }

}
