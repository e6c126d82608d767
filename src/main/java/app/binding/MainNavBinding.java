/*
 * Base binding for the main screen's navigation frame: a content container, a footer with a
 * background image, one highlight image per tab and an unread badge, all exposed as public fields.
 * A subclass fills these from the inflated layout and stores the MainActivity in the activity
 * field, which its tab click handler calls.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import site.obteno.ui.MainActivity;

public abstract class MainNavBinding extends ViewDataBinding {
    public final FrameLayout container;
    public final RelativeLayout footerLayout;
    public final ImageView navBackground;
    public final ImageView navBbsOn;

    public final ImageView navMessageOn;
    public final ImageView navMyPageOn;
    public final ImageView navPointOn;
    public final ImageView navSearchOn;
    public final FrameLayout rootView;
    public final ImageView unreadBadge;
    protected MainActivity activity;

    protected MainNavBinding(Object obj, View view, int i, FrameLayout frameLayout,
                             RelativeLayout relativeLayout, ImageView imageview, ImageView imageview1, ImageView imageview2,
                             ImageView imageview3, ImageView imageview4, ImageView imageview5, FrameLayout frameLayout1, ImageView imageview6) {
        super(obj, view, i);
        container = frameLayout;
        footerLayout = relativeLayout;
        navBackground = imageview;
        navBbsOn = imageview1;
        navMessageOn = imageview2;
        navMyPageOn = imageview3;
        navPointOn = imageview4;
        navSearchOn = imageview5;
        rootView = frameLayout1;
        unreadBadge = imageview6;
    }

    public abstract void setActivity(MainActivity mainactivity);
}
