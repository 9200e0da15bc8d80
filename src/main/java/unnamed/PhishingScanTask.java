package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.malwarebytes.antiscam.AntiScamApp;
import com.malwarebytes.antiscam.alert.PhishingAlertActivity;
import com.malwarebytes.antiscam.common.database.cache.LazyPhishCache;
import com.malwarebytes.antiscam.common.model.PhishingEntry;
import com.malwarebytes.antiscam.common.model.PhishingHistoryEntry;
import com.malwarebytes.antiscam.common.model.PhishingHit;
import com.malwarebytes.antiscam.common.model.PhishingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;

/**
 * Asynchronous task that scans SMS content for phishing links
 */
public class PhishingScanTask extends AsyncTask<Void, Void, PhishingHistoryEntry>
{
    static {
        Logger.setEnabled("PhishingLinkScan", true);
    }

    private SmsMessageSource message;
    private ScanCallback callback;
    private ProgressListener progressListener; // optional
    /**
     * When true, a scan with no hits returns an entry with an empty hit list instead of null.
     * start() always passes false.
     */
    private boolean returnEmptyResult;

    /**
     * Written on the background thread in runScan and read on the main thread in deliverResult.
     * AsyncTask orders doInBackground before onPostExecute.
     */
    private long scanStartMillis;

    public interface ScanCallback
    {
        void onScanFinished(boolean suspicious, PhishingHistoryEntry entry);
    }

    /**
    * Tracks the number of links that have been scanned in the current message
    */
   public interface ProgressListener
   {
       /**
        * Called once for each link that is scanned. Note: if the same link appears multiple times,
        * then this is also called for each instance.
        *
        * @param linksScanned Number of links (including duplicates) scanned so far
        */
       void onLinkScanned(int linksScanned);
   }

    @Override
    protected PhishingHistoryEntry doInBackground(Void... param)
    {
        return runScan(param);
    }

    @Override
    protected void onPostExecute(PhishingHistoryEntry entry)
    {
        deliverResult(entry);
    }

    private PhishingScanTask(SmsMessageSource message, ScanCallback callback, ProgressListener progressListener, boolean returnEmptyResult)
    {
        this.message = message;
        this.callback = callback;
        this.progressListener = progressListener;
        this.returnEmptyResult = returnEmptyResult;
    }

