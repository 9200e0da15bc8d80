package unnamed;

import rx.SingleSubscriber;

/**
 * A single-result subscriber whose errors are logged.
 */
public abstract class AppSubscriber<T> extends SingleSubscriber<T> {

    @Override
    public void onError(Throwable error) {
        AppLogger.logError(this, error);
    }
}
