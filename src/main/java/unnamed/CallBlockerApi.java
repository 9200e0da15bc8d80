package unnamed;

/**
 * CallBlockerApi
 * <p>
 * <p>
 * All endpoints should be RxJava compatible
 */
public interface CallBlockerApi {

    /**
     * The body carries installed package versions; the response wraps the update manifest.
     */
    @cyg(a = "api/v1/updates/manifest")
    cyt<VersionResponse> fetchUpdateManifest(@cxs VersionRequest versionRequestObject);
    @cxx
    cyt<cqu> downloadPackageFile(@cyp String url);
}
