/*
 * Callbacks a host calls when a screen becomes visible or hidden.
 */
package unnamed;

public interface ScreenLifecycle {
    void onScreenShown();

    void onScreenHidden();
}
