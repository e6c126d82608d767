/* Test helper: finds and taps the app's views as a user would, by their text or description. */
package site.obteno.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.robolectric.shadows.ShadowDialog;

import stub.AppRunner;

final class Screens {

    private Screens() {
    }

    /** The first shown view of the screen (the open dialog's, else the activity's) with this text or description. */
    static View find(AppRunner app, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : app.activity.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text + " in " + app.texts());
    }

    /** Taps the view with this text or description (or the row or tab that holds it) and lets the app run. */
    static void tap(AppRunner app, String text) throws Exception {
        View view = find(app, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle();
    }

    /** Taps the view and lets the app run. */
    static void tap(AppRunner app, View view) throws Exception {
        view.performClick();
        app.settle();
    }

    /** The open alert dialog. */
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            throw new AssertionError("no dialog is open");
        }
        return (AlertDialog) dialog;
    }

    /** Picks an entry of the open dialog's list. */
    static void choose(AppRunner app, int item) throws Exception {
        shadowOf(dialog()).clickOnItem(item);
        app.settle();
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE...) of the open dialog. */
    static void press(AppRunner app, int button) throws Exception {
        dialog().getButton(button).performClick();
        app.settle();
    }

    /** The fragment shown in the main screen's container. */
    static Fragment shown(AppRunner app) {
        return ((MainActivity) app.activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The card or row views of the shown list. */
    static View item(AppRunner app, int position) {
        RecyclerView list = shown(app).requireView().findViewById(R.id.recyclerView);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The drawable resource the image view shows. */
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
