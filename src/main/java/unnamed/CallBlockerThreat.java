/*
 * Wraps a call detection model as a threat record, serialized under the key "call". The static
 * factory checks isComplete() and throws TelemetryException otherwise, so the private constructor
 * only receives complete models. The constructor passes the base record the caller's number, the
 * stored call-blocker database version and a fixed source label.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.malwarebytes.antiscam.common.model.CallBlockerDetectionModel;
import com.malwarebytes.antiscam.common.statistics.TelemetryException;

/**
 * Threat record for a call detected by CallBlocker; requires a valid detection model.
 */
public class CallBlockerThreat extends ThreatDetectionRecord {

    @SerializedName("call")
    private CallBlockerDetectionModel detectionModel;

    public static CallBlockerThreat create(CallBlockerDetectionModel callBlockerDetectionModel) throws TelemetryException {
        if (callBlockerDetectionModel.isComplete()) {
            return new CallBlockerThreat(callBlockerDetectionModel);
        } else {
            throw new TelemetryException("CallBlockerThreat cannot be created from not valid callBlockerDetectionModel");
        }
    }

    private CallBlockerThreat(CallBlockerDetectionModel callBlockerDetectionModel) {
        super(callBlockerDetectionModel.getNumber(), AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion(), "Android/CallProtection");
        this.detectionModel = callBlockerDetectionModel;
    }
}
