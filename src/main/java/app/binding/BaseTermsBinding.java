/*
 * Declares the header and content views and the model references of a terms screen binding. A
 * subclass passes the views to the constructor, which fixes them in final fields. It then
 * implements setActivity and setModel to fill activity and model, which stay null until then.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MainActivity;
import site.obteno.ui.TermsFragment;

/**
 * Base for the terms screen, holding its header and content views plus an activity and a
 * TermsFragment model.
 */
public abstract class BaseTermsBinding extends ViewDataBinding {
    protected MainActivity activity;
    
    public final TextView content;
    
    public final ImageView iconText;
    
    /**
     * Filled by setModel; readers must allow for null before it is called.
     */
    protected TermsFragment model;
    
    public final TextView headerTitle;
    
    /**
     * The first TextView becomes content and the second headerTitle, so a subclass must pass them in
     * that order.
     */
    protected BaseTermsBinding(Object componentComponent, View view, int n, TextView textView, ImageView imageView, TextView textView2) {
        super(componentComponent, view, n);
        this.content = textView;
        this.iconText = imageView;
        this.headerTitle = textView2;
    }

    public abstract void setActivity(MainActivity profileActivity);

    public abstract void setModel(TermsFragment profileTermsFragment);
}
