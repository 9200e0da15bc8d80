/*
 * Body of the manifest POST, serialized by Gson under the snake_case names in the annotations. It
 * carries the product, build, semver, OS version, an installation token and the installed
 * packages. fetchManifest sends the object returned by buildRequest().
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * CallBlockerVersionRequest
 * <p>
 * <p>
 * Simple DTO POJO
 */

public class VersionRequest {

    @SerializedName("product")
    String product;
    @SerializedName("build")
    String build;
    @SerializedName("semver")
    String semver;
    @SerializedName("os_version")
    String osVersion;
    @SerializedName("installation_token")
    String installationToken;
    @SerializedName("installed_packages")
    List<PackageInfo> installedPackages;

    @Override
    public String toString() {
        return "CallBlockerVersionRequest{" + "product='" + product + '\'' + ", build='" + build + '\'' + ", semver='" + semver + '\'' + ", osVersion='" + osVersion + '\'' + ", installationToken='" + installationToken + '\'' + ", installedPackages=" + installedPackages + '}';
    }
}
