/*
 * Keeps four view references for a profile row: title, divider, content layout and content text.
 * They are set once from the constructor arguments, after ViewDataBinding receives the component,
 * the root and the observed-field count. ProfileItemBinding chooses which mapped view fills each
 * field.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Same fields as MyProfileItemBaseBinding, but kept as a separate type, so the two are not
 * interchangeable.
 */
public abstract class ProfileItemBaseBinding extends ViewDataBinding {

    public final TextView titleText;
    public final View divider;
    public final LinearLayout contentLayout;
    public final TextView contentText;

    /**
     * Views are assigned in parameter order. The subclass chooses the bindings index for each.
     */
    protected ProfileItemBaseBinding( Object bindingComponent, View root, int localFieldCount, TextView titleText,
                                          View divider, LinearLayout contentLayout, TextView contentText ) {

        // ProfileItemBinding passes 0 for localFieldCount because it observes no fields.
        super( bindingComponent, root, localFieldCount );

        this.titleText = titleText;
        this.divider = divider;
        this.contentLayout = contentLayout;
        this.contentText = contentText;
    }
}
