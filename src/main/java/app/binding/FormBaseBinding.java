/*
 * Holds three form views and a RegistrationSucceedFragment variable. The constructor stores the
 * views after the ViewDataBinding setup, and subclasses supply setViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.RegistrationSucceedFragment;

/**
 * Base binding with one RegistrationSucceedFragment variable and three view fields.
 */
abstract public class FormBaseBinding extends ViewDataBinding {

    /**
     * The subclass must pass the views in this order. Both inputs are EditText, so swapping them
     * compiles but fills the wrong fields.
     */
    protected FormBaseBinding(Object bindingComponent, View root_, int localFieldCount
            , EditText titleInput
            , EditText circle1
            , ImageView sendButton
    ) {
        // bodyInput holds the argument named circle1.
        super(bindingComponent, root_, localFieldCount);
        this.titleInput = titleInput;
        this.bodyInput = circle1;
        this.sendButton = sendButton;
    }

    public abstract void setViewModel(RegistrationSucceedFragment viewModel);

    // variables
    protected RegistrationSucceedFragment viewModel;

    public final EditText titleInput;
    public final EditText bodyInput;
    public final ImageView sendButton;
}
