/*
 * Holds the seven views of a message card: an icon, a card layout with image, title and subtitle,
 * and an action icon with its label. A protected constructor, called by a subclass with views it
 * has resolved, stores them once in public final fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

abstract public class MessageItemBaseBinding extends ViewDataBinding {

    /**
     * Fields follow argument position, not parameter name: the backgroundImage argument is stored
     * as cardLayout and the respValue argument as cardTitle.
     */
    protected MessageItemBaseBinding(Object bindingComponent, View root_, int localFieldCount
            , ImageView iconView
            , RelativeLayout backgroundImage
            , ImageView iconImage
            , TextView respValue
            , TextView respLabel
            , ImageView commentImage
            , TextView commentLabel
    ) {
        // localFieldCount passes straight to ViewDataBinding; this class keeps no variables of its
        // own.
        super(bindingComponent, root_, localFieldCount);
        this.iconView = iconView;
        this.cardLayout = backgroundImage;
        this.cardImage = iconImage;
        this.cardTitle = respValue;
        this.cardSubtitle = respLabel;
        this.cardActionIcon = commentImage;
        this.cardActionLabel = commentLabel;
    }

    public final ImageView iconView;
    public final RelativeLayout cardLayout;
    public final ImageView cardImage;
    public final TextView cardTitle;
    public final TextView cardSubtitle;
    public final ImageView cardActionIcon;
    public final TextView cardActionLabel;
}
