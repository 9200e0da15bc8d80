/*
 * Retrofit definition of one POST call. The stream name fills the path segment before record/, the
 * Telemetry object is sent as the body, and the raw response body comes back.
 */
package unnamed;

import com.malwarebytes.common.telemetry.sherlock.payload.Telemetry;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TelemetryApi {

    @POST("{stream}/record/")
    Call<ResponseBody> recordEvent(
            @Path("stream") final String stream,
            @Body final Telemetry telemetry);

}
