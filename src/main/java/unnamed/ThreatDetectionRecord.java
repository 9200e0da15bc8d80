package unnamed;

/**
 * One detection's rule id, rules version and threat name, under the annotated keys.
 */
@SuppressWarnings("unused")
public class ThreatDetectionRecord {

    @cfo(a = "rule_id") private String ruleId;

    @cfo(a = "rules_version") private String rulesVersion;

    @cfo(a = "threat_name") private String threatName;

    public ThreatDetectionRecord(String ruleId, String rulesVersion, String threatName) {
        this.ruleId = ruleId;
        this.rulesVersion = rulesVersion;
        this.threatName = threatName;
    }
}
