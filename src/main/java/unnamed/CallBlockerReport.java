/*
 * Builds an immutable report about one phone call, sent as a telemetry event payload. Callers set
 * fields on the nested Builder, which starts every text field at "N/A" and the duration at -1, so
 * fields that are never set still serialize with a placeholder. build() moves the number and call
 * details into a Metadata object nested under the "metadata" key. Enum inputs are stored through
 * their toString().
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.malwarebytes.antiscam.common.model.CallBlockerCallType;
import com.malwarebytes.antiscam.common.model.CallBlockerReportType;
import com.malwarebytes.antiscam.common.model.CallBlockerTimeSource;

import java.util.Map;

public class CallBlockerReport implements TelemetryEvent.EventPayload {

    @SerializedName("comment")
    private final String comment;

    @SerializedName("time_of_call")
    private final String timeOfCall;

    @SerializedName("phone_number")
    private final String phoneNumber;

    /**
     * Stays null if setReasons is never called.
     */
    @SerializedName("reasons")
    private final Map<String, Boolean> reasons;

    @SerializedName("metadata")
    private final Metadata metadata;

    private CallBlockerReport(String comment,
                              String timeOfCall,
                              String phoneNumber,
                              Map<String, Boolean> reasons,
                              Metadata metadata) {
        this.comment = comment;
        this.timeOfCall = timeOfCall;
        this.phoneNumber = phoneNumber;
        this.reasons = reasons;
        this.metadata = metadata;
    }

    public static class Builder {

        private String comment = "N/A";

        private String timeOfCall = "N/A";

        private String phoneNumber = "N/A";

        private Map<String, Boolean> reasons;

        private String mask = "N/A";

        private String validity = "N/A";

        private String countryCode = "N/A";

        private String entryMethod = "N/A";

        private String callType = "N/A";

        /**
         * -1 marks an unknown duration; setDurationSecs maps zero and negative values back to it.
         */
        private long durationSecs = -1;

        private String timeSource = "N/A";

        /**
         * Boxed and null until set, so an unknown contact status stays distinct from false.
         */
        private Boolean inContacts = null;

        public Builder setComment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * Stores the timestamp already converted by DateFormatter.formatIso, so the report carries
         * a formatted string rather than the raw number.
         */
        public Builder setTimeOfCall(long timeOfCall) {
            this.timeOfCall = DateFormatter.formatIso(timeOfCall);
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setReasons(Map<String, Boolean> reasons) {
            this.reasons = reasons;
            return this;
        }

        public Builder setMask(String mask) {
            this.mask = mask;
            return this;
        }

        /**
         * Serialized under the key number_type as the text "valid" or "invalid".
         */
        public Builder setValidity(boolean validity) {
            this.validity = validity ? "valid" : "invalid";
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * toString() is called at once, so a null argument throws NullPointerException;
         * setCallType and setTimeSource behave the same way.
         */
        public Builder setEntryMethod(CallBlockerReportType entryMethod) {
            this.entryMethod = entryMethod.toString();
            return this;
        }

        public Builder setCallType(CallBlockerCallType callType) {
            this.callType = callType.toString();
            return this;
        }

        public Builder setDurationSecs(long durationSecs) {
            // Example: 0 or -5 become -1, while 42 stays 42.
            this.durationSecs = durationSecs > 0 ? durationSecs : -1;
            return this;
        }

        public Builder setTimeSource(CallBlockerTimeSource timeSource) {
            this.timeSource = timeSource.toString();
            return this;
        }

        public Builder setInContacts(boolean inContacts) {
            this.inContacts = inContacts;
            return this;
        }

        /**
         * Each call creates a new Metadata, so one builder can produce several reports; the
         * reasons map is passed on as the same reference.
         */
        public CallBlockerReport build() {
            return new CallBlockerReport(
                    comment,
                    timeOfCall,
                    phoneNumber,
                    reasons,
                    new Metadata(mask, validity, countryCode, entryMethod, callType, durationSecs, timeSource, inContacts)
            );
        }
    }

    /**
     * Holds the serialized call details, and some JSON names differ from the builder's: validity
     * is written as number_type and callType as action.
     */
    static class Metadata {

        @SerializedName("mask")
        private final String mask;

        @SerializedName("number_type")
        private final String numberType;

        @SerializedName("country_code")
        private final String countryCode;

        @SerializedName("entry_method")
        private final String entryMethod;

        @SerializedName("action")
        private final String action;

        @SerializedName("call_duration_secs")
        private final long durationSecs;

        @SerializedName("time_of_call_source")
        private final String timeSource;

        @SerializedName("in_contacts")
        private final Boolean inContacts;

        private Metadata(String mask,
                         String numberType,
                         String countryCode,
                         String entryMethod,
                         String action,
                         long durationSecs,
                         String timeSource,
                         Boolean inContacts) {
            this.mask = mask;
            this.numberType = numberType;
            this.countryCode = countryCode;
            this.entryMethod = entryMethod;
            this.action = action;
            this.durationSecs = durationSecs;
            this.timeSource = timeSource;
            this.inContacts = inContacts;
        }
    }
}
