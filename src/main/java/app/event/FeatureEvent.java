package app.event;

import app.survey.config.RoverBaseMode;

public class FeatureEvent
{
    int index = 0;
    RoverBaseMode feature;
    boolean flag = false;

    /**
     * Stores index, feature and flag in order. postFeature passes group as index and select as
     * flag.
     */
    public FeatureEvent(int index, RoverBaseMode feature, boolean flag) {
        this.index = index;
        this.feature = feature;
        this.flag = flag;
    }

    public int getIndex()
    {
        return this.index;
    }

    public RoverBaseMode getFeature() {
        return this.feature;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
