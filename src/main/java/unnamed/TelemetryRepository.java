/*
 * Contract for a telemetry sender that exposes the Retrofit API, a boolean-returning submit method
 * and the response callback.
 */
package unnamed;

import com.malwarebytes.common.telemetry.sherlock.payload.Telemetry;

import okhttp3.ResponseBody;
import retrofit2.Callback;

public interface TelemetryRepository {

    TelemetryApi getRecordApi();

    boolean submitRecord(final Telemetry telemetry);

    Callback<ResponseBody> getResultCallback();

}
