/*
 * Holds the registration screen's views as public final fields, each set once by the protected
 * constructor from views a subclass has already located. It also keeps the RegistActivity that a
 * subclass stores through setActivity. RegistBinding is one such subclass: it passes views from
 * its mapBindings slots and sends their click and focus events to this activity.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.RegistActivity;

public abstract class BaseRegistBinding extends ViewDataBinding {
    /**
     * Null until setActivity runs, so code that forwards events to it must check for null first.
     */
    protected RegistActivity activity;
    
    public final EditText nameInput;
    
    public final ImageView maleButton;
    
    public final EditText messageInput;

    public final ImageView checkBox;
    
    public final TextView addressText;
    
    public final RelativeLayout nextText;
    
    public final RelativeLayout nextTextLayout;
    
    public final ScrollView titleText;
    
    public final ImageView registButton;
    
    public final ImageView femaleButton;
    
    /**
     * Parameters do not follow field order. textView becomes addressText and editText messageInput.
     * imageView to imageView4 become femaleButton, maleButton, registButton and checkBox. The
     * RelativeLayouts become nextText then nextTextLayout, scrollView becomes titleText, and
     * editText2 becomes nameInput.
     */
    protected BaseRegistBinding(Object componentComponent, View view, int n, TextView textView, EditText editText, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, ScrollView scrollView, EditText editText2) {
        super(componentComponent, view, n);
        this.addressText = textView;
        this.messageInput = editText;
        this.femaleButton = imageView;
        this.maleButton = imageView2;
        this.registButton = imageView3;
        this.checkBox = imageView4;
        this.nextText = relativeLayout;
        this.nextTextLayout = relativeLayout2;
        this.titleText = scrollView;
        this.nameInput = editText2;
    }

    /**
     * Implementations store the activity in the activity field; RegistBinding also marks it dirty
     * and requests a rebind.
     */
    public abstract void setActivity(RegistActivity registActivity);
}
