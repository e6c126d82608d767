/*
 * Holds the three views of an input row and the InquiryFragment and MainActivity references for an
 * inquiry screen binding. A subclass passes the views through the constructor and implements both
 * setters, which fill viewModel and activity; both stay null until then.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.InquiryFragment;
import site.obteno.ui.MainActivity;

public abstract class BaseInquiryBinding extends ViewDataBinding {

    public final ImageView leftIcon;
    public final EditText inputField;
    public final ImageView rightIcon;

    /**
     * Null until setViewModel stores a value.
     */
    protected InquiryFragment viewModel;

    protected MainActivity activity;

    /**
     * The two ImageViews are positional: the first becomes leftIcon and the second rightIcon, with
     * the EditText passed between them.
     */
    protected BaseInquiryBinding(Object obj, View view, int i, ImageView imageview, EditText edittext, ImageView imageview1) {
        super(obj, view, i);
        leftIcon = imageview;
        inputField = edittext;
        rightIcon = imageview1;
    }

    public abstract void setActivity(MainActivity mainactivity);

    public abstract void setViewModel(InquiryFragment inquiryfragment);
}
