/*
 * Base for the tutorial binding, holding the WebView it is built around and a TutorialActivity
 * reference that subclasses store through setActivity.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.TutorialActivity;

public abstract class BaseWebBinding extends ViewDataBinding {
    public final WebView webView;
    protected TutorialActivity activity;

    protected BaseWebBinding(Object bindingComponent, View root, int localFieldCount, WebView webView) {
        super(bindingComponent, root, localFieldCount);
        this.webView = webView;
    }

    public abstract void setActivity(TutorialActivity activity);
}
