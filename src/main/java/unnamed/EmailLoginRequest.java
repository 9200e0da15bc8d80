package unnamed;

public class EmailLoginRequest {

    /**
     * Always sent as false; nothing sets it.
     */
    @JsonField(name = "provision")
    private boolean provision = false;

    @JsonField(name = "email")
    private String email;

    @JsonField(name = "password")
    private String password;

    public EmailLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
