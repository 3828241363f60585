/*
 * Holds the current survey mode and a queue of command strings, and drives the instrument from
 * poll, which is called repeatedly. The mode-changing methods only update currentMode and append
 * strings from the active TpsDeviceCommand to pendingCommands; nothing is sent until poll runs
 * while connected. Each poll sends at most one string: the oldest queued command if there is one,
 * otherwise a battery query every few calls, otherwise the current mode's measurement trigger once
 * its counter reaches the configured interval.
 */
package com.melvilor.device.tps.command;

import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

import app.device.link.ConnectListener.ConnectState;

import survey.geometry.SurveyMode;

import java.util.ArrayList;

/**
 * Manages TPS survey mode state and generates measurement poll commands.
 */
public class SurveyModeManager
{
    /* ================================================================ */
    /*  Constants                                                        */
    /* ================================================================ */

    private static final int POLL_INTERVAL_PULSES = 50;

    /**
     * Both counters start at zero and are reset to zero whenever a queued command is sent.
     */
    private static final int AUTO_SURVEY_AZIMUTH_COUNT = 0;
    private static final int AUTO_SURVEY_DISTANCE_COUNT = 0;

    /* ================================================================ */
    /*  Singleton                                                        */
    /* ================================================================ */
    private static SurveyModeManager instance = null;

    public static SurveyModeManager getInstance()
    {
        if (instance == null)
        {
            instance = new SurveyModeManager();
        }
        return instance;
    }

    /* ================================================================ */
    /*  State                                                            */
    /* ================================================================ */

    private SurveyMode currentMode = SurveyMode.MODE_SURVEY_AZIMUTH;
    /**
     * Sent in insertion order, one string per connected poll.
     */
    private ArrayList<String> pendingCommands = new ArrayList<>();

    /** Lock held while the head of pendingCommands is sent and removed. */
    private Object commandLock = new Object();

    /**
     * Counts down only on polls that find the queue empty and getRetryLimit above 0. Starting at
     * 50, the first battery query goes out on the 51st such poll. It is then reloaded to twice
     * getRetryLimit, so with the default of 15 the next query comes 31 polls later.
     */
    private int pollCounter = POLL_INTERVAL_PULSES;
    private int azimuthCounter = AUTO_SURVEY_AZIMUTH_COUNT;
    private int distanceCounter = AUTO_SURVEY_DISTANCE_COUNT;

    /* ================================================================ */
    /*  Mode application                                                 */
    /* ================================================================ */

    /**
     * Send a mode-specific command and update the current mode.
     */
    private void applyMode(SurveyMode surveyMode)
    {
        // A null mode command queues nothing but the mode still switches.
        String command = TpsDeviceCommand.getInstance().getModeCommand(surveyMode);
        if (command != null)
        {
            pendingCommands.add(command);
        }

        // currentMode follows the surveyMode argument, which also selects the queued command.
        currentMode = surveyMode;
    }

    public boolean isDistanceMode()
    {
        // Any of the four distance modes is reported as a distance mode.
        return SurveyMode.MODE_SURVEY_DISTANCE == currentMode ||
                SurveyMode.MODE_SURVEY_DISTANCE_PRECISION == currentMode ||
                SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY == currentMode ||
                SurveyMode.MODE_SURVEY_DISTANCE_TRACKING == currentMode;
    }

    /* ================================================================ */
    /*  Measurement                                                      */
    /* ================================================================ */

    /**
     * Queue a distance command when in precision or sketchy distance mode.
     */
    public void queuePrecisionQuery()
    {
        // Only precision and sketchy modes queue an extra distance command; plain and tracking
        // distance modes do not.
        if (currentMode == SurveyMode.MODE_SURVEY_DISTANCE_PRECISION
                || currentMode == SurveyMode.MODE_SURVEY_DISTANCE_SKETCHY)
        {
            String command = TpsDeviceCommand.getInstance().getDistanceCommand();
            if (command != null)
            {
                pendingCommands.add(command);
            }
        }
    }

    /* ================================================================ */
    /*  Main-loop entry                                                  */
    /* ================================================================ */

