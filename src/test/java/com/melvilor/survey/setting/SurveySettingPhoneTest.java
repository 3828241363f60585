package com.melvilor.survey.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.software.settings.DisplayInfoService;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.testutil.Finger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The point survey screen's settings on a 720x1280 phone, opened by a finger on the survey screen's info panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SurveySettingPhoneTest
{
	/** The point survey entry's Intent as the menu builds it, then a finger on the info panel: the settings screen it starts. */
	private static SurveySettingActivity openFromPointSurvey()
	{
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class)
				.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
		MainPointSurveyActivity survey = Robolectric.buildActivity(MainPointSurveyActivity.class, menu).setup().get();
		Finger.tap(survey.getWindow().getDecorView(), survey.findViewById(R.id.custom_display_info_view));
		Intent next = shadowOf(survey).getNextStartedActivity();
		assertEquals(SurveySettingActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SurveySettingActivity.class, next).setup().get();
	}

	/** Swipes the pages sideways (to the left for the next page), one page a swipe, until the page is shown. */
	private static void swipePagesTo(Activity activity, int page, View onPage)
	{
		ViewPager pages = activity.findViewById(R.id.viewPager_Fragment);
		Canvas canvas = new Canvas(Bitmap.createBitmap(pages.getRootView().getWidth(), pages.getRootView().getHeight(), Bitmap.Config.ARGB_8888));
		float w = pages.getWidth();
		float y = pages.getHeight() / 2f;
		for (int n = 0; pages.getCurrentItem() != page && n < 5; n++)
		{
			float from = pages.getCurrentItem() < page ? w - 5 : 5;
			float step = pages.getCurrentItem() < page ? -w * 0.06f : w * 0.06f;
			long t = SystemClock.uptimeMillis();
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
			for (int i = 1; i <= 10; i++)
			{
				pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
			}
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, from + 10 * step, y, 0));
			// the pager settles on the frames drawn after the finger lifts
			for (int i = 0, last = Integer.MIN_VALUE; i < 200 && (pages.getScrollX() != last || pages.getScrollX() % pages.getWidth() != 0); i++)
			{
				last = pages.getScrollX();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				pages.getRootView().draw(canvas);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(page, pages.getCurrentItem());
		int[] at = new int[2];
		onPage.getLocationInWindow(at);
		assertEquals(0, at[0]);
	}

	/** A finger drawn up the window from y0 to y1 at the middle of the width. */
	private static void swipeUp(Activity activity, float y0, float y1)
	{
		View window = activity.getWindow().getDecorView();
		float x = window.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++)
		{
			window.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		// the finger rests before it lifts, so the page stops where it was drawn to
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, x, y1, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1990, MotionEvent.ACTION_MOVE, x, y1, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, x, y1, 0));
		// any fling runs out on the frames drawn after the finger lifts
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(canvas);
		}

	}

	/** Swipes up until {@code row} lies wholly inside the page (above the button bar). */
	private static void swipeTo(Activity activity, View row)
	{
		View pager = activity.findViewById(R.id.viewPager_Fragment);
		int[] at = new int[2];
		for (int i = 0; i < 20; i++)
		{
			row.getLocationInWindow(at);
			if (at[1] >= 0 && at[1] + row.getHeight() <= pager.getBottom())
			{
				return;
			}
			swipeUp(activity, pager.getBottom() - 100, 100);
		}
		throw new AssertionError("the finger never brought the row into the page: y=" + at[1]);
	}

	private static ArrayList<String> rowTexts(ViewGroup list)
	{
		ArrayList<String> texts = new ArrayList<>();
		collect(list, texts);
		return texts;
	}

	private static void collect(View view, ArrayList<String> texts)
	{
		if (view instanceof TextView && view.isShown() && view.getHeight() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void theDisplayMenuPageShowsTheModesSavedFunctionsWhenOpened() throws Exception
	{
		BackgroundFileLayersTest.openProject("MenuPage");
		// what an earlier visit to this page saved for point survey: zoom all, then the calculator
		DisplayInfoService.getInstance().getDisplayConfig(WorkMode.WORK_MODE_SURVEY).setSavedFunctionItems(new ArrayList<>(Arrays.asList(
				FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId(), FunctionType.FUNCTION_TYPE_TOOL_CALCULATOR.getId())));
		DisplayInfoService.getInstance().save();

		SurveySettingActivity setting = openFromPointSurvey();
		// it opens on the display info page (1); the display menu page is the next one
		swipePagesTo(setting, 2, setting.findViewById(R.id.linearLayout_SelectList));

		// the chosen list holds the two, the last added first; the list to pick from holds neither
		ViewGroup chosen = setting.findViewById(R.id.linearLayout_SelectedList);
		assertEquals(Arrays.asList("Calculator", "Zoom all"), rowTexts(chosen));
		ArrayList<String> toPick = rowTexts(setting.findViewById(R.id.linearLayout_SelectList));
		assertTrue(toPick.contains("Zoom in"));
		assertTrue(!toPick.contains("Zoom all") && !toPick.contains("Calculator"));

		// a finger scrolls down to them and takes the calculator off
		swipeTo(setting, Finger.find(chosen, "Calculator"));
		Finger.tap(setting.getWindow().getDecorView(), Finger.find(chosen, "Calculator"));
		assertEquals(Arrays.asList("Zoom all"), rowTexts(chosen));
	}

	@Test
	public void aFingerReachesTheLastToleranceRowAndChangesIt() throws Exception
	{
		BackgroundFileLayersTest.openProject("TolerancePage");
		SurveySettingActivity setting = openFromPointSurvey();
		// it opens on the display info page (1); the record page is the one before
		swipePagesTo(setting, 0, setting.findViewById(R.id.linearLayout_SolutionType));
		assertNotEquals(20, RecordPointConfig.getInstance().getCurrentCondition().timeoutSeconds);

		// the last tolerance row lies below the window until the page is scrolled
		View row = setting.findViewById(R.id.linearLayout_Fixed_Delay);
		swipeTo(setting, row);
		Finger.tap(setting.getWindow().getDecorView(), Finger.find(row, "Wait after fix (s)"));

		// its value page: 20 typed and OK
		Intent ask = shadowOf(setting).getNextStartedActivity();
		assertEquals(CustomInputActivity.class.getName(), ask.getComponent().getClassName());
		CustomInputActivity input = Robolectric.buildActivity(CustomInputActivity.class, ask).setup().get();
		((TextView) input.findViewById(R.id.editText_Value)).setText("20");
		Finger.tapText(input, "OK");
		shadowOf(setting).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		assertEquals("20", ((TextView) row.findViewById(R.id.textView_Value)).getText().toString());

		// OK lies beside Default under the page, and saves; the project's file reads back 20 s
		Finger.tapText(setting, "OK");
		assertTrue(setting.isFinishing());
		RecordPointConfig.getInstance().getCurrentCondition().timeoutSeconds = 0;
		assertTrue(RecordPointConfig.getInstance().loadFromFile());
		assertEquals(20, RecordPointConfig.getInstance().getCurrentCondition().timeoutSeconds);
	}
}
