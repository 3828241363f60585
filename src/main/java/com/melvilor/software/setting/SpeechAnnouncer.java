/*
 * Speaks short messages through Android's TextToSpeech, chiefly stakeout guidance. enqueue adds
 * text to a pending queue that a worker thread drains in order. speakLatest instead overwrites
 * lastMessage and speaks it on a fresh thread. Both end in speakNow, which holds the object lock,
 * flushes current speech and sleeps one second, so utterances are serialized and spaced.
 * speakAzimuth and speakDirection share lastSpeakTime and lastAzimuth to throttle direction hints.
 * The engine comes only from createTts, reached through init or setEnabled(true), and while
 * disabled every speak request is dropped.
 */
package com.melvilor.software.setting;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.software.settings.TtsSettings;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class SpeechAnnouncer {
    private TextToSpeech tts;
    private Context context = null;
    // 单例实例
    private static SpeechAnnouncer instance = null;

    private boolean enabled = false;
    /**
     * Guarded by its own monitor, separate from the object lock speakNow takes, so enqueue never
     * waits for speech in progress.
     */
    private Queue<String> pending = new LinkedList<String>();

    private String lastMessage = "";
    /**
     * True when no queue worker is draining. enqueue sets it false under the pending lock and
     * starts a worker only while it was true; the worker sets it back when the queue runs empty.
     */
    private boolean idle = true;
    /**
     * Milliseconds of the last direction hint; 0 lets the next hint speak at once.
     */
    private long lastSpeakTime = 0;
    /**
     * -1 means no direction hint has been spoken yet.
     */
    private double lastAzimuth = -1;

    public SpeechAnnouncer()
    {
        context = null;
        tts = null;
        enabled = false;
        pending = new LinkedList<>();
        lastMessage = "";
        idle = true;
        lastSpeakTime = 0;
        lastAzimuth = -1;
    }

    public static SpeechAnnouncer getInstance()
    {
        if (instance == null)
        {
            instance = new SpeechAnnouncer();
            // Context defaults to the current activity; init replaces it.
            instance.context = AppHelper.currentActivity;
        }

        return instance;
    }

    private boolean speakLatest(String strSpeak) {
        if (!enabled) {
            return true;
        }

        // The message replaces any earlier latest one instead of queuing; the method returns true
        // in every case.
        lastMessage = strSpeak;
        this.speakLastMessage();
        return true;
    }

    public String getEngineName() {
        String engine = "Unknown";
        if (tts != null) {
            // Finds the installed engine whose name equals the default engine; stays "Unknown"
            // when no engine exists yet or none matches.
            for (TextToSpeech.EngineInfo ef : tts.getEngines()) {
                if (ef.name.equals(tts.getDefaultEngine())) {
                    engine = ef.label;
                    break;
                }
            }
        }

        return engine;
    }

    public void init(Context context) {
        this.context = context;

        // The setting is read only here; later changes need setEnabled.
        enabled = TtsSettings.getInstance().isTtsEnable();
        if (enabled)
            createTts();
    }

    public void speakNow(String strSpeak) {
        synchronized (this)
        {
            // QUEUE_FLUSH interrupts anything already playing. The one-second sleep while holding
            // the lock delays the next caller, so each message gets at least that long. Null text,
            // no engine or disabled speech return at once.
            if(strSpeak != null && tts != null) {
                if (enabled) {
                    try {
                        tts.speak(strSpeak, TextToSpeech.QUEUE_FLUSH, null);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void startQueueWorker() {
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    String next;
                    // Polling and the idle flag change under the same lock, so an enqueue racing
                    // an empty queue either sees idle true and starts a worker or has its item
                    // taken by this one.
                    synchronized (pending) {
                        next = pending.poll();
                        if (next == null) {
                            idle = true;
                            return;
                        }
                    }
                    // Speaking happens outside the queue lock so new items can be added meanwhile.
                    speakNow(next);
                }
            }
        }).start();
    }

    public void speakAzimuth(double de, double dn)
    {
        final boolean bTtsEnableStake = TtsSettings.getInstance().isTtsEnableStakeout();
        if (!bTtsEnableStake)
            return;

        // atan2(dn, de) gives the angle from the de axis toward the dn axis, folded into [0, 360):
        // de = 1, dn = 1 gives 45, and de = 0, dn = -2 gives -90 + 360 = 270.
        double azimuth = Math.atan2(dn, de) * 180.0 / Math.PI;
        if (azimuth < 0)
        {
            azimuth += 360;
        }

        //偏差方向变化较大，可以立即语音提示
        if (lastSpeakTime > 0 && (lastAzimuth < 0 || Math.abs(lastAzimuth - azimuth) > 10.0))
        {
            lastSpeakTime = 0;
        }

        //两次提示方向间隔至少5秒
        final long currentTime = System.currentTimeMillis();
        final long deltaTime = currentTime-lastSpeakTime;
        if (deltaTime < 5000)
        {
            return;
        }

        //距离较大，才语音提示
        if (Math.abs(de) < 0.1 && Math.abs(dn) < 0.1)
        {
            return;
        }

        if (azimuth < 0)
        {
            azimuth += 360;
        }

        String strSpeech = "";
        // Eight sectors: 20-degree bands centred on 0, 90, 180 and 270 for the main directions,
        // and the gaps between them for the diagonals, so 45 lands in the 10–80 band. A NaN angle
        // fails every test and reaches the final return.
        if (azimuth <= 10 || azimuth >= 350)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_azimuth_north);
        }
        else if (azimuth < 80)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_azimuth_north_east);
        }
        else if (azimuth <= 100)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_azimuth_east);
        }
        else if (azimuth < 170)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_azimuth_south_east);
        }
        else if (azimuth <= 190)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_azimuth_south);
        }
        else if (azimuth < 260)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_azimuth_south_west);
        }
        else if (azimuth <= 280)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_azimuth_west);
        }
        else if (azimuth < 350)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_azimuth_north_west);
        }
        else
        {
            return;
        }

        // Timer and angle are stored only after a hint is produced.
        lastSpeakTime = System.currentTimeMillis();
        SpeechAnnouncer.getInstance().speakLatest(strSpeech);

        lastAzimuth = azimuth;
    }

    public void speakDirection(double de, double dn)
    {
        final boolean bTtsEnableStake = TtsSettings.getInstance().isTtsEnableStakeout();
        if (!bTtsEnableStake)
            return;

        // Uses the same angle, throttle and sector rules as speakAzimuth, and the same shared
        // timer, so a hint from either method delays the other; only the spoken strings are
        // relative (front, right, back, left).
        double azimuth = Math.atan2(dn, de) * 180.0 / Math.PI;
        if (azimuth < 0)
        {
            azimuth += 360;
        }

        //偏差方向变化较大，可以立即语音提示
        if (lastSpeakTime > 0 && (lastAzimuth < 0 || Math.abs(lastAzimuth - azimuth) > 10.0))
        {
            lastSpeakTime = 0;
        }

        //两次提示方向间隔至少5秒
        final long currentTime = System.currentTimeMillis();
        final long deltaTime = currentTime-lastSpeakTime;
        if (deltaTime < 5000)
        {
            return;
        }

        //距离较大，才语音提示
        if (Math.abs(de) < 0.1 && Math.abs(dn) < 0.1)
        {
            return;
        }

        String strSpeech = "";
        if (azimuth <= 10 || azimuth >= 350)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_direction_front);
        }
        else if (azimuth < 80)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_direction_front_right);
        }
        else if (azimuth <= 100)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_direction_right);
        }
        else if (azimuth < 170)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_direction_back_right);
        }
        else if (azimuth <= 190)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_direction_back);
        }
        else if (azimuth < 260)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_direction_back_left);
        }
        else if (azimuth <= 280)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_direction_left);
        }
        else if (azimuth < 350)
        {
            strSpeech = AppHelper.getStringById(R.string.speak_stakeout_direction_front_left);
        }
        else
        {
            return;
        }

        lastSpeakTime = System.currentTimeMillis();
        SpeechAnnouncer.getInstance().speakLatest(strSpeech);

        lastAzimuth = azimuth;
    }

    public void speakLastMessage() {
        new Thread(new Runnable() {
            public void run() {
                // lastMessage is read when the thread runs, so a newer message set in between is
                // what gets spoken; an empty message is skipped.
                if (!lastMessage.isEmpty()) speakNow(lastMessage);
            }
        }).start();
    }

    public void setEnabled(boolean flag) {
        // Enabling drops queued and latest messages so stale guidance is not spoken, and creates
        // the engine if missing; disabling only clears the flag and keeps the engine.
        enabled = flag;
        if (enabled) {
            synchronized (pending) {
                pending.clear();
                lastMessage = "";
                idle = true;
            }
        }

        if (enabled) {
            if (tts == null) {
                createTts();
            }
        }
    }

    public void shutdown() {
        // Releases the engine; a later setEnabled(true) or init creates a new one.
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    public boolean enqueue(String strSpeak) {
        // Returns false only when this call started a worker; true when speech is off or a worker
        // is already running.
        if (!enabled) {
            return true;
        }

        synchronized (pending) {
            pending.add(strSpeak);
            if (idle) {
                idle = false;
                startQueueWorker();
                return false;
            }
        }
        return true;
    }

    public boolean enqueueIfAllowed(String strSpeak) {
        // Returns false without queuing when stakeout speech is turned off.
        final boolean bTtsEnableStake = TtsSettings.getInstance().isTtsEnableStakeout();
        if(bTtsEnableStake)
            return enqueue(strSpeak);
        return false;
    }

    public void createTts() {
        try {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                public void onInit(int status) {
                    // Status 0 is TextToSpeech.SUCCESS. A negative setLanguage result means the
                    // current locale is missing or unsupported, reported by toast. idle is reset
                    // so the next enqueue starts a worker.
                    if (status == 0) {
                        Locale locale = context.getResources().getConfiguration().locale;
                        int result = tts.setLanguage(locale);
                        if (result < 0 && context != null) {
                            AppHelper.showToast(AppHelper.getStringById(R.string.toast_tts_language_not_available));
                        }
                        idle = true;
                        return;
                    }

                    AppHelper.showToast(AppHelper.getStringById(R.string.toast_tts_init_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
