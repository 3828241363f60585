package com.melvilor.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;

import com.alpha.surpro.R;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.TtsSettings;
import com.melvilor.survey.stakeout.SoundEffectPlayer;
import com.melvilor.survey.stakeout.StakeoutManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cad.entity.PointEntity;
import app.map.MapTransform;

@RunWith(RobolectricTestRunner.class)
public class StakeoutAlarmManagerTest
{
	private static Object field(String name) throws Exception
	{
		Field field = SoundEffectPlayer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(StakeoutAlarmManager.getInstance().stakeoutRecorder);
	}

	/** Waits for the player's thread to hand the sound over, then counts what the pool played. */
	private static int played(String pool, int sound) throws Exception
	{
		// a newly made pool plays once the device reports its sample loaded
		if ((Boolean) field("loadPending") && (Boolean) field("playing") && field(pool) != null)
		{
			shadowOf((SoundPool) field(pool)).notifyResourceLoaded(sound, true);
		}
		for (int i = 0; i < 3000 && (Boolean) field("playing"); i++)
		{
			Thread.sleep(10);
		}
		SoundPool soundPool = (SoundPool) field(pool);
		return soundPool == null ? 0 : shadowOf(soundPool).getResourcePlaybacks(sound).size();
	}

	/** Puts the alarm's last beep the given real time back: the alarm reads its beats from the wall clock, not the looper's. */
	private static void lastBeepAgo(long millis) throws Exception
	{
		Field field = StakeoutAlarmManager.class.getDeclaredField("m_nLastAlertTime");
		field.setAccessible(true);
		field.setLong(StakeoutAlarmManager.getInstance(), System.currentTimeMillis() - millis);
	}

	@Test
	public void stakeoutAlarmSoundsOnlyWhenPromptedAndNotMoreOftenThanItsInterval() throws Exception
	{
		TtsSettings tts = TtsSettings.getInstance();
		StakeoutAlarmManager alarm = StakeoutAlarmManager.getInstance();

		// (the alarm is one for the whole app: counts are taken from what it played before)
		int warnings = played("warningPool", R.raw.sce_waring);
		int successes = played("successPool", R.raw.sce_sucess);

		// within the record range the stakeout warns only when the stakeout prompt is on
		tts.setPromptStakeout(false);
		alarm.alertWithInterval(10, 0);
		assertEquals(warnings, played("warningPool", R.raw.sce_waring));
		tts.setPromptStakeout(true);
		alarm.alertWithInterval(10, 0);
		assertEquals(warnings + 1, played("warningPool", R.raw.sce_waring));

		// a second after it, the default 2.5 s beat and the prompt-range beat both wait
		lastBeepAgo(1000);
		alarm.alertDefault(10);
		tts.setPromptRangeStakeout(true);
		alarm.alertByInterval(10, 2500);
		assertEquals(warnings + 1, played("warningPool", R.raw.sce_waring));

		// a saved point sounds at once, success or error, when that prompt is on
		tts.setPromptSavePoint(true);
		alarm.alertNow(1);
		assertEquals(successes + 1, played("successPool", R.raw.sce_sucess));
		tts.setPromptSavePoint(false);
		alarm.alertNow(1);
		assertEquals(successes + 1, played("successPool", R.raw.sce_sucess));
	}

	@Test
	public void catchPointStakeoutBeepsFasterTheCloserItGets() throws Exception
	{
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		TtsSettings.getInstance().setPromptStakeout(true);
		StakeoutSettings.getInstance().setRecordRange(0.1);
		PointEntity target = new PointEntity();
		target.name = "T1";
		target.x = 100;
		target.y = 200;
		target.z = 10;
		StakeoutManager stake = StakeoutManager.getInstance();
		stake.setStakePoint(target);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		MapTransform.getInstance().setViewBounds(new Rect(0, 0, 480, 480));

		// 1.5 cm off the point it beeps every 1.5 s: not again 0.7 s after the last beep
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		StakeoutAlarmManager.getInstance().alertWithInterval(10, 0);
		int warnings = played("warningPool", R.raw.sce_waring);
		lastBeepAgo(700);
		stake.calculateStake(100.015, 200, 10);
		stake.drawStakeout(canvas, MapTransform.getInstance());
		assertEquals(warnings, played("warningPool", R.raw.sce_waring));
		// 5 mm off it beeps every 0.5 s
		stake.calculateStake(100.005, 200, 10);
		stake.drawStakeout(canvas, MapTransform.getInstance());
		assertEquals(warnings + 1, played("warningPool", R.raw.sce_waring));
	}
}
