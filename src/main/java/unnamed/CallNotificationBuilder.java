package unnamed;

import android.content.Context;

/**
 * The notification posted when the call blocker ends or flags a call.
 */
public class CallNotificationBuilder extends NotificationBuilderBase<CallNotificationBuilder> implements NotificationSpec {

    public CallNotificationBuilder(Context context) {
        super(context);
        channelNameRes = R.string.notification_channel_calls;
        color = R.color.mb_red_dark;
        autoCancel = true;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.ic_warning;
    }

    @Override
    public int getLargeIcon() {
        return R.drawable.ic_warning;
    }

    @Override
    protected CallNotificationBuilder self() {
        return this;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int getDefaults() {
        return defaults;
    }

    @Override
    public int getNumber() {
        return number;
    }
}
