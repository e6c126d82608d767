/*
 * Declares the list, the three icons and the model references of a message thread binding. A
 * subclass passes the views to the constructor, which fixes them in final fields, and implements
 * setActivity and setModel to fill activity and model. Only those two references change after
 * construction, and both start null.
 */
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
public abstract class BaseMessageThreadBinding extends ViewDataBinding {
    protected MainActivity activity;
    
    public final ImageView closeIcon;
    
    public final ImageView headerIcon;
    
    /**
     * Filled by setModel and null until then, so readers must check it.
     */
    protected MessageThreadFragment model;
    
    public final RecyclerView listView;
    
    public final ImageView menuIcon;
    
    /**
     * Arguments map by position to listView, headerIcon, closeIcon and menuIcon.
     */
    protected BaseMessageThreadBinding(Object componentComponent, View view, int n, RecyclerView recyclerView, ImageView imageView, ImageView imageView2, ImageView imageView3) {
        super(componentComponent, view, n);
        this.listView = recyclerView;
        this.headerIcon = imageView;
        this.closeIcon = imageView2;
        this.menuIcon = imageView3;
    }

    public abstract void setActivity(MainActivity profileActivity);

    public abstract void setModel(MessageThreadFragment profileThreadFragment);
}
