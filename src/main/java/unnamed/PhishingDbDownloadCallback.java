/*
 * Handles the download of a phishing database package described by a DbManifest. The body is read
 * on a background thread and checked against the manifest's MD5 and size before it is imported.
 * The stored database version and update time move forward only after a successful import. An
 * unsuccessful response, a failed check, a read error or an import error each ask
 * PhishingUpdateChecker to schedule a delayed retry. A static flag shared by all instances lets
 * only one response be processed at a time.
 */
package unnamed;

import com.crashlytics.android.Crashlytics;
import com.malwarebytes.antiscam.common.database.phishing.update.PhishingDbImporter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PhishingDbDownloadCallback implements Callback<ResponseBody> {

    private DbManifest info;

    PhishingDbDownloadCallback(DbManifest info) {
        this.info = info;
    }

    /**
     * compareAndSet from false to true succeeds for only one caller; a response that arrives while
     * another is being processed is dropped without reading its body.
     */
    private static final AtomicBoolean requestInFlight = new AtomicBoolean(false);

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        if (!requestInFlight.compareAndSet(false, true)) {
            return;
        }

        // Retrofit on Android delivers callbacks on the main thread, so reading and importing the
        // body runs on a new thread.
        new Thread(() -> handleResponse(response)).start();
    }

    private void handleResponse(Response response) {
        processResponse(response);

        // The flag is cleared only after processing ends, and the next response can then be
        // accepted.
        requestInFlight.set(false);
    }

    private void processResponse(Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            Logger.logDebug(this, "onResponse", "Response Successful");

            try {
                byte[] bytes = response.body().bytes();

                boolean isPackageValid = verifyPackage(bytes);

                Logger.logDebug(this, "onResponse", "verifyPackage = " + isPackageValid);

                if (!isPackageValid) {
                    PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();

                    return;
                }

                new PhishingDbImporter().importDatabase(bytes, info.getCurrentVersion());

                // Version and update time are written only after importDatabase returns without
                // throwing.
                AppPrefs.Versioning.SmsDatabaseVersion.INSTANCE.setDatabaseVersion(info.getCurrentVersion());
                AppPrefs.Versioning.SmsDatabaseVersion.INSTANCE.recordUpdateTime();
            }
            catch (IOException e) {
                Logger.logError(this, "handleOnResponse", e);
                PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
            }
            catch (Exception e) {
                Logger.logError(this, "handleOnResponse", e);
                // Unexpected exceptions, unlike read errors, are also reported to Crashlytics.
                Crashlytics.logException(e);
                PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
            }
        }
        else {
            Logger.logDebug(this, "onResponse", "server contact failed");
            PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
        }
    }

    private boolean verifyPackage(byte[] data) {
        if (data == null) {
            return false;
        }

        // The MD5 hex digest of the body must equal the manifest value exactly (case-sensitive
        // String.equals), and the byte count must equal the manifest size.
        boolean isMd5Valid = Md5Utils.md5Hex(data).equals(info.getPackageContainer().getMd5());
        boolean isBytesLengthValid = data.length == info.getPackageContainer().getSize().intValue();

        return isMd5Valid && isBytesLengthValid;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        Logger.logDebug(this, "onFailure", throwable.getMessage());
        PhishingUpdateChecker.getInstance().scheduleDelayedUpdate();
    }
}
