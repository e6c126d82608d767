/*
 * Base binding for an image row, exposing its icon and holding the ShowImageFragment view model
 * that the subclass's click handler calls.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.ShowImageFragment;

public abstract class ImageRowBinding extends ViewDataBinding {
    public final ImageView icon;

    protected ShowImageFragment viewModel;

    protected ImageRowBinding(Object obj, View view, int i, ImageView imageview) {
        super(obj, view, i);
        icon = imageview;
    }

    public abstract void setViewModel(ShowImageFragment showimagefragment);
}
