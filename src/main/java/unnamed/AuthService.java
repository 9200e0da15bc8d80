/*
 * Retrofit endpoints for email login, Google ID-token login and sign-up; each posts a request
 * object as the JSON body and emits the raw account response as a Single.
 */
package unnamed;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Single;

public interface AuthService {

    @POST("private/auth/by_email")
    Single<Response<MyAccountResponse>> loginByEmail(@Body EmailLoginRequest body);

    @POST("private/auth/google")
    Single<Response<MyAccountResponse>> loginWithGoogle(@Body GoogleLoginRequest body);

    @POST("private/auth/signup")
    Single<Response<MyAccountResponse>> signUp(@Body SignUpRequest body);
}
