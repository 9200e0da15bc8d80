/*
 * Fluent notification builder, typed on itself. Each public setter returns self(), so a chain
 * started on a subclass keeps the subclass type. build() passes the whole object to
 * NotificationFactory, which reads the state back through the package-private getters. Subclasses
 * supply the small and large icon ids. Fields without a setter here (defaults, lights, number,
 * tag, delete intent and the flag booleans) keep their initial values unless a subclass assigns
 * them, which their protected access allows.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

@SuppressWarnings("unused")
public abstract class NotificationBuilderBase<T extends NotificationBuilderBase> {
    protected final Context context;
    protected NotificationCompat.Style style;
    /**
     * Starts at PRIORITY_MAX; setFullScreen lowers it to PRIORITY_HIGH.
     */
    protected int priority = Notification.PRIORITY_MAX;
    protected int defaults = 0;
    /**
     * String resource id. The factory resolves it with getString, and the resulting text becomes
     * the channel id.
     */
    protected int channelNameRes;
    protected boolean showSubText = true;
    protected boolean bigTextEnabled = false;
    protected boolean lightsEnabled = false;
    protected CharSequence title;
    protected CharSequence contentText = null;
    protected PendingIntent contentIntent = null;
    protected PendingIntent deleteIntent = null;
    /**
     * Stored exactly as passed to setActions; the factory adds at most the first three.
     */
    protected NotificationCompat.Action actions[] = null;
    /**
     * Color resource id, not a color value; the factory resolves it through
     * getResources().getColor.
     */
    protected int color;
    protected int lightsColor = 0;
    protected int lightsOnMs = 0;
    /**
     * getTitle reads this as a string resource when no title is set. The bitmap the factory
     * decodes comes from getLargeIcon() instead.
     */
    protected int largeIconRes;
    /**
     * Shown as a badge count only when it is above zero.
     */
    protected int number = 0;
    protected boolean fullScreen = false;
    protected boolean autoCancel = false;
    protected boolean localOnly = false;
    protected boolean ongoing = false;
    /**
     * When not null, the factory uses this as the notification's group key.
     */
    protected String tag = null;

    public NotificationBuilderBase(final Context context) {
        this.context = context;
    }

    protected abstract int getSmallIcon();
    protected abstract int getLargeIcon();
    /**
     * Implementations return this; the setters rely on it to return the concrete subclass type.
     */
    protected abstract T self();

    public Notification build() {
        // Builds a fresh Notification from the current state on every call. getTitle may fill in
        // and keep the title as a side effect.
        return NotificationFactory.buildNotification(this);
    }

    private int getLargeIconRes() {
        return largeIconRes;
    }

    /**
     * Fills the title fallback field used by getTitle, not the large icon image.
     */
    public T setLargeIcon(final int largeIconRes) {
        this.largeIconRes = largeIconRes;
        return self();
    }

    int getColor() {
        return color;
    }

    /**
     * When TextUtils.isEmpty holds for the title, largeIconRes is resolved with getString and cached as the
     * title. That field must then be a string resource id.
     */
    CharSequence getTitle() {
        if(TextUtils.isEmpty(title)) {
            title = context.getString(getLargeIconRes());
        }
        return title;
    }

    public T setTitle(final CharSequence title) {
        this.title = title;
        return self();
    }

    int getChannelName() {
        return channelNameRes;
    }

    public T setChannelName(final int channelNameRes) {
        this.channelNameRes = channelNameRes;
        return self();
    }

    public NotificationCompat.Style getStyle() {
        return style;
    }

    public T setStyle(final NotificationCompat.Style style) {
        this.style = style;
        return self();
    }

    int getPriority() {
        return priority;
    }

    public T setPriority(final int priority) {
        this.priority = priority;
        return self();
    }

    int getDefaults() {
        return defaults;
    }

    /**
     * When true, the factory repeats the content text as the subtext.
     */
    public T setShowSubText(final boolean showSubText) {
        this.showSubText = showSubText;
        return self();
    }

    boolean isShowSubText() {
        return showSubText;
    }

    boolean isBigTextEnabled() {
        return bigTextEnabled;
    }

    boolean isLightsEnabled() {
        return lightsEnabled;
    }

    CharSequence getContentText() {
        return contentText;
    }

    public T setContentText(final CharSequence contentText) {
        this.contentText = contentText;
        return self();
    }

    PendingIntent getContentIntent() {
        return contentIntent;
    }
    PendingIntent getDeleteIntent() {
        return deleteIntent;
    }

    public T setContentIntent(final PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return self();
    }

    NotificationCompat.Action[] getActions() {
        return actions;
    }

    /**
     * Varargs, so calling it with no arguments stores an empty array rather than null.
     */
    public T setActions(final NotificationCompat.Action... actions) {
        this.actions = actions;
        return self();
    }

    int getLightsColor() {
        return lightsColor;
    }

    int getLightsOnMs() {
        return lightsOnMs;
    }

    int getNumber() {
        return number;
    }

    public T setFullScreen(final boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Calling it with either true or false replaces any earlier setPriority value with
        // PRIORITY_HIGH, so setPriority must come after it to win.
        priority = Notification.PRIORITY_HIGH;
        return self();
    }

    boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public Context getContext() {
        return context;
    }

    public String getTag() {
        return tag;
    }

}
