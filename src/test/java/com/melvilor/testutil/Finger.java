package com.melvilor.testutil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alpha.surpro.R;

import java.time.Duration;

/**
 * A user's finger on a phone-sized screen (run the test with
 * {@code @Config(qualifiers = "w360dp-h640dp-xhdpi")}): a touch (ACTION_DOWN, then ACTION_UP)
 * dispatched to the window at the text the user sees, never performClick on the bound view.
 */
public final class Finger
{
	private Finger()
	{
	}

	/** The shown text view whose text is {@code text} (or starts with it), on the screen. */
	public static TextView find(View root, String text)
	{
		TextView found = search(root, text);
		assertNotNull("no shown text \"" + text + "\"", found);
		return found;
	}

	/** Taps at the middle of the shown text {@code text} in the activity's window. */
	public static void tapText(Activity activity, String text)
	{
		tap(activity.getWindow().getDecorView(), find(activity.getWindow().getDecorView(), text));
	}

	/** Taps at the middle of {@code view}, which must be on the screen, through {@code window}. */
	public static void tap(View window, View view)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		assertTrue("not on the screen: " + view + " at " + x + "," + y,
				view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && x < window.getWidth() && y < window.getHeight());
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger at the middle of {@code view} past the long-press timeout, through {@code window}. */
	public static void longPress(View window, View view)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		window.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on {@code field}, then on the app's keypad, one key a space-separated label ("C" clears, "ABC"/"123" switch). */
	public static void type(Activity screen, View field, String keys)
	{
		View window = screen.getWindow().getDecorView();
		View keypad = screen.findViewById(R.id.inputViewCustom);
		tap(window, field);
		assertTrue("the keypad shows while the field is edited", keypad.isShown());
		for (String key : keys.split(" "))
		{
			tap(window, find(keypad, key));
		}
	}

	private static TextView search(View view, String text)
	{
		if (!view.isShown())
		{
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) && view.getHeight() > 0)
		{
			return (TextView) view;
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				TextView found = search(group.getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
