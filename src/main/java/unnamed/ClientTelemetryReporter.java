/*
 * Sends a CLIENT-type telemetry message for a detection source through TelemetryFactory's builder,
 * whose send logs failures instead of throwing.
 */
package unnamed;

import com.malwarebytes.common.telemetry.DetectionSource;
import com.malwarebytes.common.telemetry.sherlock.data.TelemetryType;

public final class ClientTelemetryReporter
{
    public static void sendClientDetection(DetectionSource source)
    {
        TelemetryFactory
            .create(TelemetryType.CLIENT, source)
            .send();
    }
}
