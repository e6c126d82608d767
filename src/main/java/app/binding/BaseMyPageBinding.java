/*
 * Declares the views and model references of a profile page binding. A subclass locates thirteen
 * views and passes them in the constructor's parameter order, which fixes them in public final
 * fields. It then implements the two setters to fill activity and profileModel. Those two fields
 * are the only state that changes after construction, and both stay null until a setter runs.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.MainActivity;
import site.obteno.ui.MyPageFragment;

/**
 * Base for the profile-style layout. It holds the views plus the activity and profile model that
 * subclasses set. The views are public final and assigned once in the constructor.
 */
public abstract class BaseMyPageBinding extends ViewDataBinding {
    public final TextView addressText;
    public final ImageView circle2;
    public final ImageView firstButton;
    public final ImageView fourthButton;
    public final ImageView headerBackground;
    public final LinearLayout listBackground;
    public final TextView nickName;
    public final TextView pointText;
    public final RecyclerView recyclerView;
    public final TextView selfIntroduction;
    public final ImageView secondButton;
    public final ImageView thirdButton;
    public final ImageView thumbnail;
    /**
     * Filled by setActivity; null until then.
     */
    protected MainActivity activity;
    /**
     * Filled by setProfileModel; null until then, so readers must check it first.
     */
    protected MyPageFragment profileModel;

    /**
     * Arguments are positional and do not follow field declaration order. Most share a type with a
     * neighbour, so a swapped pair still compiles and binds the wrong view.
     */
    protected BaseMyPageBinding(Object bindingComponent, View root, int localFieldCount, TextView addressText, ImageView firstButton, ImageView secondButton, ImageView thirdButton, ImageView fourthButton,
            ImageView circle2, ImageView headerBackground, LinearLayout listBackground, TextView nickName, TextView pointText, RecyclerView recyclerView,
            TextView selfIntroduction, ImageView thumbnail) {
        // Hands the root and the count of observed fields to ViewDataBinding before any view field
        // is assigned, since Java requires the super call to come first.
        super(bindingComponent, root, localFieldCount);
        this.addressText = addressText;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.circle2 = circle2;
        this.headerBackground = headerBackground;
        this.listBackground = listBackground;
        this.nickName = nickName;
        this.pointText = pointText;
        this.recyclerView = recyclerView;
        this.selfIntroduction = selfIntroduction;
        this.thumbnail = thumbnail;
    }

    /**
     * Subclasses decide whether setting these marks the binding dirty.
     */
    public abstract void setActivity(MainActivity activity);

    /**
     * Stores the model in profileModel for the subclass's bindings and handlers to read.
     */
    public abstract void setProfileModel(MyPageFragment profileModel);
}
