/*
 * Holds rule id, rules version and threat name, written by Gson under snake_case keys. The fields
 * have no accessors and are set only by the constructor.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ThreatDetectionRecord {

    @SerializedName("rule_id") private String ruleId;

    @SerializedName("rules_version") private String rulesVersion;

    @SerializedName("threat_name") private String threatName;

    public ThreatDetectionRecord(String ruleId, String rulesVersion, String threatName) {
        this.ruleId = ruleId;
        this.rulesVersion = rulesVersion;
        this.threatName = threatName;
    }
}
