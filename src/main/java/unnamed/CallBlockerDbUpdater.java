/*
 * Checks the update server for a newer call-blocker package and applies it. When offline,
 * checkForUpdates schedules a five-minute retry. Otherwise it runs one reactive chain: fetch the
 * manifest on the given scheduler, keep it only if needsUpdate agrees, download the package to a
 * file, verify it, parse it into entries and apply them. Results are delivered on the Android main
 * thread. An error anywhere logs, clears the update state and schedules the retry, while normal
 * completion only clears the state. One subscription field lets scheduleDelayedUpdate skip
 * scheduling while a retry timer is pending.
 */
package unnamed;

import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;
import com.malwarebytes.common.CommonApp;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * CallBlockerDbUpdater
 * <p>
 * <p>
 * -> CallBlockerDbUpdater -> CallBlockerApiClient -> CallBlockerApi -> Server -> CallBlockerApi <- CallBlockerApiClient <- CallBlockerDbUpdater
 */
public class CallBlockerDbUpdater extends CallBlockerUpdater {

    /**
     * Supplies the Retrofit service for both the manifest request and the package download.
     */
    private final CallBlockerApiClient apiClient;

    /**
     * Only the manifest request is subscribed on this scheduler. Later steps run on whatever
     * thread delivers each item, until observeOn moves results to the main thread.
     */
    private final Scheduler scheduler;

    /**
     * Holds the pending retry timer, or null. scheduleDelayedUpdate sets it; clearUpdateState
     * cancels and clears it.
     */
    private Subscription updateSubscription;

    private CallBlockerDbUpdater() {
        // main constructor
        this(new CallBlockerApiClient(), Schedulers.io());
    }

    /**
     * Lets a caller supply the client and the scheduler for the manifest request; the private
     * constructor uses a new client and Schedulers.io().
     */
    CallBlockerDbUpdater(CallBlockerApiClient apiClient, Scheduler scheduler) {
        this.apiClient = apiClient;
        this.scheduler = scheduler;
    }

    //---------------------------------------------------------
    // Public static getter
    //---------------------------------------------------------

    public static CallBlockerDbUpdater getInstance() {
        // InstanceHolder builds the instance during its class initialization, which the JVM runs
        // only once, even under concurrent first calls.
        return InstanceHolder.instance;
    }

    //------------------------------------------------------------
    // Main entry point
    //------------------------------------------------------------

    @Override
    public void checkForUpdates() {
        if (!NetworkUtils.isOnline()) {
            // If the initial blocked-list load never succeeded, stored entries are cleared through
            // CallBlockerFacade before waiting for the retry.
            if (!AppPrefs.isFlagSet("call_blocker_db_loaded"))
                CallBlockerFacade.clearDbEntries();

            scheduleDelayedUpdate();
            return;
        }

        Logger.logDebug(this, "checkUpdateIsNeeded");
        fetchManifest();
    }

    /**
     * Synchronized so concurrent callers see the same subscription field. Returns early while a
     * subscription is held and isUnsubscribed() reports false, so repeated failures do not pile up extra
     * retries.
     */
    private synchronized void scheduleDelayedUpdate() {
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            return;
        }

