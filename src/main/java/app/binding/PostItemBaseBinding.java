/*
 * Gathers the seventeen views of a detail layout into public final fields that a subclass passes
 * in. The constructor takes them in a fixed positional order that differs from the field
 * declaration order, so each argument lands in the field its position selects. A subclass that
 * swaps two arguments of the same type still compiles but wires the wrong view.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Holds seventeen views of a detail layout. It declares no activity, model or setters, so nothing
 * here is bound through variables.
 */
public abstract class PostItemBaseBinding extends ViewDataBinding {
    public final ImageView avatarView;
    
    public final ImageView closeView;
    
    public final ConstraintLayout contentLayout;
    
    public final TextView dateText;
    
    public final View design2;
    
    public final TextView inquiryText;
    
    public final TextView footerView;
    
    public final ImageView checkView;
    
    public final ImageView iconView;
    
    public final TextView labelView;
    
    public final ImageView settingsView;
    
    public final TextView numberText;
    
    public final EditText inputField;
    
    public final ImageView badgeView;
    
    public final TextView subtitleView;
    
    public final ImageView arrowView;
    
    /**
     * Declared as a FrameLayout, so code using roadSettingText gets container methods, not text
     * methods.
     */
    public final FrameLayout roadSettingText;
    
    /**
     * Views are assigned by position, not in field order. The sequence is avatarView, closeView,
     * settingsView, roadSettingText, dateText, subtitleView, numberText, inputField, checkView,
     * arrowView, badgeView, contentLayout, footerView, inquiryText, iconView, design2, labelView.
     */
    protected PostItemBaseBinding(Object componentComponent, View view, int n, ImageView imageView, ImageView imageView2, ImageView imageView3, FrameLayout frameLayout, TextView textView, TextView textView2, TextView textView3, EditText editText, ImageView imageView4, ImageView imageView5, ImageView imageView6, ConstraintLayout constraintLayout, TextView textView4, TextView textView5, ImageView imageView7, View view2, TextView textView6) {
        // n is the observed-field count forwarded to ViewDataBinding.
        super(componentComponent, view, n);
        this.avatarView = imageView;
        this.closeView = imageView2;
        this.settingsView = imageView3;
        this.roadSettingText = frameLayout;
        // The compiler cannot tell the six TextView parameters apart. textView through textView6
        // go to dateText, subtitleView, numberText, footerView, inquiryText and labelView, in that
        // order, so reordering them compiles silently.
        this.dateText = textView;
        this.subtitleView = textView2;
        this.numberText = textView3;
        this.inputField = editText;
        this.checkView = imageView4;
        this.arrowView = imageView5;
        this.badgeView = imageView6;
        this.contentLayout = constraintLayout;
        this.footerView = textView4;
        this.inquiryText = textView5;
        this.iconView = imageView7;
        this.design2 = view2;
        this.labelView = textView6;
    }
}
