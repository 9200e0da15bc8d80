package unnamed;

import retrofit2.Callback;

/**
 * A Retrofit callback for the app's own requests.
 */
public interface ResponseCallback<T> extends Callback<T> {
}
