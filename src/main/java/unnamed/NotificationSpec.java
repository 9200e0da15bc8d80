package unnamed;

/**
 * Read-only view of a notification's icon ids, priority, defaults, count and two flags.
 */
public interface NotificationSpec {

    int getSmallIcon();
    int getLargeIcon();

    int getPriority();
    int getDefaults();

    int getNumber();
    boolean isAutoCancel();
    boolean isOngoing();

}
