/*
 * Sends telemetry records to the server over Retrofit. submitRecord gets a new API client, posts
 * the record to the stream named by its type and enqueues the call asynchronously, so it returns
 * true before any response arrives. The outcome reaches only the log, through the callback.
 */
package unnamed;

import com.malwarebytes.antiscam.common.database.phishing.update.RetrofitServiceCreator;
import com.malwarebytes.common.telemetry.sherlock.payload.Telemetry;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Provider for Telemetry API.
 */
public class TelemetryServiceProvider implements TelemetryRepository {

    /**
     * @return {@link TelemetryApi} configured to communicate with telemetry server.
     */
    @Override
    public TelemetryApi getRecordApi() {
        Logger.logDebug(this, "Creating telemetry service for " + "prod" + " server");

        return RetrofitServiceCreator.createTelemetryService(false);
    }

    @Override
    public boolean submitRecord(Telemetry telemetry) {
        // A new service is created for every submission through getRecordApi.
        getRecordApi().recordEvent(telemetry.getType().getStream(), telemetry).enqueue(getResultCallback());
        return true;
    }

    @Override
    public Callback<ResponseBody> getResultCallback() {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.logDebug(TelemetryServiceProvider.this, "Telemetry record sent: " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Failures are logged and not retried.
                Logger.logError(TelemetryServiceProvider.this, "Telemetry record not sent", throwable);
            }
        };
    }

}
