package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A user-action event: segment, action and the payload that describes it.
 */
public class TelemetryEvent {

    @SerializedName("segment") private final String segment;

    @SerializedName("action") private final String action;

    @SerializedName("payload") private final EventPayload payload;

    public TelemetryEvent(String segment, String action, EventPayload payload) {
        this.segment = segment;
        this.action = action;
        this.payload = payload;
    }

    /**
     * Marks a class as an event's payload.
     */
    public interface EventPayload {
    }
}
