/*
 * Reads the server's phishing database version and compares it with the stored local version. When
 * the server version is newer, it starts the manifest fetch through PhishingUpdateChecker;
 * otherwise it records that the local copy is current. The optional listener is told which of the
 * two outcomes occurred. Network failures and read errors schedule a delayed retry instead. Each
 * response is processed on its own new thread.
 */
package unnamed;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VersionCheckCallback implements Callback<ResponseBody> {

    private UpdateCheckListener callback;

    VersionCheckCallback(UpdateCheckListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // There is no in-flight flag here, unlike in the download callback, so two responses are
        // processed on two concurrent threads.
        new Thread(() -> handleVersionResponse(response)).start();
    }

    private void handleVersionResponse(Response response) {
        processVersionResponse(response);
    }

    private void processVersionResponse(Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            try {
                String rawData = response.body().string();
                Logger.logDebug(this, "Response Successful: " + rawData);

                // the version may be prefixed with "v"
                if (rawData.startsWith("v")) {
                    // The prefix check runs before trimming, so a v is removed only when it is the
                    // very first character; for example, v12 followed by a newline becomes 12.
                    rawData = rawData.substring(1);
                }

                rawData = rawData.trim();

                String currentVersion = AppPrefs.Versioning.SmsDatabaseVersion.INSTANCE.getDatabaseVersion(); //local version
                String latestVersion = rawData; //server version

                Logger.logDebug(this, "Current version: " + currentVersion + ", Latest version: " + latestVersion);

                // The server version is passed first and the local version second.
                boolean needUpdate = AppPrefs.Versioning.INSTANCE.isUpdateAvailable(latestVersion, currentVersion);

                Logger.logDebug(this, "needUpdate: " + needUpdate);

                if (needUpdate) {
                    if (null != callback) {
                        // The listener hears onUpdateNeeded before the manifest fetch starts, not
                        // after the update completes.
                        callback.onUpdateNeeded();
                    }
                    PhishingUpdateChecker.getInstance().checkFileConsistency(latestVersion);
                }
                else {
                    // Records the time of a check that found the local version current, as a
                    // completed download also does.
                    AppPrefs.Versioning.SmsDatabaseVersion.INSTANCE.recordUpdateTime();

                    if (null != callback) {
                        callback.onUpdateNotNeeded();
                    }
                }
            }
            catch (IOException e) {
                // Read errors schedule a retry, as a failed contact does; the listener is not told.
                Logger.logError(this, "handleOnResponse", e);
                PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
            }
            catch (Exception e) {
                Logger.logError(this, "handleOnResponse", e);
                Crashlytics.logException(e);
                PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
            }
        }
        else {
            Logger.logDebug(this, "server contact failed");
            PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        Logger.logDebug(this, "onFailure", throwable.getMessage());
        PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
    }
}
