/*
 * Installation payload that also carries the FCM token, which is read from FirebaseInstanceId when
 * the object is built and sent as header_fcm.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInstallationPayload extends InstallationPayload {

    @SerializedName("header_fcm") private String fcmToken;

    public FirebaseInstallationPayload(String token, String machineId, String time, String uuid) {
        super(token, machineId, time, uuid);

        this.fcmToken = FirebaseInstanceId.getInstance().getToken();
    }

}
