/*
 * Gson mapping of one installed package, with its name, semver and channel, sent in the
 * installed_packages list of VersionRequest.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * CallBlockerPackageInfo
 * <p>
 * <p>
 * Simple DTO POJO
 */

class PackageInfo {

    @SerializedName("name")
    String name;
    @SerializedName("semver")
    String semver;
    @SerializedName("channel")
    String channel;

    @Override
    public String toString() {
        return "Package{" + "name='" + name + '\'' + ", semver='" + semver + '\'' + ", channel='" + channel + '\'' + '}';
    }
}
