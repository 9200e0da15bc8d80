package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * CallBlockerUpdateManifest
 * <p>
 * <p>
 * Simple pojo similar to a DTO, here all parameters received are parsed into object fields
 */
class UpdateManifest {

    /**
     * packages lists each named package with its downloadable variants. toString prints every
     * field for debug logs.
     */
    @SerializedName("product")
    String product;
    @SerializedName("build")
    String build;
    @SerializedName("semver")
    String semver;
    @SerializedName("packages")
    List<ReceivedPackage> packages;

    @Override
    public String toString() {
        return "CallBlockerUpdateManifest{" + "product='" + product + '\'' + ", build='" + build + '\'' + ", semver='" + semver + '\'' + ", packages=" + packages + '}';
    }

}
