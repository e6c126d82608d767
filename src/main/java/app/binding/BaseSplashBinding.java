/*
 * Holds the splash screen's views as public final fields for data binding and keeps a
 * SplashActivity for subclasses that implement setActivity.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.SplashActivity;

public abstract class BaseSplashBinding extends ViewDataBinding {
    protected SplashActivity activity;
    
    public final FrameLayout content;
    
    public final ImageView imaegText;
    
    public final ImageView logoText;
    
    public final LinearLayout message;
    
    /**
     * Parameter order differs from field order: imageView goes to logoText, frameLayout to
     * content, imageView2 to imaegText and linearLayout to message.
     */
    protected BaseSplashBinding(Object componentComponent, View view, int n, ImageView imageView, FrameLayout frameLayout, ImageView imageView2, LinearLayout linearLayout) {
        super(componentComponent, view, n);
        this.logoText = imageView;
        this.content = frameLayout;
        this.imaegText = imageView2;
        this.message = linearLayout;
    }

    public abstract void setActivity(SplashActivity splashActivity);
}
