package unnamed;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the result of the manifest download. On success the manifest is parsed and validated; on
 * any failure a delayed update is scheduled instead. dbVersion is only used for logging.
 */
class DbUpdateCallback implements Callback<ResponseBody> {
	private String dbVersion;

	DbUpdateCallback(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	@Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		// Parsing and validation run on a new thread, so this callback returns without waiting for
		// them.
		new Thread(() -> processResponseAsync(response)).start();
	}

	private void processResponseAsync(Response response) {
		processResponse(response);
	}

	private void processResponse(Response<ResponseBody> response) {
		if (response.isSuccessful()) {
            AppLogger.logDebug(this, "onResponse", "response is Successful");
            try {
				String yamlString   = response.body().string();

                DbManifest manifest = DbYamlParser.parseDbYaml(yamlString);
				PhishingUpdateChecker.getInstance().validateAndUpdate(manifest);

                AppLogger.logDebug(this, "onResponse", "db yaml download success: " + yamlString);
                AppLogger.logDebug(this, "onResponse", "db version: " + dbVersion);
            }
            catch (IOException e) {
                AppLogger.logError(this,"handleOnResponse" ,e);
            }
            catch (Exception e) {
                // Only non-IO exceptions are also reported to Crashlytics. This includes a
                // ClassCastException thrown while parsing the manifest.
                AppLogger.logError(this,"handleOnResponse" ,e);
                Crashlytics.logException(e);
            }

        }
        else {
            AppLogger.logDebug(this, "onResponse", "server contact failed");
			PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
        }
	}

	@Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        AppLogger.logDebug(this, "onFailure", t.getMessage());
		PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
    }
}
