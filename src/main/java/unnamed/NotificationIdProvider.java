package unnamed;

/**
 * Supplies the integer id postNotification posts under; reusing an id replaces the earlier
 * notification.
 */
public interface NotificationIdProvider {
    int getNotificationId();

}
