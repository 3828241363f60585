/*
 * Plays one of three short sound effects (success, error, warning) on the system stream, creating
 * one SoundPool per effect and loading its raw resource only on first use. The shared playing flag
 * turns away new requests until the current one has been handed to a pool. The loop count is kept
 * in a field so that both play paths read it. On an effect's first request the load-complete
 * listener plays it; on later requests a short-lived thread plays it from the already loaded pool.
 */
package com.melvilor.survey.stakeout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alpha.surpro.R;

@SuppressLint("UseSparseArrays")
public class SoundEffectPlayer {
	private SoundPool				activePool =	null;
	private SoundPool				successPool =	null;
	private SoundPool				errorPool =	null;
	private SoundPool				warningPool =	null;

    private Context					context = 		null;
    
    private int						loopCount  =	0;
    
    boolean							loadPending =	false;
    boolean							playing =	false;
    
    /**
     * Plays the new sample only when the load status is 0. It clears playing even after a failed
     * load; that pool stays non-null, so later calls never load it again.
     */
    private final SoundPool.OnLoadCompleteListener loadListener = new SoundPool.OnLoadCompleteListener() {
		public void onLoadComplete(SoundPool pool, int sampleId, int status) {
			if (status == 0)
				pool.play(sampleId, 1, 1, 0, loopCount, 1);
			playing = false;
		}
	};
	
	public SoundEffectPlayer(Context inContext) {
		context = inContext;
	}
	

	//	播放音效，不循环
	public void playSound(int effectType) {
		playSoundLooped(effectType, 0);
	}
	
	// effectType: 1  sucess
	//			   2  error
	//			   10 warning
	public void playSoundLooped(int effectType, final int loopCount) {
		
		if (playing)
			return;
		
		playing = true;
		loadPending = false;
		// Reset to zero so that only the warning case, which sets it below, repeats; success and
		// error always play once.
		this.loopCount = 0;
		
		switch (effectType) {
		case 1:		//	sucess		
			if (null == successPool) {
				successPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
				successPool.setOnLoadCompleteListener(loadListener);
				successPool.load(context, R.raw.sce_sucess, 1);
				loadPending = true;
			}
				
			activePool = successPool;
			break;

		case 2:		//	error
			if (null == errorPool) {
				errorPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
				errorPool.setOnLoadCompleteListener(loadListener);
				errorPool.load(context, R.raw.sce_error, 1);
				loadPending = true;	
			}
			
			activePool = errorPool;
			break;
			
		case 10:	//	warning
			if (null == warningPool) {
				warningPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
				warningPool.setOnLoadCompleteListener(loadListener);
				warningPool.load(context, R.raw.sce_waring, 1);
				loadPending = true;
			}
			
			activePool = warningPool;
			this.loopCount = loopCount;
			break;

		default:
			playing = false;
			return;
		}
		
		// 新加载的音效在加载完成后由回调播放
		if (loadPending) {
			// Playback for a newly created pool is left to loadListener, which also clears
			// playing.
			return;
		}
					
		// Each pool loads one resource, so the sample ID used here is 1. The playing flag is
		// cleared once play() returns.
		new Thread(new Runnable() {
				public void run() {
					// 播放声音
					activePool.play(1	
								 ,1
							     ,1
							     ,0
							     ,SoundEffectPlayer.this.loopCount
							     ,1);

					playing = false;
				}
			}).start();
	}
}
