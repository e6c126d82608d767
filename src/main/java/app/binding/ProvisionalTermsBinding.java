/*
 * Base binding for the provisional terms screen, exposing a title text, an icon and a description
 * text, and holding the ProvisionalTermsActivity that an implementing subclass stores through the
 * abstract setActivity.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.ProvisionalTermsActivity;

public abstract class ProvisionalTermsBinding extends ViewDataBinding {

    public final TextView titleText;
    public final ImageView icon;
    public final TextView descriptionText;
    protected ProvisionalTermsActivity activity;

    protected ProvisionalTermsBinding(Object obj, View view, int i, TextView textview, ImageView imageview, TextView textview1) {
        super(obj, view, i);
        titleText = textview;
        icon = imageview;
        descriptionText = textview1;
    }

    public abstract void setActivity(ProvisionalTermsActivity provisionaltermsactivity);
}
