package unnamed;

/**
 * The ids the call blocker posts its notifications under, one per kind of call.
 */
public enum NotificationIds implements NotificationIdProvider {
    CALL_BLOCKED(1001),
    CALL_WARNING(1002);

    private final int id;

    NotificationIds(int id) {
        this.id = id;
    }

    @Override
    public int getNotificationId() {
        return id;
    }
}
