/*
 * Turns a NotificationBuilderBase into an Android Notification and posts it. buildNotification
 * calls createBuilder, which copies the builder's state onto a NotificationCompat.Builder, and
 * then adds FLAG_NO_CLEAR for ongoing notifications. showNotification replaces every flag with
 * FLAG_AUTO_CANCEL before it delegates to postNotification. postNotification ensures a
 * high-importance channel exists on Android O and later, then notifies under the provider's id.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationFactory {

    @SuppressWarnings("unchecked")
    public static Notification buildNotification(final NotificationBuilderBase notificationBuilderBase) {
        final Notification notification = createBuilder(notificationBuilderBase).build();

        if (notificationBuilderBase.isOngoing()) {
            // ORed in, so any flags the compat builder already set, such as auto-cancel, are kept.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return notification;
    }

    private static NotificationCompat.Builder createBuilder(final NotificationBuilderBase notificationBuilderBase) {
        // The channel id is the text of the builder's channel-name resource, and postNotification
        // later creates the channel under that same text. The title may come from the builder's
        // string-resource fallback. When subtext is enabled it repeats the content text, and the
        // timestamp is fixed at 0.
        final NotificationCompat.Builder result = new NotificationCompat.Builder(notificationBuilderBase.getContext(), notificationBuilderBase.getContext().getString(notificationBuilderBase.getChannelName()))
                .setContentTitle(notificationBuilderBase.getTitle())
                .setColor(notificationBuilderBase.getContext().getResources().getColor(notificationBuilderBase.getColor()))
                .setContentText(notificationBuilderBase.getContentText())
                .setSubText(notificationBuilderBase.isShowSubText() ? notificationBuilderBase.getContentText() : null)
                .setWhen(0L);

        // A count of 0 or less leaves both the number and the badge type unset.
        if (notificationBuilderBase.getNumber() > 0) {
            result.setNumber(notificationBuilderBase.getNumber());
            result.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        }

        result.setContentIntent(notificationBuilderBase.getContentIntent());

        // Reuses the content intent as the full-screen intent, with the high-priority flag set.
        if (notificationBuilderBase.isFullScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.setFullScreenIntent(notificationBuilderBase.getContentIntent(), true);
        }

        if (notificationBuilderBase.isAutoCancel()) {
            result.setAutoCancel(true);
        }

        if (notificationBuilderBase.isLocalOnly()) {
            result.setLocalOnly(true);
        }

        if (notificationBuilderBase.getDeleteIntent() != null) {
            result.setDeleteIntent(notificationBuilderBase.getDeleteIntent());
        }

        // Both icons come from the subclass's abstract getters. The large one is a drawable
        // resource that decodeResource turns into a bitmap, which is null if the resource cannot
        // be decoded.
        result.setSmallIcon(notificationBuilderBase.getSmallIcon());
        result.setLargeIcon(BitmapFactory.decodeResource(notificationBuilderBase.getContext().getResources(), notificationBuilderBase.getLargeIcon()));

        if(notificationBuilderBase.getActions() != null) {
            // Stops at three entries: with five actions, only indices 0, 1 and 2 are added.
            for (int i = 0; i < notificationBuilderBase.getActions().length && i < 3; i++) {
                result.addAction(notificationBuilderBase.getActions()[i]);
            }
        }

        if(notificationBuilderBase.getStyle() != null) {
            result.setStyle(notificationBuilderBase.getStyle());
        }

        // Priority and defaults are always applied, even when the builder left them at their
        // initial values.
        result.setPriority(notificationBuilderBase.getPriority())
                .setDefaults(notificationBuilderBase.getDefaults());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        if (notificationBuilderBase.isLightsEnabled()) {
            // The off time is 0 ms, so the light is given no off phase between flashes.
            result.setLights(notificationBuilderBase.getLightsColor(), notificationBuilderBase.getLightsOnMs(), 0);
        }

        // Runs after the custom style, so when big text is enabled it replaces any style set
        // through setStyle.
        if (notificationBuilderBase.isBigTextEnabled()) {
            result.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBuilderBase.getContentText()));
        }

        if (notificationBuilderBase.getTag() != null) {
            result.setGroup(notificationBuilderBase.getTag());
        }

        return result;
    }

    public static void showNotification(final Notification notification, final NotificationIdProvider notificationIdProvider, final Context context) {
        // Assigns rather than ORs, so every earlier flag is cleared, including FLAG_NO_CLEAR from
        // buildNotification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        postNotification(notification, notificationIdProvider, context);
    }

    /**
     * Posts under the provider's id with flags untouched, creating the notification's channel first.
     */
    public static void postNotification(final Notification notification, final NotificationIdProvider notificationIdProvider, final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every post, before notify, so the channel named by the notification exists
            // when it is shown. The channel's display name is the id itself.
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    notification.getChannelId(), notification.getChannelId(), NotificationManager.IMPORTANCE_HIGH));
        }
        // No tag is passed, so posting again with the same id replaces the notification already
        // shown under it.
        getNotificationManager(context).notify(
                notificationIdProvider.getNotificationId(),
                notification);
    }

    private static NotificationManagerCompat getNotificationManager(final Context context) {
        return NotificationManagerCompat.from(context);
    }

}
