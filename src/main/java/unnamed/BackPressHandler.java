/*
 * Declares one boolean query, isBackHandled; IntroFeaturesFragment answers false.
 */
package unnamed;

public interface BackPressHandler {

    boolean isBackHandled();

}
