package unnamed;

import com.malwarebytes.common.telemetry.sherlock.payload.Telemetry;

/**
 * Records one event. The stream argument fills the {stream} part of the record path.
 */
public interface TelemetryApi {

    @cyg(a = "{stream}/record/")
    cwv<cqu> recordEvent(
            @cyk(a = "stream") final String stream,
            @cxs final Telemetry telemetry);

}
