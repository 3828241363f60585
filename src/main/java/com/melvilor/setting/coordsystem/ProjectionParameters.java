/*
 * Ellipsoid parameter record with a project index; copyFrom copies name, semi-major axis and
 * inverse flattening but leaves projectIndex untouched.
 */
package com.melvilor.setting.coordsystem;

import com.melvilor.coordconvert.tagEllipsoidParameter;

public class ProjectionParameters extends tagEllipsoidParameter {
    public int projectIndex = -1;
    public void copyFrom(ProjectionParameters source){
        this.setName(source.getName());
        this.setSemiMajorAxis(source.getSemiMajorAxis());
        this.setInverseFlattening(source.getInverseFlattening());
    }
}
