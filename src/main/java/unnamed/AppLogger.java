package unnamed;

/**
 * The app's name for {@link Logger}.
 */
public class AppLogger extends Logger {
}
