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
public abstract class BaseDetailBinding extends ViewDataBinding {
    public final ImageView checkIcon;
    
    public final ImageView closeText;
    
    public final ConstraintLayout container;
    
    public final TextView dateText;
    
    public final View design2;
    
    public final TextView inquiryText;
    
    public final TextView mailText;
    
    public final ImageView memberBadge2;
    
    public final ImageView nextIcon;
    
    public final TextView nodeText;
    
    public final ImageView numberIcon;
    
    public final TextView numberText;
    
    public final EditText passwotd2;
    
    public final ImageView pass;
    
    public final TextView passwordText;
    
    public final ImageView realPassText;
    
    public final FrameLayout roadSettingText;
    
    /**
     * Views are assigned by position, not in field order. The sequence is checkIcon, closeText,
     * numberIcon, roadSettingText, dateText, passwordText, numberText, passwotd2, memberBadge2,
     * realPassText, pass, container, mailText, inquiryText, nextIcon, design2, nodeText.
     */
    protected BaseDetailBinding(Object componentComponent, View view, int n, ImageView imageView, ImageView imageView2, ImageView imageView3, FrameLayout frameLayout, TextView textView, TextView textView2, TextView textView3, EditText editText, ImageView imageView4, ImageView imageView5, ImageView imageView6, ConstraintLayout constraintLayout, TextView textView4, TextView textView5, ImageView imageView7, View view2, TextView textView6) {
        super(componentComponent, view, n);
        this.checkIcon = imageView;
        this.closeText = imageView2;
        this.numberIcon = imageView3;
        this.roadSettingText = frameLayout;
        this.dateText = textView;
        this.passwordText = textView2;
        this.numberText = textView3;
        this.passwotd2 = editText;
        this.memberBadge2 = imageView4;
        this.realPassText = imageView5;
        this.pass = imageView6;
        this.container = constraintLayout;
        this.mailText = textView4;
        this.inquiryText = textView5;
        this.nextIcon = imageView7;
        this.design2 = view2;
        this.nodeText = textView6;
    }
}