    /**
     * Perform asynchronous scan and deliver result to given callback
     *
     * @param textMessage message to scan
     * @param callback receives the result
     */
    public static void start(SmsMessageSource textMessage, ScanCallback callback)
    {
        try
        {
            // The constructor is private, so this is the only way in. It never attaches a progress
            // listener.
            PhishingScanTask task = new PhishingScanTask(textMessage, callback, null, false);
            // Use the thread pool executor rather than the serial executor (default for
            // execute()) so that multiple messages can be scanned at once.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e)
        {
            // If the executor rejects the task, no scan runs and the callback is never called.
            Logger.logError(PhishingScanTask.class, e);
        }
    }

    /**
     * Generate a {@link PhishingHistoryEntry} result based on the message in this task.
     * Blocks the calling thread.
     */
    protected PhishingHistoryEntry runScan(Void... param)
    {
        PhishingHistoryEntry entry = null;

        Logger.logDebug("PhishingLinkScan", "Beginning an SMS scan on a message from " + message.getPartCount() + " parts.");
        scanStartMillis = Logger.now();
        // Cancellation is checked only once, before the scan starts. A task cancelled later still
        // runs the whole scan, but AsyncTask then skips onPostExecute.
        if ( isCancelled() )
        {
            Logger.logVerbose(this, "PhishingLinksScannerTask ended early because it was cancelled.");
        } else
        {
            String text = message.getNormalizedBody();
            // Blocks until the cache is ready. If the cache is empty, entries are read from the
            // database instead, and scanTextForLinks then logs a warning because that list is not
            // a LazyPhishCache.
            List<PhishingEntry> phishingDB = LazyPhishCache.getAndWaitForReady();

            if ( phishingDB.size() == 0 )
            {
                Logger.logVerbose(this, "Phishing cache is empty! Entries loaded from database");
                phishingDB = CallBlockerFacade.getPhishingEntries();
            }
            Logger.logVerbose(this, "Passing text with length " + (text == null ? "null" : text.length()) + " and db with length " + phishingDB.size() + " to scanTextForPhishingLinks");

            // Hits are collected in a set, so the same link matching the same entry counts once.
            Set<PhishingHit> hits = scanTextForLinks(text, phishingDB, progressListener);
            if ( hits.isEmpty() )
            {
                Logger.logVerbose(this, "Scan did not find malicious links");
                entry = null;
            } else
            {
                Logger.logVerbose(this, "Scan found malicious links");
                entry = new PhishingHistoryEntry(message.getSender(), new ArrayList<>(hits));
            }
        }

        // This also applies when the scan was skipped by cancellation.
        if ( returnEmptyResult && entry == null )
        {
            entry = new PhishingHistoryEntry(message.getSender(), new ArrayList<>());
        }

        return entry;
    }

    /**
     * Deliver the result of this task to its callback.
     *
     * @param entry The result of this task
     */
    protected void deliverResult(PhishingHistoryEntry entry)
    {
        // Show the alert screen, add a history item
        boolean suspicious = false;
        if ( entry != null )
        {
            Logger.logDebug("PhishingLinkScan", "Received results. Starting the PhishingAlertActivity");
            // Hits that are null or empty count as not suspicious. This can only come from an
            // entry built with returnEmptyResult.
            suspicious = entry.getHits() != null && !entry.getHits().isEmpty();

            if ( suspicious )
            {
                // Add an SMS item to the history and show the alert screen for it.
                long id = CallBlockerFacade.addHistoryEntry(entry);
                LocalBroadcastManager.getInstance(AntiScamApp.getInstance()).sendBroadcast(new Intent("reload_history_items"));
                PhishingAlertActivity.startWithId(AntiScamApp.getInstance(), id);
            } else
            {
                // Show the alert screen without a history item
                PhishingAlertActivity.startWithEntry(AntiScamApp.getInstance(), entry);
            }
        }

        // The measurement spans everything from the start of runScan to delivery on the main
        // thread, including the wait for the cache.
        Logger.logDebug("PhishingLinkScan", "onPostExecute", "Scanning single sms took " + (Logger.now() - scanStartMillis) + "ms");

        // Deliver the result to the callback
        if ( callback != null ) callback.onScanFinished(suspicious, entry);
    }

    /**
     * Scan the text for links that match a malicious entry in the database.
     *
     * @param text text to be scanned - should not be null or empty
     * @param db list of known malicious phishing links - should not be empty
     * @param progressListener optional callback for monitoring this method's progress
     * @return the set of malicious links found, empty if there are none
     */
    public static Set<PhishingHit> scanTextForLinks(String text, List<PhishingEntry> db, ProgressListener progressListener)
    {
        // The list is sorted with ENTRY_ORDER below so that rules are applied in a fixed order.
        if ( !(db instanceof LazyPhishCache) )
        {
            // A null db also fails this instanceof check, so it logs this warning before being
            // rejected below.
            Logger.logWarn(PhishingScanTask.class, "the database being used for scanning phishing links is not" +
                    " the LazyPhishCache. This is a definite mistake outside of tests.");
        }
        Set<PhishingHit> results = new HashSet<>();


        // A null or empty db, or empty text, returns an empty set, never null.
        if ( db != null && db.size() > 0 )
        {
            if ( StringUtils.isNotEmpty(text) )
            {
                // Sorts a copy, so the caller's shared list keeps its order for scans running at
                // the same time.
                db = new ArrayList<>(db);
                Collections.sort(db, ENTRY_ORDER);

                Logger.logInfo("PhishingLinkScan", "Scan started for text with length " + text.length() + " against " + db.size() + " database entries");

                int linkCount = 0;
                int duplicateCount = 0;
                Set<String> scannedLinks = new HashSet<>();

                Matcher matcher = PhishingPatterns.LINK_PATTERN.matcher(text);

                while ( matcher.find() )
                {
                    int start = matcher.start();
                    int end = matcher.end();

                    // Matches rejected by the filter are not counted and do not reach the progress
                    // listener.
                    if ( !PhishingPatterns.LINK_MATCH_FILTER.acceptMatch(text, start, end) )
                    {
                        continue;
                    }

                    String prospectLink = matcher.group(0);

                    // The counter includes duplicates, as the ProgressListener contract states.
                    linkCount += 1;
                    if ( progressListener != null ) progressListener.onLinkScanned(linkCount);

                    Logger.logVerbose("PhishingLinkScan", "Scanning matcher link: " + prospectLink);

                    // Remove trailing '/'
                    if ( prospectLink.endsWith("/") )
                    {
                        // Only one trailing slash is removed, so "a.com/" and "a.com" are treated
                        // as one link, but "a.com//" becomes "a.com/".
                        prospectLink = prospectLink.substring(0, prospectLink.length() - 1);
                    }

                    // De-duplication happens after slash removal. A duplicate still counts toward
                    // linkCount but is not matched again.
                    if ( !scannedLinks.add(prospectLink) )
                    {
                        Logger.logVerbose("PhishingLinkScan", "Skipped a duplicate instance of " + prospectLink);

                        duplicateCount += 1;
                        continue;
                    }

                    // The first matching entry wins. Because of the sort, domain rules take
                    // precedence over TLD rules, and TLD rules over wildcard rules.
                    PhishingEntry match = findMatchingEntry(prospectLink, db);

                    if ( match != null )
                    {
                        results.add(new PhishingHit(prospectLink, match));
                    }

                }

                Logger.logWarn("PhishingLinkScan", "Scan completed. " + results.size() + " unique malicious links detected amongst " + linkCount + " total links with " + duplicateCount + " duplicates");

            } else
            {
                Logger.logWarn("PhishingLinkScan", "Skipped text scan - null or empty text");
            }
        } else
        {
            Logger.logWarn("PhishingLinkScan", "Skipped text scan - invalid phishing db");
        }

        return results;
    }

    /**
     * Return the first matching entry in the given list. Otherwise, return null.
     *
     * @param link The link to test against - should not contain any trailing-slashes
     * @param db The phishing entries to test - should be sorted
     *
     * @return The match, if there is any, otherwise null.
     */
    private static PhishingEntry findMatchingEntry(String link, List<PhishingEntry> db)
    {
        for ( PhishingEntry e : db )
        {
            String url = e.getUrl();

            // A cheap substring test runs first and the regex confirms it. If the regex fails,
            // later entries are still tried.
            if ( PhishingType.DEFAULT.equals(e.getType()) || PhishingType.D.equals(e.getType()) )
            {
                if ( link.contains(url) )
                {
                    Logger.logDebug("PhishingLinkScan", "input: '" + link + "' matches rule: '" + e + "' Now double checking with matcher");
                    Matcher matcher = PhishingPatterns.domainMatcher(e.getUrl(), link);
                    // Return the match if found, otherwise continue
                    if ( matcher.find() )
                    {
                        Logger.logDebug("PhishingLinkScan", link + " confirmed for " + e + " by regex matcher");
                        // Found a match!
                        return e;
                    } else
                    {
                        Logger.logDebug("PhishingLinkScan", link + " excluded for " + e + " by regex matcher");
                        continue;
                    }
                }
            } else if ( PhishingType.TLD.equals(e.getType()) )
            {
                if ( PhishingPatterns.tldMatcher(e.getUrl(), link).find() )
                {
                    Logger.logDebug("PhishingLinkScan", link + " matches tld " + e);
                    return e;
                }
            } else if ( PhishingType.WILDCARD.equals(e.getType()) )
            {
                if ( PhishingPatterns.wildcardMatcher(e.getUrl(), link).find() )
                {
                    Logger.logDebug("PhishingLinkScan", link + " matches wildcard " + e);
                    // Found a match!
                    return e;
                }
            } else
            {
                // An entry of unknown type is logged and skipped, not thrown, so the remaining
                // entries are still checked.
                Logger.logError("PhishingLinkScan", "Attempted to apply a phishing rule with an invalid type", new UnsupportedOperationException("unsupported type: " + e.getType()));
            }
        }
        return null;
    }

    /**
     * Orders phishing entries by type, null entries last:
     *
     * <ul>
     *     <li>{@link PhishingType#D} and {@link PhishingType#DEFAULT}</li>
     *     <li>{@link PhishingType#TLD}</li>
     *     <li>{@link PhishingType#WILDCARD}</li>
     * </ul>
     */
    private static final Comparator<PhishingEntry> ENTRY_ORDER = (phishingEntry, t1) ->
    {
        // Null entries sort after all others. Two nulls compare as equal.
        if ( phishingEntry == null && t1 == null )
        {
            return 0;
        } else if ( phishingEntry == null )
        {
            return 1;
        } else
        {
            if ( t1 == null ) return -1;
        }

        // The effective rank is D/DEFAULT, then TLD, then WILDCARD, and the result is the sign of
        // the rank difference.
        switch (phishingEntry.getType())
        {
            case WILDCARD:
                switch (t1.getType())
                {
                    case WILDCARD:
                        return 0;
                    case TLD:
                    case DEFAULT:
                    case D:
                        return 1;
                }
            case TLD:
                switch (t1.getType())
                {
                    case WILDCARD:
                        return -1;
                    case TLD:
                        return 0;
                    case DEFAULT:
                    case D:
                        return 1;
                }
            case D:
            case DEFAULT:
                switch (t1.getType())
                {
                    case WILDCARD:
                    case TLD:
                        return -1;
                    case D:
                    case DEFAULT:
                        return 0;
                }
        }

        return 0;
    };
}
