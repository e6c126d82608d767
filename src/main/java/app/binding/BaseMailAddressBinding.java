/*
 * Defines the views and model references of a mail address screen binding. A subclass finds the
 * views and passes them to the constructor, which fixes them in final fields. It then implements
 * setActivity and setModel to fill activity and mailModel. Only those two references can change
 * after construction, and both start null.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MailAddressFragment;
import site.obteno.ui.MainActivity;

/**
 * Base for the mail address binding. It exposes the views a subclass supplies and holds the
 * activity and MailAddressFragment it binds to.
 */
public abstract class BaseMailAddressBinding extends ViewDataBinding {
    protected MainActivity activity;
    
    public final TextView currentMailAddress;
    
    public final ImageView leftIcon;
    
    /**
     * Filled by setModel; null until that call, so readers must check it.
     */
    protected MailAddressFragment mailModel;
    
    public final EditText primaryInput;
    
    public final EditText secondaryInput;
    
    /**
     * Arguments map by position: the TextView to currentMailAddress, the EditTexts to primaryInput
     * then secondaryInput, and the ImageView to leftIcon.
     */
    protected BaseMailAddressBinding(Object componentComponent, View view, int n, TextView textView, EditText editText, EditText editText2, ImageView imageView) {
        super(componentComponent, view, n);
        this.currentMailAddress = textView;
        this.primaryInput = editText;
        this.secondaryInput = editText2;
        this.leftIcon = imageView;
    }

    public abstract void setActivity(MainActivity profileActivity);

    public abstract void setModel(MailAddressFragment profileMailSettingsFragment);
}
