package unnamed;

import com.malwarebytes.antiscam.common.database.phishing.update.RetrofitServiceCreator;

public class RestRequests {
    /**
     * The result arrives in the callback, not as a return value.
     */
    public static void fetch(String fileUrl, cwx<cqu> callback) {
        AppLogger.logDebug("REST", "GET", "Url: " + fileUrl);
        cwv<cqu> call = RetrofitServiceCreator.getService().downloadFile(fileUrl);
        call.a(callback);
    }
}
