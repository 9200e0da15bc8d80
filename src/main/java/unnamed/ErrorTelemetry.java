package unnamed;

import com.google.gson.annotations.SerializedName;
import com.malwarebytes.common.telemetry.sherlock.data.TelemetryType;
import com.malwarebytes.common.telemetry.sherlock.payload.Telemetry;

/**
 * An ERROR record with its error event.
 */
public class ErrorTelemetry extends Telemetry {

    @SerializedName("event") private final ErrorResponse event;

    public ErrorTelemetry(BaseClientPayload client, InstallationPayload header, Object extra, TelemetryRepository repository, ErrorResponse event) {
        super(TelemetryType.ERROR, client, header, extra, repository);
        this.event = event;
    }
}
