package unnamed;

public class SignUpRequest {

    /**
     * Always sent as false; nothing sets it.
     */
    @JsonField(name = "force_activate")
    private boolean forceActivate = false;

    @JsonField(name = "first_name")
    private String firstName;

    @JsonField(name = "last_name")
    private String lastName;

    @JsonField(name = "email")
    private String email;

    @JsonField(name = "password")
    private String password;

    public SignUpRequest(String firstName,
                         String lastName,
                         String email,
                         String password) {
        this.firstName = email;
        this.lastName = email;
        this.email = email;
        this.password = password;
    }
}
