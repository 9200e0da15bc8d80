package unnamed;

import com.malwarebytes.antiscam.common.database.phishing.update.RetrofitServiceCreator;

import okhttp3.ResponseBody;
import retrofit2.Callback;

public class RestRequests {
    /**
     * The result arrives in the callback, not as a return value.
     */
    public static void fetch(String fileUrl, Callback<ResponseBody> callback) {
        AppLogger.logDebug("REST", "GET", "Url: " + fileUrl);
        RetrofitServiceCreator.getService().getFile(fileUrl).enqueue(callback);
    }
}
