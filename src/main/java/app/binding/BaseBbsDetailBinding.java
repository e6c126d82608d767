/*
 * Declares the views and model references shared by the post detail binding. A subclass locates
 * the views and passes them to the constructor, which fixes them in final public fields. The
 * subclass also implements the two setters. Only activity and formModel can change after
 * construction, and both stay null until a setter stores them. The subclass reads formModel when
 * it handles clicks and focus changes.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.BbsDetailFragment;
import site.obteno.ui.MainActivity;

/**
 * Base for the form layout. It holds the views plus a MainActivity and a BbsDetailFragment model
 * that subclasses set.
 */
public abstract class BaseBbsDetailBinding extends ViewDataBinding {
    public final EditText editText;
    public final FrameLayout frameLayout;
    public final ImageView imageView1;
    public final ImageView imageView2;
    public final ImageView imageView3;
    public final ImageView imageView4;
    public final ConstraintLayout constraintLayout;
    /**
     * Stored by setActivity; the subclass shown reads it nowhere, so replacing it schedules no
     * rebind.
     */
    protected MainActivity activity;
    /**
     * Null until setFormModel runs, so every reader must check for null first.
     */
    protected BbsDetailFragment formModel;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final TextView textView5;

    /**
     * Parameter order differs from field declaration order. Many arguments share a type (five
     * TextViews, four ImageViews), so subclasses must pass views in exactly this order, and a swap
     * compiles without error.
     */
    protected BaseBbsDetailBinding(Object bindingComponent, View root, int localFieldCount, TextView textView1, ImageView imageView1, ImageView imageView2, ImageView imageView3, FrameLayout frameLayout,
            TextView textView2, TextView textView3, EditText editText, TextView textView4, ImageView imageView4, TextView textView5,
            ConstraintLayout constraintLayout) {
        super(bindingComponent, root, localFieldCount);
        this.textView1 = textView1;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.frameLayout = frameLayout;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.editText = editText;
        this.textView4 = textView4;
        this.imageView4 = imageView4;
        this.textView5 = textView5;
        this.constraintLayout = constraintLayout;
    }

    public abstract void setActivity(MainActivity activity);

    /**
     * The implementation marks the binding dirty and requests a rebind, so the focus listener is
     * rebuilt for the new model.
     */
    public abstract void setFormModel(BbsDetailFragment formModel);
}
