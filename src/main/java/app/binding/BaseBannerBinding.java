/*
 * Base for the banner binding: passes the binding component, root and local field count to
 * ViewDataBinding and exposes the banner ImageView as a final field.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class BaseBannerBinding extends ViewDataBinding {
    public final ImageView bannerImage;

    protected BaseBannerBinding(Object bindingComponent, View root, int localFieldCount, ImageView bannerImage) {
        super(bindingComponent, root, localFieldCount);
        this.bannerImage = bannerImage;
    }
}
