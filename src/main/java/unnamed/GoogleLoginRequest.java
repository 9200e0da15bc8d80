/*
 * Gson request body carrying a Google ID token under the key id_token.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class GoogleLoginRequest {

    @SerializedName("id_token")
    private String idToken;

    public GoogleLoginRequest(String idToken) {
        this.idToken = idToken;
    }
}
