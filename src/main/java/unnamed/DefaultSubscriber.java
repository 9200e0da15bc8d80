package unnamed;

public class DefaultSubscriber<T> extends cyy<T> {

    @Override
    public void a() {
        // The no-argument a() passes null, so overrides of handleError must accept a null
        // throwable.
        handleError(null);
    }

    @Override
    public void a(Throwable throwable) {
        AppLogger.logError2(this, throwable);
        handleError(throwable);
    }

	@Override
	public void a(T data) {

	}

    public void handleError(Throwable throwable) {
    }

}
