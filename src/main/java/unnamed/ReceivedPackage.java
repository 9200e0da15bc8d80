package unnamed;

import java.util.List;

/**
 * CallBlockerPackage
 * <p>
 * <p>
 * Simple pojo similar to a DTO
 */
class ReceivedPackage {

    @cfo(a = "name")
    String name;
    /**
     * availablePackages holds the downloadable variants offered under this package name.
     */
    @cfo(a = "available_packages")
    List<AvailablePackage> availablePackages;

    @Override
    public String toString() {
        return "ReceivedPackage{" + "name='" + name + '\'' + ", availablePackages=" + availablePackages + '}';
    }
}
