/*
 * Base binding for a form layout with two text inputs and a header icon, exposing those views as
 * public fields. It also holds the SucceedFragment view model and the MainActivity, which a
 * subclass stores through the two abstract setters.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MainActivity;
import site.obteno.ui.SucceedFragment;

public abstract class EditFormBinding extends ViewDataBinding {
    public final ImageView icon;
    public final EditText inputFirst;
    public final EditText inputSecond;
    protected SucceedFragment viewModel;
    protected MainActivity activity;

    protected EditFormBinding(Object obj, View view, int i, EditText edittext, EditText edittext1, ImageView imageview) {
        super(obj, view, i);
        inputFirst = edittext;
        inputSecond = edittext1;
        icon = imageview;
    }

    public abstract void setActivity(MainActivity mainactivity);

    public abstract void setViewModel(SucceedFragment succeedfragment);
}
