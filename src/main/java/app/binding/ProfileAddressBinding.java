/*
 * Base binding for the profile address screen, exposing the profile image, the edit button and the
 * header, and holding the ProfileAddressActivity that the subclass's click handler calls.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.ProfileAddressActivity;

public abstract class ProfileAddressBinding extends ViewDataBinding {

    public final ImageView profileImage;
    public final ImageView editButton;
    public final RelativeLayout header;
    protected ProfileAddressActivity activity;

    protected ProfileAddressBinding(Object obj, View view, int i, ImageView imageview, ImageView imageview1, RelativeLayout relativelayout) {
        super(obj, view, i);
        profileImage = imageview;
        editButton = imageview1;
        header = relativelayout;
    }

    public abstract void setActivity(ProfileAddressActivity profileaddressactivity);
}
