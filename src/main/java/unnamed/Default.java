package unnamed;

/**
 * Values stored where none was given.
 */
public final class Default {
    public static final String STRING = "";
}
