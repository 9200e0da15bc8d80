/*
 * Forwards calls to one of four singleton stores: the blocker database, phishing entries, call
 * history and preferences. Callers keep no state of their own, because all state lives in those
 * singletons. clearAll empties all four stores, and buildNativeKey is the only member that does
 * not forward.
 */
package unnamed;

import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;
import com.malwarebytes.antiscam.common.model.CallBlockerHistoryEntry;
import com.malwarebytes.antiscam.common.model.HistoryEntry;
import com.malwarebytes.antiscam.common.model.PhishingEntry;
import com.malwarebytes.antiscam.common.util.Native;

import java.util.List;
import java.util.Set;

/**
 * Simple API class to access the call blocker DB, history, phishing entries and prefs.
 */
public class CallBlockerFacade {

  static {
    AppLogger.setEnabled(CallBlockerFacade.class, false);
  }

  private CallBlockerFacade() {
    // prevent instantiation
  }

  public static void initAll() {
    // Every singleton is created first in a fixed order, and prepareDatabases runs only after all
    // four exist.
    CallBlockerDatabase.getInstance();
    PhishingDatabase.getInstance();
    HistoryDatabase.getInstance();
    PrefsDatabase.getInstance();
    CallBlockerDatabase.getInstance().prepareDatabases();
  }

  public static void clearAll() {
    CallBlockerDatabase.getInstance().clearAllEntries();
    PhishingDatabase.getInstance().clearPhishingEntries();
    HistoryDatabase.getInstance().clearHistory();
    PrefsDatabase.getInstance().clearPrefs();
  }

  public static List<CallBlockerDbEntry> getDbEntries() {
    // Reads the custom entries, not the blocker list that replaceDbEntries fills.
    return CallBlockerDatabase.getInstance().getCustomEntries();
  }

  public static void clearDbEntries() {
    // Does the same operation as resetDbState.
    CallBlockerDatabase.getInstance().clearBlockerEntries();
  }

  public static void removeDbEntry(CallBlockerDbEntry dbEntry) {
    CallBlockerDatabase.getInstance().deleteCustomEntry(dbEntry);
  }

  public static boolean addDbEntry(PhoneNumberInfo number) {
    return CallBlockerDatabase.getInstance().insertCustomEntry(number);
  }

  public static long getWhiteListEntryCount(String phoneNumber) {
    return CallBlockerDatabase.getInstance().getWhiteListEntryCount(phoneNumber);
  }

  /**
   * @param phoneNumber The number to search for
   * @return the matching entry
   */
  public static CallBlockerDbEntry getDbEntry(PhoneNumberInfo phoneNumber) {
    return CallBlockerDatabase.getInstance().findEntry(phoneNumber);
  }

  public static int getEntryCount() {
    // Counts the blocker list, while getReportedCount counts the custom entries.
    return CallBlockerDatabase.getInstance().getBlockerCount();
  }

  public static int getReportedCount() {
    return CallBlockerDatabase.getInstance().getCustomCount();
  }

  public static int getHistoryCount() {
    return HistoryDatabase.getInstance().getHistoryCount();
  }

  public static int getWhitelistedCount() {
    return CallBlockerDatabase.getInstance().getWhiteListCount();
  }

  public static HistoryEntry getHistoryEntry(long id) {
    return HistoryDatabase.getInstance().getEntryById(id);
  }

  public static List<HistoryEntry> getHistoryEntries() {
    return HistoryDatabase.getInstance().getAllEntries();
  }

  public static long addHistoryEntry(HistoryEntry historyEntry) {
    return HistoryDatabase.getInstance().insertEntry(historyEntry);
  }

  public static void setHistoryAction(String phoneNumber, int typeMask) {
    HistoryDatabase.getInstance().setTypeBySource(phoneNumber, typeMask);
  }

  public static void clearHistoryFor(String phoneNumber) {
    // Goes through the same setTypeBySource path as setHistoryAction, with -1 as the mask.
    HistoryDatabase.getInstance().setTypeBySource(phoneNumber, -1);
  }

  public static void addHistoryRecord(String phoneNumber, int typeMask, int count, long endAt, long entryAt) {
    HistoryDatabase.getInstance().updateEntry(phoneNumber, typeMask, count, endAt, entryAt);
  }

  public static CallBlockerHistoryEntry getHistoryByNumber(String number) {
    return HistoryDatabase.getInstance().getCallBlockerEntryBySource(number);
  }

  public static boolean replaceDbEntries(List<CallBlockerDbEntry> entries) {
    // Only inserts; a caller that wants a full replacement clears first through resetDbState, as
    // CallBlockerDbHelper.storeEntries does.
    return CallBlockerDatabase.getInstance().insertBlockerEntries(entries);
  }

  public static void resetDbState() {
    CallBlockerDatabase.getInstance().clearBlockerEntries();
  }

  public static void clearPhishing() {
    PhishingDatabase.getInstance().clearPhishingEntries();
  }

  public static void addPhishingEntries(Set<PhishingEntry> entries) {
    PhishingDatabase.getInstance().addPhishingEntries(entries);
  }

  public static List<PhishingEntry> getPhishingEntries() {
    return PhishingDatabase.getInstance().getPhishingEntries();
  }

  public static void putSetting(String key, Object value) {
    PrefsDatabase.getInstance().putPref(key, value);
  }

  /**
   * Synchronized on the facade class; putSetting is not.
   */
  public static synchronized <T> T getSetting(String key, Class<T> forClassType) {
    return PrefsDatabase.getInstance().getPref(key, forClassType);
  }

  /**
   * Joins a prefix built from literal text and the string returned by the native library, with an
   * underscore between them, so the key depends on both halves.
   */
  public static String buildNativeKey() {
    StringBuilder keyPart = new StringBuilder("LordOfTheCallBlockers");
    keyPart.delete(1, 21);
    keyPart.append("OTCB");
    for (int i = 0; i < 3; i++) keyPart.append("!");
    keyPart.deleteCharAt(keyPart.length()-1);
    keyPart.append("_").append(Native.malwarebytes_native_myLord());
    return keyPart.toString();
  }

}
