package unnamed;

import android.content.res.Resources;
import android.widget.SpinnerAdapter;

/**
 * Spinner adapter whose drop-down views can use a theme separate from the main views.
 */
public interface DropDownThemeAdapter extends SpinnerAdapter {
  /**
   * Sets the theme used for the drop-down views.
   *
   * @param theme the theme to use
   */
  void setDropDownViewTheme(Resources.Theme theme);

  /**
   * @return the set theme
   * @see #setDropDownViewTheme(Resources.Theme)
   */
  Resources.Theme getDropDownViewTheme();
}
