package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.MainActivity;
import site.obteno.ui.MessageThreadFragment;

/**
 * Base for a list screen binding, with a RecyclerView and three image views, an activity and a
 * MessageThreadFragment model.
 */
public abstract class BaseListBinding extends ViewDataBinding {
    protected MainActivity activity;
    
    public final ImageView closeText;
    
    public final ImageView imaegText;
    
    protected MessageThreadFragment model;
    
    public final RecyclerView recyclerView;
    
    public final ImageView tashText;
    
    /**
     * Arguments map by position to recyclerView, imaegText, closeText and tashText.
     */
    protected BaseListBinding(Object componentComponent, View view, int n, RecyclerView recyclerView, ImageView imageView, ImageView imageView2, ImageView imageView3) {
        super(componentComponent, view, n);
        this.recyclerView = recyclerView;
        this.imaegText = imageView;
        this.closeText = imageView2;
        this.tashText = imageView3;
    }

    public abstract void setActivity(MainActivity profileActivity);

    public abstract void setModel(MessageThreadFragment profileThreadFragment);
}
