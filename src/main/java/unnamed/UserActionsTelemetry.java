package unnamed;

import com.google.gson.annotations.SerializedName;
import com.malwarebytes.common.telemetry.sherlock.data.TelemetryType;
import com.malwarebytes.common.telemetry.sherlock.payload.Telemetry;

/**
 * A USER_ACTIONS record with its user-action event.
 */
public class UserActionsTelemetry extends Telemetry {

    @SerializedName("event") private final TelemetryEvent event;

    public UserActionsTelemetry(BaseClientPayload client, InstallationPayload header, Object extra, TelemetryRepository repository, TelemetryEvent event) {
        super(TelemetryType.USER_ACTIONS, client, header, extra, repository);
        this.event = event;
    }
}
