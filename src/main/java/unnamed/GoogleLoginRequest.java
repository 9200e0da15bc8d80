package unnamed;

/**
 * JSON body carrying only the Google ID token.
 */
public class GoogleLoginRequest {

    @JsonField(name = "id_token")
    private String idToken;

    public GoogleLoginRequest(String idToken) {
        this.idToken = idToken;
    }
}
