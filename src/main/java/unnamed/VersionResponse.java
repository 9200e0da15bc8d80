package unnamed;

/**
 * CallBlockerVersionResponse
 */
public class VersionResponse {

    /**
     * Wraps the manifest; toString nests the manifest's own string for logging.
     */
    @cfo(a = "status")
    String status;
    @cfo(a = "manifest")
    UpdateManifest manifest;

    @Override
    public String toString() {
        return "CallBlockerVersionResponse{" + "status='" + status + '\'' + ", manifest=" + manifest + '}';
    }
}
