package unnamed;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface PhishingDownloadService {
    /**
     * GET of the file at the given path, returned as a ResponseBody.
     */
    @GET
    Call<ResponseBody> getFile(@Url String url);
}
