package unnamed;

/**
 * CallBlockerPackageInfo
 * <p>
 * <p>
 * Simple DTO POJO
 */

class PackageInfo {

    /**
     * Describes one installed package inside a VersionRequest.
     */
    @cfo(a = "name")
    String name;
    @cfo(a = "semver")
    String semver;
    @cfo(a = "channel")
    String channel;

    @Override
    public String toString() {
        return "Package{" + "name='" + name + '\'' + ", semver='" + semver + '\'' + ", channel='" + channel + '\'' + '}';
    }
}
