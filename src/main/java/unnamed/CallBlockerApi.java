/*
 * Declares the two update-server calls, each returned as an RxJava Observable that Retrofit turns
 * into an HTTP request.
 */
package unnamed;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * CallBlockerApi
 * <p>
 * <p>
 * All endpoints should be RxJava compatible
 */
public interface CallBlockerApi {

    @POST("api/v1/updates/manifest")
    Observable<VersionResponse> fetchUpdateManifest(@Body VersionRequest versionRequestObject);
    @GET
    Observable<ResponseBody> downloadPackageFile(@Url String url);
}
