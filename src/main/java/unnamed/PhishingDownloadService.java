package unnamed;

public interface PhishingDownloadService {
    /**
     * GET of the file at the given path, returned as an HttpResponse.
     */
    @GetRequest
    Call<HttpResponse> getFile(@PathParam String url);
}
