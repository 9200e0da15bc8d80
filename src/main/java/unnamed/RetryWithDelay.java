package unnamed;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Retries up to maxRetries times, with each wait longer than the last by delayIncrement. After
 * that, the error is passed on.
 */
public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

	private int retryCount = 0;
	private Integer maxRetries;
	private Long currentDelay;
	private Long delayIncrement;

	@Override
	public Observable<?> call(Observable<? extends Throwable> attempts) {
		return retryWhen(attempts);
	}

	public RetryWithDelay(Integer maxNumberOfRetries, Long initialDelay, Long delayIncrement) {
		this.maxRetries = maxNumberOfRetries;
		this.currentDelay = initialDelay;
		this.delayIncrement = delayIncrement;
	}

	public Observable<?> retryWhen(Observable<? extends Throwable> attempts) {
		return attempts.flatMap(this::nextDelay);
	}

	private Observable nextDelay(Throwable throwable) {
		if (retryCount++ < maxRetries) {
			// The increment is added before the first wait. For example, 1000 initial and 500
			// increment give waits of 1500, 2000 and 2500 ms. The count and delay live in the
			// instance, so reuse carries them over.
			currentDelay += delayIncrement;
			return Observable.timer(currentDelay, TimeUnit.MILLISECONDS);
		}
		else {
			return Observable.error(throwable);
		}
	}
}
