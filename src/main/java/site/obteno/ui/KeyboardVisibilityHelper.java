/*
 * Reports the keyboard showing and hiding by watching global layouts of the activity's content
 * root. After each layout it compares the full root height with the visible window frame, and it
 * calls the listener only when the state flips.
 */
package site.obteno.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class KeyboardVisibilityHelper
{
	private static View getRootView(Activity activity)
	{
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return content.getChildAt(0);
	}

	static void addKeyboardListener(final Activity activity, BooleanCallback listener)
	{
		if(activity == null)
			throw new NullPointerException("Parameter:activity must not be null");
		if(listener == null)
			throw new NullPointerException("Parameter:listener must not be null");

		final View rootView = getRootView(activity);

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			private final Rect visibleFrame = new Rect();
			private final int threshold = Math.round(AppUtils.dpToPx(activity, 100.0F));
			private boolean keyboardVisible = false;

			@Override
			public void onGlobalLayout()
			{
				rootView.getWindowVisibleDisplayFrame(visibleFrame);

				// Example: a 2000 px root and a 1200 px visible frame differ by 800 px, which
				// exceeds a 300 px threshold, so visible is true.
				boolean visible = rootView.getRootView().getHeight()
				        - visibleFrame.height() > threshold;
				// keyboardVisible starts false, so layouts with the keyboard hidden report
				// nothing, and the first call comes with the first change.
				if (visible == keyboardVisible)
				{
					return;
				}

				keyboardVisible = visible;
				listener.onResult(visible);
			}
		});
	}
}
