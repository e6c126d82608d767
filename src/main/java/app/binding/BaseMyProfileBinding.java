/*
 * Declares the views and model references of a profile edit binding. A subclass finds nine views
 * and passes them in the constructor's parameter order to fill the final public fields. It then
 * implements setActivity and setSearchModel. Those setters fill activity and searchModel, the only
 * fields that change after construction, and both are null until then.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.MainActivity;
import site.obteno.ui.MyProfileFragment;

/**
 * Base for the profile edit layout: an editable name field, two action buttons and a list.
 * Subclasses set the MyProfileFragment model and the MainActivity.
 */
public abstract class BaseMyProfileBinding extends ViewDataBinding {
    public final ImageView circle1;
    public final ImageView circle2;
    public final ImageView firstButton;
    public final ImageView headerBackground;
    public final CardView listBackground;
    public final EditText messageEditText;
    public final RecyclerView recyclerView;
    public final ImageView secondButton;
    public final ImageView thumbnail;
    /**
     * Holds the MyProfileFragment passed to setSearchModel; null until that call.
     */
    protected MyProfileFragment searchModel;
    /**
     * Holds the MainActivity passed to setActivity; null until that call.
     */
    protected MainActivity activity;

    /**
     * Arguments are positional, and the buttons and both circles are all ImageViews. A swapped
     * pair is not caught by the compiler.
     */
    protected BaseMyProfileBinding(Object bindingComponent, View root, int localFieldCount, ImageView firstButton, ImageView secondButton, ImageView circle1, ImageView circle2, EditText messageEditText,
            ImageView headerBackground, CardView listBackground, RecyclerView recyclerView, ImageView thumbnail) {
        // Hands the root and the observed field count to ViewDataBinding before the view fields
        // are set.
        super(bindingComponent, root, localFieldCount);
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.circle1 = circle1;
        this.circle2 = circle2;
        this.messageEditText = messageEditText;
        this.headerBackground = headerBackground;
        this.listBackground = listBackground;
        this.recyclerView = recyclerView;
        this.thumbnail = thumbnail;
    }

    public abstract void setActivity(MainActivity activity);

    public abstract void setSearchModel(MyProfileFragment searchModel);
}
