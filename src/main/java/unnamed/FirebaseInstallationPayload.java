package unnamed;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Installation payload that adds header_fcm, read once at construction from FirebaseInstanceId.
 */
public class FirebaseInstallationPayload extends InstallationPayload {

    @cfo(a = "header_fcm") private String fcmToken;

    public FirebaseInstallationPayload(String token, String machineId, String time, String uuid) {
        super(token, machineId, time, uuid);

        this.fcmToken = FirebaseInstanceId.a().d();
    }

}
