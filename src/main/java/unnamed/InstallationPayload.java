/*
 * Holds four installation strings: token, machine id, time and uuid. Gson serializes them under
 * snake_case keys. The constructor is package-private, so only classes in this package can
 * subclass it. SimpleInstallationPayload is the plain concrete form, and
 * FirebaseInstallationPayload adds a token field.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public abstract class InstallationPayload {

    @SerializedName("installation_token") private String installationToken;

    @SerializedName("machine_id") private String machineId;

    @SerializedName("time") private String time;

    @SerializedName("uuid") private String uuid;

    InstallationPayload(String token, String machineId, String time, String uuid) {
        this.installationToken = token;
        this.machineId = machineId;
        this.time = time;
        this.uuid = uuid;
    }

    public static class SimpleInstallationPayload extends InstallationPayload {

        public SimpleInstallationPayload(String token, String machineId, String time, String uuid) {
            super(token, machineId, time, uuid);
        }
    }

}
