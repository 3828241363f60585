package com.melvilor.base.widget;

/**
 * Filters a list by the text typed so far.
 */
public interface SearchFilter
{
    /**
     * Returns true when nothing matched.
     */
    boolean applyFilter(String filterString);
}
