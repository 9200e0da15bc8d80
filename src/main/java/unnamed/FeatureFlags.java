package unnamed;

/**
 * Boxed Boolean constants are not compile-time constants, so callers read them at run time.
 */
public final class FeatureFlags {

  public static final Boolean firstFlag = false;

  public static final Boolean secondFlag = true;

  public static final Boolean thirdFlag = true;

  public static final Boolean fourthFlag = false;

}
