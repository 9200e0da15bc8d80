/*
 * Gson request body for account sign-up with first name, last name, email and password.
 * force_activate is sent as false, because the field is never changed after initialization.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class SignUpRequest {

    @SerializedName("force_activate")
    private boolean forceActivate = false;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public SignUpRequest(String firstName,
                         String lastName,
                         String email,
                         String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }
}
