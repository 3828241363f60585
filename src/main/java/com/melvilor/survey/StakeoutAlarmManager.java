/*
 * Plays stakeout sound cues through one shared SoundEffectPlayer, each kind gated by its own
 * TtsSettings flag. alertByInterval, alertWithInterval and alertDefault share m_nLastAlertTime as
 * a throttle, alertByDistance has its own timestamp, and alertNow has no throttle. No sound plays
 * while the player is null.
 */
package com.melvilor.survey;

import com.melvilor.base.AppHelper;
import com.melvilor.software.settings.TtsSettings;
import com.melvilor.survey.stakeout.SoundEffectPlayer;

public class StakeoutAlarmManager {
	private static StakeoutAlarmManager	_Instance = null;

	/**
	 * Millisecond timestamp; starting at 0 lets the first alert pass.
	 */
	private long	m_nLastAlertTime = 0;

	private long	m_nLastDistanceAlertTime = 0;

	SoundEffectPlayer stakeoutRecorder = null;
	
	/**
	 * The player is created from the current activity. If that throws, the error is printed,
	 * stakeoutRecorder stays null and creation is tried again on the next call.
	 */
	public static StakeoutAlarmManager getInstance()
	{
		if(null==_Instance)
		{
			_Instance = new StakeoutAlarmManager();
		}
		if(null==_Instance.stakeoutRecorder)
		{
			try 
			{
				_Instance.stakeoutRecorder = new SoundEffectPlayer(AppHelper.currentActivity);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return _Instance;		
	}	
	
	/**
	 * Closer distances allow shorter gaps: 5 or less repeats after 10 s, 10 or less after 20 s,
	 * under 20 after 60 s, and 20 or more never sounds. For example, distance 8 with the last
	 * alert 15 s ago plays nothing, since 8 skips the first branch and 15 s is under both 20 s and
	 * 60 s.
	 */
	public void alertByDistance(int nSoundId, int nDistance)
	{
		if ((TtsSettings.getInstance().isPromptBatteryWarning()) && (null != stakeoutRecorder))
		{	
			if ((nDistance <= 5) && (System.currentTimeMillis() - m_nLastDistanceAlertTime > 10000))
			{
				m_nLastDistanceAlertTime = System.currentTimeMillis();
				stakeoutRecorder.playSoundLooped(nSoundId, 2);
			}
			else if ((nDistance <= 10) && (System.currentTimeMillis() - m_nLastDistanceAlertTime > 20000))
			{
				m_nLastDistanceAlertTime = System.currentTimeMillis();
				stakeoutRecorder.playSoundLooped(nSoundId, 2);
			}
			else if ((nDistance < 20) && (System.currentTimeMillis() - m_nLastDistanceAlertTime > 60000))
			{
				m_nLastDistanceAlertTime = System.currentTimeMillis();
				stakeoutRecorder.playSoundLooped(nSoundId, 1);
			}
			
		}
	}
	
	public void alertByInterval(int nSoundId, int nIntervalTime)
	{
		// The timestamp advances even when no player exists, so the next call still waits a full
		// interval.
		if ((TtsSettings.getInstance().isPromptRangeStakeout()) && (System.currentTimeMillis() - m_nLastAlertTime > nIntervalTime))
		{
			m_nLastAlertTime = System.currentTimeMillis();
			if (null != stakeoutRecorder)
			{
				stakeoutRecorder.playSound(nSoundId);
			}
		}
	}
	
	public void alertNow(int nSoundId)
	{
		if (TtsSettings.getInstance().isPromptSavePoint())
		{
			if (null != stakeoutRecorder)
			{
				stakeoutRecorder.playSound(nSoundId);
			}
		}
	}

	public void alertDefault(int nSoundId)
	{
		// Uses a 2.5 s minimum gap.
		alertWithInterval(nSoundId, 2500);
	}

	public void alertWithInterval(int nSoundId, int interval)
	{
		if (TtsSettings.getInstance().isPromptStakeout() && (System.currentTimeMillis() - m_nLastAlertTime > interval))
		{
			m_nLastAlertTime = System.currentTimeMillis();

			if (null != stakeoutRecorder)
			{
				stakeoutRecorder.playSound(nSoundId);
			}
		}
	}
}
