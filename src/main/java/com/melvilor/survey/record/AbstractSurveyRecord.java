/*
 * Abstract subclass of PointRecord that adds no members of its own.
 */
package com.melvilor.survey.record;

public abstract class AbstractSurveyRecord extends PointRecord {
}
