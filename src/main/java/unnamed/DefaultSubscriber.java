package unnamed;

import rx.Subscriber;

public class DefaultSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
        // onCompleted() passes null, so overrides of handleError must accept a null
        // throwable.
        handleError(null);
    }

    @Override
    public void onError(Throwable throwable) {
        AppLogger.logError(this, throwable);
        handleError(throwable);
    }

	@Override
	public void onNext(T data) {

	}

    public void handleError(Throwable throwable) {
    }

}
