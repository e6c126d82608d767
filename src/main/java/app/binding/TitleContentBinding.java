/*
 * Base binding for a help detail layout with a title and a content text, holding the
 * HelpDetailFragment view model and the MainActivity, which a subclass stores through the abstract
 * setters.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.HelpDetailFragment;
import site.obteno.ui.MainActivity;

public abstract class TitleContentBinding extends ViewDataBinding {
    public final TextView content;
    public final TextView title;

    protected HelpDetailFragment viewModel;

    protected MainActivity activity;

    protected TitleContentBinding(Object obj, View view, int i, TextView textview, TextView textview1) {
        super(obj, view, i);
        content = textview;
        title = textview1;
    }

    public abstract void setActivity(MainActivity activity);

    public abstract void setViewModel(HelpDetailFragment helpDetailFragment);
}
