package unnamed;

import java.util.List;

/**
 * CallBlockerVersionRequest
 * <p>
 * <p>
 * Simple DTO POJO
 */

public class VersionRequest {

    /**
     * toString includes installationToken, so logging this object writes the token into the log.
     */
    @cfo(a = "product")
    String product;
    @cfo(a = "build")
    String build;
    @cfo(a = "semver")
    String semver;
    @cfo(a = "os_version")
    String osVersion;
    @cfo(a = "installation_token")
    String installationToken;
    /**
     * One PackageInfo per installed package: name, version and channel.
     */
    @cfo(a = "installed_packages")
    List<PackageInfo> installedPackages;

    @Override
    public String toString() {
        return "CallBlockerVersionRequest{" + "product='" + product + '\'' + ", build='" + build + '\'' + ", semver='" + semver + '\'' + ", osVersion='" + osVersion + '\'' + ", installationToken='" + installationToken + '\'' + ", installedPackages=" + installedPackages + '}';
    }
}
