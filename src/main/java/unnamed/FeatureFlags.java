package unnamed;

/**
 * Boxed Boolean constants are not compile-time constants, so callers read them at run time.
 * Fixed switches; the suppressions silence warnings about conditions on these constants.
 */
@SuppressWarnings({"PointlessBooleanExpression", "ConstantConditions"})
public final class FeatureFlags {

  public static final Boolean firstFlag = false;

  public static final Boolean secondFlag = true;

  public static final Boolean thirdFlag = true;

  public static final Boolean fourthFlag = false;

    public static final Boolean test_flag_one = false;
    public static final Boolean test_flag_two = true;
    public static final Boolean feature_flag_two = true;
    public static final Boolean feature_flag_three = false;

}
