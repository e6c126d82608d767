package site.obteno.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.robolectric.shadows.ShadowDialog;

import app.binding.BaseActionListBinding;
import stub.AppRunner;
import stub.Store;

/** Steps of the account and point tests: touch what the screen shows, as a user would, and let the app run. */
final class Taps {

    private Taps() {
    }

    /** The member of AppRunner.logIn, past the first launch's question about notifications (answered yes). */
    static Store.User logIn(AppRunner app) throws Exception {
        Store.User me = app.logIn();
        tap(app, "はい");
        return me;
    }

    /** Opens my page (footer tab 4) and taps one of its buttons. */
    static void fromMyPage(AppRunner app, Function<BaseActionListBinding, View> button) throws Exception {
        tap(app, "マイページ");
        tap(app, button.apply(DataBindingUtil.getBinding(shown(app).requireView())));
    }

    /** The dialog on top: the last shown that still shows (a later one may have come and gone), or null. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** What the screen shows on top: the dialog's texts, else the activity's (as AppRunner.texts() gives them). */
    static List<String> texts(AppRunner app) {
        List<String> texts = new ArrayList<>();
        collect(root(app), texts, null);
        return texts;
    }

    /** Taps the visible view on top (the dialog, else the activity) that shows this text or description. */
    static void tap(AppRunner app, String text) throws Exception {
        View view = collect(root(app), new ArrayList<>(), text);
        if (view == null) {
            throw new AssertionError("not on the screen: " + text + " in " + texts(app));
        }
        tap(app, view);
    }

    /** Taps the view: it, its list row or its nearest clickable parent takes the touch. */
    static void tap(AppRunner app, View view) throws Exception {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof AbsListView) {
                AbsListView list = (AbsListView) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                app.settle();
                return;
            }
            target = parent;
        }
        target.performClick();
        app.settle();
    }

    /** The fragment the main screen shows. */
    static Fragment shown(AppRunner app) {
        return ((FragmentActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void back(AppRunner app) throws Exception {
        ((FragmentActivity) app.activity).getOnBackPressedDispatcher().onBackPressed();
        app.settle();
    }

    private static View root(AppRunner app) {
        return dialog() != null ? dialog().getWindow().getDecorView() : app.activity.getWindow().getDecorView();
    }

    /** Adds the visible texts (a clickable image as [its description]) in order; returns the view showing text, if any. */
    private static View collect(View view, List<String> texts, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text != null && text.equals(((TextView) view).getText().toString())
                || text != null && text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = collect(((ViewGroup) view).getChildAt(i), texts, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
