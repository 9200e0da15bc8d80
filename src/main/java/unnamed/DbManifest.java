package unnamed;

/**
 * Each field mirrors one manifest entry and is null when the YAML omits it. Of the four
 * descriptors, only packageContainer has a getter.
 */
public class DbManifest {
    private String filename;
    private String patchFilename;
    private String currentVersion;
    private String previousVersion;

    private ContentDescriptor contentContainer;
    private ContentDescriptor patchContentContainer;
    private ContentDescriptor packageContainer;
    private ContentDescriptor patchPackageContainer;

    @Override
    public String toString() {
        return "YamlValidatorObject{" +
                "filename='" + filename + '\'' +
                ", patchFilename='" + patchFilename + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", previousVersion='" + previousVersion + '\'' +
                ", contentContainer=" + contentContainer +
                ", patchContentContainer=" + patchContentContainer +
                ", packageContainer=" + packageContainer +
                ", patchPackageContainer=" + patchPackageContainer +
                '}';
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        // Strips one leading "v": for example, "v1.2.3" becomes "1.2.3", and "1.2.3" is kept as
        // is. Unlike setPreviousVersion, this setter does not accept null.
        this.currentVersion = currentVersion.startsWith("v") ? currentVersion.substring(1) : currentVersion;
    }

    public void setContentContainer(ContentDescriptor contentContainer) {
        this.contentContainer = contentContainer;
    }

    public ContentDescriptor getPackageContainer() {
        return packageContainer;
    }

    public void setPackageContainer(ContentDescriptor packageContainer) {
        this.packageContainer = packageContainer;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setPreviousVersion(String previousVersion) {
        // Uses the same stripping as the current version, so "v0.9" becomes "0.9". A null value is
        // stored as null.
        this.previousVersion = (previousVersion != null && previousVersion.startsWith("v")) ? previousVersion.substring(1) : previousVersion;
    }

    public void setPatchFilename(String patchFilename) {
        this.patchFilename = patchFilename;
    }

    public void setPatchContentContainer(ContentDescriptor patchContentContainer) {
        this.patchContentContainer = patchContentContainer;
    }

    public void setPatchPackageContainer(ContentDescriptor patchPackageContainer) {
        this.patchPackageContainer = patchPackageContainer;
    }
}
