package unnamed;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatter {

    /**
     * "label: 5 minutes ago"; the label says where the time comes from.
     */
    public static String formatRelative(long timestamp, String label) {
        return label + ": " + DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }

    public static String formatIso(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestamp));
    }

    public static String formatDuration(long millis) {
        return DateUtils.formatElapsedTime(millis / DateUtils.SECOND_IN_MILLIS);
    }
}