        // retry after 5 minutes
        updateSubscription = Observable.timer(300000L, TimeUnit.MILLISECONDS).subscribe(this::onDelayedUpdate, CallBlockerDbUpdater::logError);
    }

    private void onDelayedUpdate(Long delayedUpdate) {
        Logger.logDebug(CallBlockerDbUpdater.class, "invokeUpdateWithDelay", "delayedUpdate. Thread sleep for 5 minutes");
        // Re-enters the full check, so a retry takes the offline or online path again.
        checkForUpdates();
    }

    //---------------------------------------------------------
    // Logging
    //---------------------------------------------------------

    private static void logError(Throwable t) {
        Logger.logError(CallBlockerDbUpdater.class, t);
    }

    //---------------------------------------------------------
    // Base check method
    //---------------------------------------------------------

    private void fetchManifest() {
        // If the filter drops a manifest that is not newer, the chain completes without onNext and
        // onUpdateComplete only clears state.
        apiClient.getService().fetchUpdateManifest(buildRequest()).subscribeOn(scheduler).filter(this::isManifestNewer).flatMap(this::loadManifestData)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onManifestLoaded, this::handleUpdateFailure, this::onUpdateComplete);
    }

    private Boolean isManifestNewer(VersionResponse manifest) {
        return needsUpdate(manifest);
    }

    private Observable<VersionResponse> loadManifestData(VersionResponse manifest) {
        return getServerVersion(manifest);
    }

    private void handleUpdateFailure(Throwable e) {
        handleUpdateError(e);
    }

    /**
     * Runs on the main thread for each applied manifest; the manifest is not used, and only
     * onPrepare is called.
     */
    private void onManifestLoaded(VersionResponse manifest) {
        onPrepare();
    }

    /**
     * Runs only when the chain ends without an error.
     */
    private void onUpdateComplete() {
        clearUpdateState();
    }

    //---------------------------------------------------------
    // Error handling
    //---------------------------------------------------------

    private void handleUpdateError(Throwable e) {
        Logger.logError(CallBlockerDbUpdater.class, e);

        // For HTTP errors, the server's error body is read for the log and then closed; an
        // IOException while reading is logged and handling continues.
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            try {
                ResponseBody errorBody = httpException.response().errorBody();
                Logger.logError(CallBlockerDbUpdater.class, "errBody: " + (errorBody != null ? errorBody.string() : null));
                if (errorBody != null) {
                    errorBody.close();
                }
            } catch (IOException ex) {
                Logger.logError(CallBlockerDbUpdater.class, ex);
            }
        }

        // State is cleared first, so the subscription field is null and scheduleDelayedUpdate can
        // set a new timer.
        clearUpdateState();
        scheduleDelayedUpdate();
    }

    //---------------------------------------------------------
    // Save updates to DB
    //---------------------------------------------------------

    private Observable<VersionResponse> getServerVersion(VersionResponse manifest) {
        Logger.logDebug(CallBlockerDbUpdater.class, "Loading data for manifest:", manifest.toString());
        // Each step acts on the previous step's item. The response body is written to a file, the
        // file is checked and then parsed into entries, and applyDbUpdate's result becomes the
        // chain's item.
        return apiClient.getService().downloadPackageFile(getDownloadUrl(manifest))
                .flatMap(this::downloadFileAsync)
                .doOnNext(file -> checkDownloadedFile(manifest, file)).flatMap(this::loadEntriesAsync)
                .map(blockerEntryList -> applyEntries(manifest, blockerEntryList));
    }

    private void checkDownloadedFile(VersionResponse manifest, File file) {
        verifyDownloadedFile(manifest, file);
    }

    private VersionResponse applyEntries(VersionResponse manifest, List blockerEntryList) {
        return applyDbUpdate(manifest, blockerEntryList);
    }

    private void verifyDownloadedFile(VersionResponse manifest, File file) {
        AvailablePackage package_ = findNumbersPackage(manifest);
        // With no matching package the update fails, so nothing is applied, and
        // handleUpdateError schedules a retry that completion cannot drop.
        if (package_ == null) {
            Logger.logError(CallBlockerDbUpdater.class, "available_package should not be null");
            throw new IllegalStateException("available_package should not be null");
        }
        boolean md5Checks = isFileValid(file, package_);
        // On mismatch, expected and received hash and size are logged side by side, and the
        // update fails the same way before parsing.
        if (!md5Checks) {
            String expectedMd5Hash = package_.md5;
            long expectedLength = package_.fileHash.fileSize;

            // These values are computed only for the log line; the pass or fail decision was
            // already made by isFileValid.
            String receivedMd5Hash = Md5Utils.md5OfFile(file);
            long receivedLength = file.length();

            Logger.logError(CallBlockerDbUpdater.class, "expected md5 hash: " + expectedMd5Hash + ", expected length: " + expectedLength + "received md5 hash: " + receivedMd5Hash + ", received length: " + receivedLength);

            throw new IllegalStateException("downloaded file does not match its package");
        }
    }

    //---------------------------------------------------------
    // House keeping
    //---------------------------------------------------------

    void clearUpdateState() {
        // Deletes the call_blocker_update_data file in the app files directory if it exists, then
        // cancels any pending retry timer.
        File db = new File(CommonApp.getAppContext().getFilesDir(), "call_blocker_update_data");
        if (db.exists()) {
            db.delete();
        }

        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
        }

        updateSubscription = null;
    }

    //---------------------------------------------------------
    // Parse downloaded file into entries
    //---------------------------------------------------------

    private List parseEntries(File db) throws Exception {
        return parseDbFile(db);
    }

    //---------------------------------------------------------
    // saved file -> entries
    //---------------------------------------------------------

    Observable<List<CallBlockerDbEntry>> loadEntriesAsync(File db) {
        // fromCallable defers parsing until flatMap subscribes and turns a thrown exception into
        // onError, which reaches handleUpdateFailure.
        return Observable.fromCallable(() -> parseEntries(db));

    }

    //---------------------------------------------------------
    // server response -> file
    //---------------------------------------------------------

    private File saveResponseToFile(ResponseBody body) throws Exception {
        return downloadToFile(body);
    }

    Observable<File> downloadFileAsync(ResponseBody body) {
        // Defers writing the body to disk in the same way, so a failure to save becomes an error
        // in the chain instead of a thrown exception.
        return Observable.fromCallable(() -> saveResponseToFile(body));
    }

    //---------------------------------------------------------
    // Instance holder
    //---------------------------------------------------------

    static class InstanceHolder {
        /**
         * Built eagerly when InstanceHolder is first touched, which also constructs the API
         * client.
         */
        static CallBlockerDbUpdater instance = new CallBlockerDbUpdater();
    }
}
