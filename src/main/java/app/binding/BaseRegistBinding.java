package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.RegistActivity;

/**
 * Base for the registration binding. Views are set once in the constructor and exposed as final
 * fields.
 */
public abstract class BaseRegistBinding extends ViewDataBinding {
    protected RegistActivity activity;
    
    public final EditText container;
    
    public final ImageView femaleText;
    
    public final EditText inputField;

    public final ImageView maleText;
    
    public final TextView memoText;
    
    public final RelativeLayout nextText;
    
    public final RelativeLayout nextTextLayout;
    
    public final ScrollView titleText;
    
    public final ImageView trashText;
    
    public final ImageView upText;
    
    /**
     * Parameters do not follow field order. textView becomes memoText and editText inputField.
     * imageView to imageView4 become upText, femaleText, trashText and maleText. The
     * RelativeLayouts become nextText then nextTextLayout, scrollView becomes titleText, and
     * editText2 becomes container.
     */
    protected BaseRegistBinding(Object componentComponent, View view, int n, TextView textView, EditText editText, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, ScrollView scrollView, EditText editText2) {
        super(componentComponent, view, n);
        this.memoText = textView;
        this.inputField = editText;
        this.upText = imageView;
        this.femaleText = imageView2;
        this.trashText = imageView3;
        this.maleText = imageView4;
        this.nextText = relativeLayout;
        this.nextTextLayout = relativeLayout2;
        this.titleText = scrollView;
        this.container = editText2;
    }

    public abstract void setActivity(RegistActivity registActivity);
}
