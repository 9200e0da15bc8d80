package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * CallBlockerPackage
 * <p>
 * <p>
 * Simple pojo similar to a DTO
 */
class ReceivedPackage {

    @SerializedName("name")
    String name;
    /**
     * availablePackages holds the downloadable variants offered under this package name.
     */
    @SerializedName("available_packages")
    List<AvailablePackage> availablePackages;

    @Override
    public String toString() {
        return "ReceivedPackage{" + "name='" + name + '\'' + ", availablePackages=" + availablePackages + '}';
    }
}
