/*
 * Gson mapping of the manifest reply: a status string plus the parsed UpdateManifest, which the
 * updater passes along the update chain.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * CallBlockerVersionResponse
 */
public class VersionResponse {

    @SerializedName("status")
    String status;
    @SerializedName("manifest")
    UpdateManifest manifest;

    @Override
    public String toString() {
        return "CallBlockerVersionResponse{" + "status='" + status + '\'' + ", manifest=" + manifest + '}';
    }
}
