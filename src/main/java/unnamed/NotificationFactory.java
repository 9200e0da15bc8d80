package unnamed;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Turns a NotificationBuilderBase into a platform Notification and posts it under a provider's id.
 */
public class NotificationFactory {

    @SuppressWarnings("unchecked")
    public static Notification buildNotification(final NotificationBuilderBase notificationBuilderBase) {
        final Notification notification = createBuilder(notificationBuilderBase).b();

        // Ongoing notifications get FLAG_NO_CLEAR after building.
        if (notificationBuilderBase.isOngoing()) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    private static ey.c createBuilder(final NotificationBuilderBase notificationBuilderBase) {
        // Channel name and color are resource ids resolved here. An invalid id makes getString or
        // getColor throw.
        final ey.c result = new ey.c(notificationBuilderBase.getContext(), notificationBuilderBase.getContext().getString(notificationBuilderBase.getChannelName()))
                .a(notificationBuilderBase.getTitle())
                .e(notificationBuilderBase.getContext().getResources().getColor(notificationBuilderBase.getColor()))
                .b(notificationBuilderBase.getContentText())
                .d(notificationBuilderBase.isShowSubText() ? notificationBuilderBase.getContentText() : null)
                .a(0L);

        // A number of zero or less leaves the count unset.
        if (notificationBuilderBase.getNumber() > 0) {
            result.b(notificationBuilderBase.getNumber());
            result.g(1);
        }

        result.a(notificationBuilderBase.getContentIntent());

        // Full screen reuses the content intent and applies only from Lollipop on.
        if (notificationBuilderBase.isFullScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.a(notificationBuilderBase.getContentIntent(), true);
        }

        if (notificationBuilderBase.isAutoCancel()) {
            result.a(true);
        }

        if (notificationBuilderBase.isLocalOnly()) {
            result.b(true);
        }

        if (notificationBuilderBase.getDeleteIntent() != null) {
            result.b(notificationBuilderBase.getDeleteIntent());
        }

        result.a(notificationBuilderBase.getSmallIcon());
        result.a(BitmapFactory.decodeResource(notificationBuilderBase.getContext().getResources(), notificationBuilderBase.getLargeIcon()));

        if(notificationBuilderBase.getActions() != null) {
            // At most three actions are added. Any beyond the third are dropped without notice.
            for (int i = 0; i < notificationBuilderBase.getActions().length && i < 3; i++) {
                result.a(notificationBuilderBase.getActions()[i]);
            }
        }

        // An explicit style is set here. The big-text style, when enabled, is applied later in the
        // chain.
        if(notificationBuilderBase.getStyle() != null) {
            result.a(notificationBuilderBase.getStyle());
        }

        result.d(notificationBuilderBase.getPriority())
                .c(notificationBuilderBase.getDefaults());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.f(Notification.VISIBILITY_PUBLIC);
        }

        if (notificationBuilderBase.isLightsEnabled()) {
            result.a(notificationBuilderBase.getLightsColor(), notificationBuilderBase.getLightsOnMs(), false);
        }

        if (notificationBuilderBase.isBigTextEnabled()) {
            result.a(new ey.b().a(notificationBuilderBase.getContentText()));
        }

        if (notificationBuilderBase.getTag() != null) {
            result.c(notificationBuilderBase.getTag());
        }

        return result;
    }

    /**
     * Replaces all flags with FLAG_AUTO_CANCEL, so FLAG_NO_CLEAR from an ongoing build is gone.
     * postNotification keeps flags as they are.
     */
    public static void showNotification(final Notification notification, final NotificationIdProvider notificationIdProvider, final Context context) {
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        postNotification(notification, notificationIdProvider, context);
    }

    /**
     * Posts under the provider's id with flags untouched.
     */
    public static void postNotification(final Notification notification, final NotificationIdProvider notificationIdProvider, final Context context) {
        getNotificationManager(context).a(
                notificationIdProvider.getNotificationId(),
                notification);
    }

    private static fb getNotificationManager(final Context context) {
        return fb.a(context);
    }

}
