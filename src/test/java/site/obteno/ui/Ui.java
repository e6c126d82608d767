package site.obteno.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.AppRunner;

/** A user's hands on what the screen shows: taps, typing, list choices, the answer to a permission prompt. */
final class Ui {

    private Ui() {
    }

    /** The dialog that shows now, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Taps the visible view that shows this text, description or hint (in the showing dialog, else
     * in the activity): the view itself or the row it sits in, whichever takes taps.
     */
    static void tap(AppRunner app, String label) throws Exception {
        tap(app, null, label);
    }

    /** Taps the view that shows this text, description or hint within the given view (null: the screen). */
    static void tap(AppRunner app, View within, String label) throws Exception {
        View view = within == null ? find(app, label) : find(within, label);
        if (view == null) {
            throw new AssertionError("\"" + label + "\" is not in " + within);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle();
    }

    static void type(AppRunner app, String hint, String text) {
        ((EditText) find(app, hint)).setText(text);
    }

    /** Picks an item of the showing dialog's list. */
    static void choose(AppRunner app, int item) throws Exception {
        shadowOf((AlertDialog) dialog()).clickOnItem(item);
        app.settle();
    }

    /** Answers the permission prompt that the current activity raised, as the user would. */
    static void answerPermissions(AppRunner app, boolean grant) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app.activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        app.settle();
    }

    static View find(AppRunner app, String label) {
        Dialog dialog = dialog();
        View found = find(dialog != null ? dialog.getWindow().getDecorView() : app.activity.getWindow().getDecorView(), label);
        if (found == null) {
            throw new AssertionError("\"" + label + "\" is not on the screen: " + app.texts());
        }
        return found;
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (label.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && (label.equals(((TextView) view).getText().toString())
                || label.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
