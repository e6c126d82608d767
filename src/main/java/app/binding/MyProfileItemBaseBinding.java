/*
 * Keeps four view references for a profile row in public final fields. They are set once in the
 * constructor, after ViewDataBinding has received the component, the root and the observed-field
 * count.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base holding a title, divider, content layout and content text. It declares no bindable
 * variables.
 */
public abstract class MyProfileItemBaseBinding extends ViewDataBinding {

    public final TextView titleText;
    public final View divider;
    public final LinearLayout contentLayout;
    public final TextView contentText;

    /**
     * Views are assigned in parameter order. Each subclass decides which bindings index feeds each
     * one.
     */
    protected MyProfileItemBaseBinding( Object bindingComponent, View root, int localFieldCount, TextView titleText,
                                       View divider, LinearLayout contentLayout, TextView contentText ) {

        // localFieldCount sizes ViewDataBinding's observed-field slots; MyProfileItemBinding
        // passes 0 because it observes nothing.
        super( bindingComponent, root, localFieldCount );

        this.titleText = titleText;
        this.divider = divider;
        this.contentLayout = contentLayout;
        this.contentText = contentText;
    }
}
