package com.melvilor.survey.sample;

/**
 * A sample plot of the sample plot library.
 */
public class SamplePlot
{
}
