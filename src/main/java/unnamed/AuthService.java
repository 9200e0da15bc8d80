package unnamed;

/**
 * Each call posts its request object as the JSON body, and each result wraps a MyAccountResponse.
 */
public interface AuthService {

    @PostEndpoint(path = "private/auth/by_email")
    EntrySingle<cxf<MyAccountResponse>> loginByEmail(@JsonBody EmailLoginRequest body);

    @PostEndpoint(path = "private/auth/google")
    EntrySingle<cxf<MyAccountResponse>> loginWithGoogle(@JsonBody GoogleLoginRequest body);

    @PostEndpoint(path = "private/auth/signup")
    EntrySingle<cxf<MyAccountResponse>> signUp(@JsonBody SignUpRequest body);
}
