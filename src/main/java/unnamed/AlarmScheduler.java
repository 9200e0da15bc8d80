/*
 * Schedules two one-shot RTC_WAKEUP alarms with the system AlarmManager. One broadcasts to
 * AnalyticsAlarmReceiver and the other to ScheduledUpdateAlarmReceiver. Each alarm has a setup
 * method that fires about one second from now and a reschedule method that fires one day from now.
 * Both go through a private scheduler that builds the matching PendingIntent and hands it to
 * AlarmManager. Each alarm's PendingIntent is rebuilt from the same receiver class and request
 * code every time, so scheduling again replaces the earlier alarm of that kind, and cancelAlarms
 * can cancel both by building equal PendingIntents.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.malwarebytes.antiscam.common.receiver.AnalyticsAlarmReceiver;
import com.malwarebytes.antiscam.common.receiver.ScheduledUpdateAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlarmScheduler
{
    public static void setupAnalyticsAlarm(Context context)
    {
        // This is wall-clock time plus 1000 ms, which RTC_WAKEUP also measures against, so the
        // first alarm fires about a second after setup.
        long initalAlarmTIme = Calendar.getInstance().getTimeInMillis() + 1000;
        scheduleAnalyticsAlarmAt(context, initalAlarmTIme);

        // The formatted string is only used in the debug log below. The pattern prints hours down
        // to milliseconds, then day, month and year.
        final String formattedInitialTime = new SimpleDateFormat("HH:mm:ss.SSS dd.MM.yyyy", Locale.getDefault()).format(initalAlarmTIme);
        Logger.logDebug(AlarmScheduler.class, "setupAnalyticsAlarm", "Setup Firebase check alarm for: " + formattedInitialTime);
    }

    public static void rescheduleAnalyticsAlarm(Context context)
    {
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        // AlarmManager.INTERVAL_DAY is 86,400,000 ms, so a call at time T schedules the alarm for
        // T + 86,400,000. The day is counted from this call, not from when the previous alarm was
        // due.
        long nextAlarmTime = currentTime + AlarmManager.INTERVAL_DAY;
        scheduleAnalyticsAlarmAt(context, nextAlarmTime);

        final String formattedNextTime = new SimpleDateFormat("HH:mm:ss.SSS dd.MM.yyyy", Locale.getDefault()).format(nextAlarmTime);
        Logger.logDebug(AlarmScheduler.class, "rescheduleAnalyticsAlarm", "Reschedule Firebase check alarm at: " + formattedNextTime);
    }

    /**
     * Set update alarm for immediate trigger
     */
    public static void setupDbUpdatesAlarm(Context context)
    {
        long initalAlarmTIme = Calendar.getInstance().getTimeInMillis() + 1000;
        scheduleDbUpdateAlarm(context, initalAlarmTIme);

        final String formattedInitialTime = new SimpleDateFormat("HH:mm:ss.SSS dd.MM.yyyy", Locale.getDefault()).format(initalAlarmTIme);
        Logger.logDebug(AlarmScheduler.class, "setupDbUpdatesAlarm", "Setup Update check alarm for: " + formattedInitialTime);
    }

    /**
     * Set update alarm to trigger one day from now.
     */
    public static void rescheduleDbUpdatesAlarm(Context context)
    {
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        long nextAlarmTime = currentTime + AlarmManager.INTERVAL_DAY;
        scheduleDbUpdateAlarm(context, nextAlarmTime);

        final String formattedNextTime = new SimpleDateFormat("HH:mm:ss.SSS dd.MM.yyyy", Locale.getDefault()).format(nextAlarmTime);
        Logger.logDebug(AlarmScheduler.class, "rescheduleDbUpdatesAlarm", "Reschedule Update check alarm for: " + formattedNextTime);
    }

    /**
     * Shared by both db-update entry points. Any RuntimeException from AlarmManager is logged and
     * swallowed, so the caller gets no signal that the alarm was not set.
     */
    private static void scheduleDbUpdateAlarm(Context context, long defaultAlarmTime)
    {
        PendingIntent op = dbUpdatePendingIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if ( am != null )
        {
            try
            {
                // From API 26 (O) on, the inexact set() is used, which lets the system defer
                // delivery; older releases get setExact() at the requested time.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                {
                    am.set(AlarmManager.RTC_WAKEUP, defaultAlarmTime, op);
                } else
                {
                    am.setExact(AlarmManager.RTC_WAKEUP, defaultAlarmTime, op);
                }
            } catch (RuntimeException e)
            {
                Logger.logError(AlarmScheduler.class, e);
            }
        } else
        {
            // With no alarm service the alarm is simply not scheduled; only this error log records
            // it.
            Logger.logError(AlarmScheduler.class, "Called setDbUptateAlarm while ALARM_SERVICE unavailable");
        }

    }

    /**
     * Same flow as scheduleDbUpdateAlarm but with the analytics PendingIntent. The two
     * PendingIntents differ by receiver class and request code, so the two alarms never replace
     * each other.
     */
    private static void scheduleAnalyticsAlarmAt(Context context, long defaultAlarmTime)
    {
        PendingIntent op = analyticsPendingIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if ( am != null )
        {
            try
            {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                {
                    am.set(AlarmManager.RTC_WAKEUP, defaultAlarmTime, op);
                } else
                {
                    am.setExact(AlarmManager.RTC_WAKEUP, defaultAlarmTime, op);
                }
            } catch (RuntimeException e)
            {
                Logger.logError(AlarmScheduler.class, e);
            }
        } else
        {
            Logger.logError(AlarmScheduler.class, "Called setAnalyticsAlarm while ALARM_SERVICE unavailable");
        }

    }

    /**
     * Request code 1 plus the receiver class identify this alarm. FLAG_UPDATE_CURRENT reuses an
     * existing matching PendingIntent, so repeated calls give one that AlarmManager treats as the
     * same alarm.
     */
    private static PendingIntent analyticsPendingIntent(Context context)
    {
        Intent intent = new Intent(context, AnalyticsAlarmReceiver.class);
        final int requestCodeNotUsedByWhatsMyIP = 1;
        return PendingIntent.getBroadcast(context, requestCodeNotUsedByWhatsMyIP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Request code 0 identifies the db-update alarm; keep it distinct from the analytics code when
     * changing either.
     */
    private static PendingIntent dbUpdatePendingIntent(Context context)
    {
        Intent intent = new Intent(context, ScheduledUpdateAlarmReceiver.class);
        final int requestCodeNotUsedByWhatsMyIP = 0;
        return PendingIntent.getBroadcast(context, requestCodeNotUsedByWhatsMyIP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rebuilds both PendingIntents, which compare equal to the scheduled ones, so cancel() removes
     * any pending alarm of each kind. If the alarm service is unavailable, nothing is cancelled
     * and nothing is logged.
     */
    public static void cancelAlarms(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if ( alarmManager != null )
        {
            PendingIntent dbUpdatePi = dbUpdatePendingIntent(context);
            PendingIntent firebasePi = analyticsPendingIntent(context);
            // Cancel alarms
            alarmManager.cancel(dbUpdatePi);
            alarmManager.cancel(firebasePi);
        }
    }
}
