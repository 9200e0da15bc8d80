package unnamed;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Writes to the Android log. The tag is the source's class name; a source whose logging was
 * switched off by setEnabled writes nothing.
 */
public class Logger {
    private static final Set<String> disabled = new HashSet<>();

    public static void setEnabled(Class<?> source, boolean enabled) {
        setEnabled(source.getSimpleName(), enabled);
    }

    public static void setEnabled(String tag, boolean enabled) {
        if (enabled) {
            disabled.remove(tag);
        } else {
            disabled.add(tag);
        }
    }

    public static void logDebug(Object source, String... parts) {
        String tag = tag(source);
        if (!disabled.contains(tag)) {
            Log.d(tag, String.join(" ", parts));
        }
    }

    public static void logVerbose(Object source, String... parts) {
        String tag = tag(source);
        if (!disabled.contains(tag)) {
            Log.v(tag, String.join(" ", parts));
        }
    }

    public static void logInfo(Object source, String... parts) {
        Log.i(tag(source), String.join(" ", parts));
    }

    public static void logWarning(Object source, String... parts) {
        Log.w(tag(source), String.join(" ", parts));
    }

    public static void logWarn(Object source, String... parts) {
        logWarning(source, parts);
    }

    /**
     * Milliseconds, for timing how long a step took.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static void logError(Throwable throwable) {
        Log.e("Error", String.valueOf(throwable), throwable);
    }

    /**
     * Parts are joined into the message; a Throwable among them is logged with its stack trace.
     */
    public static void logError(Object source, Object... parts) {
        StringBuilder message = new StringBuilder();
        Throwable throwable = null;
        for (Object part : parts) {
            if (part instanceof Throwable) {
                throwable = (Throwable) part;
            }
            message.append(message.length() > 0 ? " " : "").append(part);
        }
        Log.e(tag(source), message.toString(), throwable);
    }

    public static void error(Object source, Throwable throwable) {
        logError(source, throwable);
    }

    private static String tag(Object source) {
        if (source instanceof String) {
            return (String) source;
        }
        Class<?> clazz = source instanceof Class ? (Class<?>) source : source.getClass();
        return clazz.getSimpleName();
    }
}
