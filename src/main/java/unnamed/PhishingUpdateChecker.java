/*
 * Supplies the phishing-domain server paths for the three update steps of UpdateChecker: a version
 * check, a manifest fetch, and the package download that is validated against that manifest.
 */
package unnamed;

public class PhishingUpdateChecker extends UpdateChecker {

    static class InstanceHolder {
        static PhishingUpdateChecker instance = new PhishingUpdateChecker();
    }

    public static PhishingUpdateChecker getInstance() {
        return InstanceHolder.instance;
    }

    private PhishingUpdateChecker() {}

    @Override
    public void doCheckUpdate(UpdateCheckListener callback) {
        // VersionCheckCallback continues the chain by calling checkFileConsistency when the server
        // version is newer.
        RestRequests.fetch("v1/database/domains-phishing/version.chk", new VersionCheckCallback(callback));
    }

    @Override
    protected void doFileUpdate(String serverVersion) {
        // Example: serverVersion 12 requests domains-phishing.v12.ref.yaml; the package in
        // doValidateAndUpdate has the same name without .yaml.
        RestRequests.fetch("v1/database/domains-phishing/data/domains-phishing.v" + serverVersion + ".ref.yaml", new DbUpdateCallback(serverVersion));
    }

    @Override
    protected void doValidateAndUpdate(DbManifest info) {
        PhishingDbDownloadCallback onCompletedCallback = new PhishingDbDownloadCallback(info);
        RestRequests.fetch("v1/database/domains-phishing/data/domains-phishing.v" + info.getCurrentVersion() + ".ref", onCompletedCallback);
    }
}
