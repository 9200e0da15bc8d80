package unnamed;

import com.malwarebytes.antiscam.common.database.phishing.update.RetrofitServiceCreator;
import com.malwarebytes.common.telemetry.sherlock.payload.Telemetry;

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

        // Always builds the production service (flag false). The "prod" in the log line is fixed
        // text.
        return RetrofitServiceCreator.createTelemetryService(false);
    }

    @Override
    public boolean submitRecord(Telemetry telemetry) {
        return true;
    }

    @Override
    public ResponseCallback<HttpResponse> getResultCall() {
        return null;
    }

}
