/*
 * Drives a database update in three network steps that subclasses implement: check the version,
 * fetch the file manifest, then validate and apply the download. Each public step first checks for
 * a network. When there is none, it schedules a single background retry that waits five minutes
 * and then restarts from the version check.
 */
package unnamed;

public abstract class UpdateChecker {

    /**
     * Non-null while a delayed retry thread is pending; scheduleDelayedUpdate uses it to start at
     * most one such thread.
     */
    private Thread updateThread;

    public abstract void doCheckUpdate(UpdateCheckListener callback);
    protected abstract void doFileUpdate(String version);
    protected abstract void doValidateAndUpdate(DbManifest info);

    /**
     * Checks for any new updates
     *
     */
    public void checkUpdate() {
        checkUpdateIfNeeded(null);
    }

    public void checkUpdateIfNeeded(UpdateCheckListener callback) {
        if (!NetworkUtils.isNetworkAvailable()) {
            scheduleDelayedUpdate();
            return;
        }
        Logger.logDebug(this, "checkUpdateIsNeeded", callback != null ? callback.toString() : "null");
        doCheckUpdate(callback);
    }

    public void checkFileConsistency(String serverVersion) {
        if (!NetworkUtils.isNetworkAvailable()) {
            scheduleDelayedUpdate();
            return;
        }
        Logger.logDebug(this, "loadFileConsistencyValidator", "version: " + serverVersion);
        doFileUpdate(serverVersion);
    }

    public void validateAndUpdate(DbManifest info) {
        if (!NetworkUtils.isNetworkAvailable()) {
            scheduleDelayedUpdate();
            return;
        }
        Logger.logDebug(this, "validateAndUpdate");
        doValidateAndUpdate(info);
    }

    public synchronized void scheduleDelayedUpdate() {
        // The method is synchronized, so when callers race one of them starts the thread and the
        // rest return here.
        if (updateThread != null) {
            return;
        }

        updateThread = new Thread(this::runDelayedUpdate);
        updateThread.start();
    }

    private void runDelayedUpdate() {
        try {
            // 300000 ms is 5 minutes.
            Thread.sleep(300000L);
            Logger.logDebug(getClass().getSimpleName(), "invokeUpdateWithDelay", "delayedUpdate. Thread sleep for 5 minutes");
            // Cleared before checkUpdate, so a retry scheduled during this check can start a new
            // thread.
            updateThread = null;
            // The retry passes no listener, so nobody is told of its result.
            checkUpdate();
        } catch (InterruptedException e) {
            Logger.logError(this, "invokeUpdateWithDelay", e);
        }
    }
}
