/*
 * An abstract callback pair for show and hide notifications; subclasses implement both.
 */
package app.map;

public abstract class VisibilityListener {
    public abstract void onShow();
    public abstract void onHide();
}
