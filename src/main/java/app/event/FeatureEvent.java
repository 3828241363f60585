/*
 * Bus event holding an index, a WorkMode and a flag, each returned unchanged; postFeature fills
 * them from group, mode and select.
 */
package app.event;

import app.survey.config.WorkMode;

public class FeatureEvent
{
    int index = 0;
    WorkMode feature;
    boolean flag = false;

    public FeatureEvent(int index, WorkMode feature, boolean flag) {
        this.index = index;
        this.feature = feature;
        this.flag = flag;
    }

    public int getIndex()
    {
        return this.index;
    }

    public WorkMode getFeature() {
        return this.feature;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
