/*
 * Gson request body for email login with email and password; provision is sent as false, since
 * nothing changes it.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class EmailLoginRequest {

    @SerializedName("provision")
    private boolean provision = false;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public EmailLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
