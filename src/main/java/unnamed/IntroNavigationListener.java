/*
 * Four intro navigation callbacks; IntroFeaturesFragment calls only onNextPressed.
 */
package unnamed;

public interface IntroNavigationListener {

    void onNextPressed();

    void onSkipPressed();

    void onFinishPressed();

    void onIntroBackPressed();

}
