package unnamed;

import com.malwarebytes.common.telemetry.DetectionSource;
import com.malwarebytes.common.telemetry.sherlock.data.TelemetryType;

import java.util.Collections;

/**
 * Construction helpers and delivery helpers for telemetry messages
 */
public class TelemetryReports
{
    /**
     * Constructs the object for the correct type of telemetry message for userAction event.
     */
    public static void sendUserAction(String seg, String act, CallBlockerReport callReport )
    {
        // The event is attached before send(), which USER_ACTIONS requires. Otherwise the payload
        // is rejected and the failure only logged.
        TelemetryFactory
                .create(TelemetryType.USER_ACTIONS, DetectionSource.USER_ACTION)
                .setUserActionEvent(new TelemetryEvent(seg, act, callReport))
                .send();
    }

    /**
     * Constructs the object for the correct type of telemetry message for malware detection records.
     */
    public static void sendMalwareDetection(DetectionSource source, ThreatDetectionRecord report)
    {
        // Wraps the record in an immutable one-element list. A null report still gives a non-null
        // list, so the MALWARE null check passes.
        TelemetryFactory
                .create(TelemetryType.MALWARE, source)
                .setThreats(Collections.singletonList(report))
                .send();
    }

}
