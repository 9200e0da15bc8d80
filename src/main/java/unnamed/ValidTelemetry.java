package unnamed;

import com.malwarebytes.common.telemetry.sherlock.data.TelemetryType;
import com.malwarebytes.common.telemetry.sherlock.payload.Telemetry;

/**
 * A record that needs only its type, client and header.
 */
public class ValidTelemetry extends Telemetry {

    public ValidTelemetry(TelemetryType type, BaseClientPayload client, InstallationPayload header, Object extra, TelemetryRepository repository) {
        super(type, client, header, extra, repository);
    }

    /**
     * The variant built for CLIENT records.
     */
    public static class ValidTelemetryVariant extends ValidTelemetry {

        public ValidTelemetryVariant(TelemetryType type, BaseClientPayload client, InstallationPayload header, Object extra, TelemetryRepository repository) {
            super(type, client, header, extra, repository);
        }
    }
}
