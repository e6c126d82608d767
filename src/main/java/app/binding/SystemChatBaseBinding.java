/*
 * Declares the avatar and the two text views of a system chat message row. It also holds a
 * SystemChatFragment view model and a MainActivity, which subclasses store through the two
 * abstract setters.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MainActivity;
import site.obteno.ui.SystemChatFragment;

public abstract class SystemChatBaseBinding extends ViewDataBinding {

    public final ImageView avatar;

    public final TextView messageText;

    public final TextView messageDate;

    /**
     * Both fields are null until a subclass setter assigns them. SystemChatBinding reads viewModel
     * when a click arrives.
     */
    protected SystemChatFragment viewModel;
    protected MainActivity activity;

    /**
     * The two TextViews are positional: the first becomes messageText and the second messageDate.
     */
    protected SystemChatBaseBinding(Object obj, View view, int i, ImageView imageview, TextView textview, TextView textview1) {
        super(obj, view, i);
        avatar = imageview;
        messageText = textview;
        messageDate = textview1;
    }

    public abstract void setActivity(MainActivity mainactivity);

    public abstract void setViewModel(SystemChatFragment systemchatfragment);
}
