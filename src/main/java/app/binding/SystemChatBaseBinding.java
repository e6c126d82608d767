package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MainActivity;
import site.obteno.ui.SystemChatFragment;

public abstract class SystemChatBaseBinding extends ViewDataBinding {

    public final ImageView avatar;

    public final TextView nameText;

    public final TextView subtitleText;

    protected SystemChatFragment viewModel;
    protected MainActivity activity;

    /**
     * The two TextViews are positional: the first becomes nameText and the second subtitleText.
     */
    protected SystemChatBaseBinding(Object obj, View view, int i, ImageView imageview, TextView textview, TextView textview1) {
        super(obj, view, i);
        avatar = imageview;
        nameText = textview;
        subtitleText = textview1;
    }

    public abstract void setActivity(MainActivity mainactivity);

    public abstract void setViewModel(SystemChatFragment systemchatfragment);
}
