/*
 * Reads call blocker number lists from two bundled sources and writes a received list into the
 * blocker table. The numbers.ref asset is a deflate-compressed JSON array streamed through an
 * InflaterInputStream. The emergency numbers file is plain UTF-8 JSON read whole into memory and
 * parsed twice, once for its entries and once for its version.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;
import com.malwarebytes.common.CommonApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.InflaterInputStream;

public class CallBlockerDbHelper {

  public static void storeEntries(List<CallBlockerDbEntry> entries) {
    // An empty list leaves both the stored entries and the loaded flag untouched, so an empty
    // update does not wipe the table.
    if (!entries.isEmpty()) {
      // The blocker entries are cleared before the insert, so the new list replaces the old one
      // instead of merging with it. The pref then records whether the insert reported success.
      CallBlockerFacade.resetDbState();
      boolean replaced = CallBlockerFacade.replaceDbEntries(entries);
      AppPrefs.putPref("call_blocker_db_loaded", replaced);
    }
  }

  public static List<CallBlockerDbEntry> loadDownloadedDb() {
    try (InputStream dbInputStream = CommonApp.getAppContext().getAssets().open("numbers.ref");
         InflaterInputStream iis = new InflaterInputStream(dbInputStream)) {
      return new GsonHelper().fromJson(new InputStreamReader(iis), new TypeToken<List<CallBlockerDbEntry>>() {}.getType());
    } catch (IOException e) {
      AppLogger.logError("CallBlockerDbHelper", "readDownloadedFileFromDisk", e);
      // Null, not an empty list, tells callers that the asset could not be read.
      return null;
    }
  }

  public static List<CallBlockerDbEntry> loadEmergencyNumbers() {
    byte[] cbJsonBytes = CommonApp.readFileBytes("callblocker_emergencynumbers.json");
      if (cbJsonBytes != null) {
          try {
            String cbJsonString = new String(cbJsonBytes, StandardCharsets.UTF_8);
            CallBlockerDbPayload payload = new GsonHelper().fromJson(cbJsonString, CallBlockerDbPayload.class);
            return payload.getEntries();
          } catch ( JsonSyntaxException e ) {
            AppLogger.logError(e);
          }
      }
    // Null covers both a missing file and malformed JSON.
    return null;
  }

  public static int getEmergencyVersion() {
    byte[] cbJsonBytes = CommonApp.readFileBytes("callblocker_emergencynumbers.json");
    if (cbJsonBytes != null) {
      try {
        String cbJsonString = new String(cbJsonBytes, StandardCharsets.UTF_8);
        CallBlockerDbPayload.DbVersion payload = new GsonHelper().fromJson(cbJsonString, CallBlockerDbPayload.DbVersion.class);
        return payload.getVersion();
      } catch ( JsonSyntaxException e ) {
        AppLogger.logError(e);
      }
    }
    // -1 marks a missing or unparsable file.
    return -1;
  }



}