    /**
     * Sends the next queued command; otherwise a periodic battery query
     * or the measurement query for the current mode.
     */
    public void poll()
    {
        // While not connected, queued commands stay queued and no counter changes.
        if (ConnectState.SUCCESS != TpsConnectManager.getInstance().getConnectState())
        {
            return;
        }

        if (pendingCommands.size() > 0)
        {
            // Sending a queued command restarts both measurement intervals, so the next automatic
            // trigger counts from this send.
            azimuthCounter = 0;
            distanceCounter = 0;
            synchronized (commandLock)
            {
                String command = pendingCommands.get(0);
                TpsConnectManager.getInstance().sendText(command);
                pendingCommands.remove(0);
            }
            return;
        }

        // A retry limit of 0 or less skips the battery query entirely and leaves pollCounter
        // unchanged.
        if (TpsDeviceCommand.getInstance().getRetryLimit() > 0 && -- pollCounter < 0)
        {
            TpsConnectManager.getInstance().sendText(TpsDeviceCommand.getInstance().readBattery());
            pollCounter = TpsDeviceCommand.getInstance().getRetryLimit() * 2;
            return;
        }

        String command = null;
        switch (currentMode)
        {
            // These three modes send getOnCommand once distanceCounter reaches getDelay(); with a
            // delay of 3, the on command goes out every third poll. A delay of 0, the base
            // default, disables the trigger.
            case MODE_SURVEY_DISTANCE_SKETCHY:
            case MODE_SURVEY_DISTANCE:
            case MODE_SURVEY_DISTANCE_PRECISION:
                distanceCounter ++;
                if (TpsDeviceCommand.getInstance().getDelay() > 0 && distanceCounter >= TpsDeviceCommand.getInstance().getDelay())
                {
                    command = TpsDeviceCommand.getInstance().getOnCommand();
                    distanceCounter = 0;
                }
                break;
            case MODE_SURVEY_AZIMUTH:
                azimuthCounter ++;
                // The configured azimuth interval is divided by 500, so an interval of 2000
                // triggers a measure command every 4 polls; an interval of 0 or less disables it.
                if (SystemConfig.getInstance().getAutoSurveyAzimuthInterval() > 0 && azimuthCounter >= SystemConfig.getInstance().getAutoSurveyAzimuthInterval()/500)
                {
                    command = TpsDeviceCommand.getInstance().getMeasureCommand();
                    azimuthCounter = 0;
                }
                break;
            case MODE_SURVEY_DISTANCE_TRACKING:
                distanceCounter ++;
                // Tracking waits twice the delay, so a delay of 3 sends the on command every sixth
                // poll.
                if (TpsDeviceCommand.getInstance().getDelay() > 0 && distanceCounter >= TpsDeviceCommand.getInstance().getDelay() * 2)
                {
                    command = TpsDeviceCommand.getInstance().getOnCommand();
                    distanceCounter = 0;
                }
                break;
            case MODE_SURVEY_NULL:
            default:
                break;
        }

        if (null != command)
        {
            TpsConnectManager.getInstance().sendText(command);
        }
    }

    /* ================================================================ */
    /*  Public command interface                                         */
    /* ================================================================ */

    /**
     * Queue an arbitrary command string.
     */
    public void enqueueCommand(String command)
    {
        if (null != command)
        {
            pendingCommands.add(command);
        }
    }

    /** Stop any active tracking and return to azimuth or idle mode. */
    public void stopTracking()
    {
        // In tracking mode the off command is queued before the start command. The final mode is
        // azimuth or null depending on hasAutoSurveyAzimuth, which overrides the plain distance
        // mode that stopTrackingMode sets.
        if (currentMode == SurveyMode.MODE_SURVEY_DISTANCE_TRACKING)
        {
            stopTrackingMode();
        }

        String command = TpsDeviceCommand.getInstance().getStartCommand();
        if (null != command)
        {
            pendingCommands.add(command);
        }

        currentMode = SystemConfig.getInstance().hasAutoSurveyAzimuth() ? SurveyMode.MODE_SURVEY_AZIMUTH
                : SurveyMode.MODE_SURVEY_NULL;
    }

    /** Switch to idle (null) mode. */
    public void setNullMode()
    {
        currentMode = SurveyMode.MODE_SURVEY_NULL;

        String command = TpsDeviceCommand.getInstance().getOffCommand();
        if (null != command)
        {
            pendingCommands.add(command);
        }
    }

    /** Start continuous azimuth measurement. */
    public void startAzimuthSurvey()
    {
        if (TpsConnectManager.getInstance().isOffline())
        {
            // When offline, the angle-entry function runs, but the queued commands and the mode
            // change still follow.
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_ANGLE.getId());
        }

        stopTracking();

        // stopTracking may have chosen null mode; this line forces azimuth regardless.
        currentMode = SurveyMode.MODE_SURVEY_AZIMUTH;
    }

    /** Start distance measurement using the preference-configured mode type. */
    public void startDistanceSurvey()
    {
        startDistanceSurvey(SystemConfig.getInstance().getDistanceSurveyMode());
    }

    /**
     * Start distance measurement in the given mode.
     */
    public void startDistanceSurvey(SurveyMode surveyMode)
    {
        if (TpsConnectManager.getInstance().isOffline())
        {
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_TPS_OFFLINE_ENTER_DISTANCE.getId());
        }

        // The mode command queued by applyMode goes ahead of the distance command queued below.
        applyMode(surveyMode);

        String command = TpsDeviceCommand.getInstance().getDistanceCommand();
        if (null != command)
        {
            pendingCommands.add(command);
        }
    }

    /** Reset mode to azimuth or idle, depending on the auto-survey setting. */
    public void resetMode()
    {
        currentMode = SystemConfig.getInstance().hasAutoSurveyAzimuth() ? SurveyMode.MODE_SURVEY_AZIMUTH
                : SurveyMode.MODE_SURVEY_NULL;
    }

    public void stopTrackingMode()
    {
        String command = TpsDeviceCommand.getInstance().getOffCommand();
        if (null != command)
        {
            pendingCommands.add(command);
        }
		
        // Only tracking falls back to plain distance mode; the off command is queued in every
        // mode.
        if (currentMode == SurveyMode.MODE_SURVEY_DISTANCE_TRACKING)
        {
            currentMode = SurveyMode.MODE_SURVEY_DISTANCE;
        }
    }
}
