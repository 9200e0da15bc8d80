package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Retries up to maxRetries times, with each wait longer than the last by delayIncrement. After
 * that, the error is passed on.
 */
public class RetryWithDelay implements czj<cyt<? extends Throwable>, cyt<?>> {

	private int retryCount = 0;
	private Integer maxRetries;
	private Long currentDelay;
	private Long delayIncrement;

	@Override
	public cyt<?> call(cyt<? extends Throwable> attempts) {
		return retryWhen(attempts);
	}

	public RetryWithDelay(Integer maxNumberOfRetries, Long initialDelay, Long delayIncrement) {
		this.maxRetries = maxNumberOfRetries;
		this.currentDelay = initialDelay;
		this.delayIncrement = delayIncrement;
	}

	public cyt<?> retryWhen(cyt<? extends Throwable> attempts) {
		return attempts.b(this::nextDelay);
	}

	private cyt nextDelay(Throwable throwable) {
		if (retryCount++ < maxRetries) {
			// The increment is added before the first wait. For example, 1000 initial and 500
			// increment give waits of 1500, 2000 and 2500 ms. The count and delay live in the
			// instance, so reuse carries them over.
			currentDelay += delayIncrement;
			return cyt.a(currentDelay, TimeUnit.MILLISECONDS);
		}
		else {
			return cyt.b(throwable);
		}
	}
}
