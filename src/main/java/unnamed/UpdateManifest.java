package unnamed;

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
    @cfo(a = "product")
    String product;
    @cfo(a = "build")
    String build;
    @cfo(a = "semver")
    String semver;
    @cfo(a = "packages")
    List<ReceivedPackage> packages;

    @Override
    public String toString() {
        return "CallBlockerUpdateManifest{" + "product='" + product + '\'' + ", build='" + build + '\'' + ", semver='" + semver + '\'' + ", packages=" + packages + '}';
    }

}
