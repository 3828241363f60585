/*
 * Bus event holding a PolarObservation reference, not a copy, so the poster and subscribers share
 * one object.
 */
package app.event;

import survey.geometry.PolarObservation;

public class StationEvent {
    PolarObservation observation;

    public StationEvent(PolarObservation observation)
    {
        this.observation = observation;
    }

    public PolarObservation getObservation()
    {
        return this.observation;
    }
}
