package unnamed;

import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Patterns for finding links in a message and for testing a link against a phishing rule. A rule
 * is matched against the link's host, with any scheme, user info, port, path or query around it.
 */
public class PhishingPatterns {

    public static final Pattern LINK_PATTERN = Patterns.WEB_URL;

    public static final Linkify.MatchFilter LINK_MATCH_FILTER = Linkify.sUrlMatchFilter;

    private static final String PREFIX = "^(?:[a-z][a-z0-9+.-]*://)?(?:[^/@]*@)?";
    private static final String SUFFIX = "(?:[:/?#].*)?$";
    private static final String HOST_LABELS = "[^/:?#@]*\\.";

    public static Matcher domainMatcher(String domain, String link) {
        return hostMatcher("(?:" + HOST_LABELS + ")?" + Pattern.quote(domain), link);
    }

    public static Matcher tldMatcher(String tld, String link) {
        return hostMatcher(HOST_LABELS + Pattern.quote(tld), link);
    }

    public static Matcher wildcardMatcher(String wildcard, String link) {
        return hostMatcher(Pattern.quote(wildcard).replace("*", "\\E[^/]*\\Q"), link);
    }

    private static Matcher hostMatcher(String host, String link) {
        return Pattern.compile(PREFIX + host + SUFFIX).matcher(link);
    }
}
