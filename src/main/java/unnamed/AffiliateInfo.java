package unnamed;

/**
 * Affiliate block of the client payload; the app sends none.
 */
public class AffiliateInfo {
}
