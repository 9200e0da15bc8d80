/*
 * Supports the numbers database update flow. It builds the version request, picks the numbers
 * package out of the server manifest and decides from dotted version strings whether the server is
 * newer. It also resolves the download address, saves the response body to a fixed file, checks
 * that file's hash and size, inflates and parses it, and stores the entries with the new version
 * and update time. Subclasses supply checkForUpdates, which drives these steps.
 */
package unnamed;

import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;
import com.malwarebytes.common.CommonApp;
import com.malwarebytes.common.database.ZeroDatabaseDefender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

import okhttp3.ResponseBody;

public abstract class CallBlockerUpdater {

  protected VersionResponse applyDbUpdate(VersionResponse versions, List<CallBlockerDbEntry> dbEntryRecords) {
    AppLogger.logError(this, "Received Callblocker db update of " + dbEntryRecords.size() + " entries");
    // The defender gets a label and a supplier of the entry count, which is 0 for a null list.
    new ZeroDatabaseDefender("Call Blocker (Legacy)", () -> {return countEntries(dbEntryRecords);});
    CallBlockerDbHelper.storeEntries(dbEntryRecords);
    // The version and time are recorded even when storeEntries skipped an empty list.
    AppPrefs.Versioning.CallBlockerDatabaseVersion.setCallBlockerDatabaseVersion(getServerVersion(versions));
    AppPrefs.Versioning.CallBlockerDatabaseVersion.recordCallBlockerUpdateTime();
    return versions;
  }

  private static long countEntries( List list ) {
    return list == null?0:list.size();
  }

  private String getServerVersion(VersionResponse versionResponse) {
    AvailablePackage availablePackage = findNumbersPackage(versionResponse);
    return availablePackage != null ? availablePackage.semver : null;
  }

  public boolean isFileValid(File current, AvailablePackage avail) {

    boolean hashMatches;
    // A non-empty sha256 wins and is compared case-insensitively after trimming; only without it
    // is the md5 compared, and that comparison is exact.
    if (avail.sha256 != null && !avail.sha256.isEmpty()) {
      String tempSha256 = sha256OfFile(current);
      hashMatches = tempSha256 != null && tempSha256.equalsIgnoreCase(avail.sha256.trim());
    } else {
      String avalMd5 = avail.md5;
      String tempMd5 = Md5Utils.md5OfFile(current);
      hashMatches = tempMd5.equals(avalMd5);
    }

    // Whichever hash was used, the file length must also equal the manifest's fileSize.
    return hashMatches && avail.fileHash.fileSize == current.length();
  }

  private static String sha256OfFile(File file) {
    try (FileInputStream in = new FileInputStream(file)) {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }
      StringBuilder hex = new StringBuilder();
      // Each byte becomes two lowercase hex digits, so the digest string has 64 characters; for
      // example, byte 0x0a gives "0a".
      for (byte b : digest.digest()) {
        hex.append(String.format(Locale.ENGLISH, "%02x", b));
      }
      return hex.toString();
    } catch (IOException | NoSuchAlgorithmException e) {
      // Null means the file could not be read, and isFileValid treats it as a mismatch.
      return null;
    }
  }

  /**
   * Checks whether the server has a newer database version than the local one
   *
   * @return True - If there is an update to the version. False - If no update is required
   */
  protected boolean needsUpdate(VersionResponse versionResponse) {
    boolean isNewer = isServerVersionNewer(versionResponse);
    if (!isNewer) {
      AppLogger.logDebug(this,"No need to update callblocker db: "
          + "local version: " + AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion()
          + ", server version: " + getServerVersion(versionResponse));
    }
    return isNewer;
  }

  /**
   * @return True if local version is older than server version, False otherwise
   */
  boolean isServerVersionNewer(VersionResponse versionResponse) {
    String serverVersion = getServerVersion(versionResponse);
    if (serverVersion != null) {
      // Check if the local version is older that the remote version
      String localVersion = AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion();
      // Every part must parse as a long; a non-numeric part throws NumberFormatException.
      String[] lvStrArgs = localVersion.split("\\.");
      String[] svStrArgs = serverVersion.split("\\.");
      long[] lvLongArgs = new long[lvStrArgs.length];
      long[] svLongArgs = new long[svStrArgs.length];
      for (int i = 0; i < lvStrArgs.length; i++) {
        lvLongArgs[i] = Long.valueOf(lvStrArgs[i]);
      }
      for (int i = 0; i < svStrArgs.length; i++) {
        svLongArgs[i] = Long.valueOf(svStrArgs[i]);
      }

      // Any difference in part count counts as newer, even 1.2 against 1.2.0.
      if (lvLongArgs.length != svLongArgs.length) {
        return true;
      }

      // The first differing part decides. Local 1.2.9 against server 1.3.0 stops at index 1 and
      // returns true, since 2 < 3. Local 1.10 against server 1.9 returns false, because the parts
      // are compared as numbers.
      for (int i = 0; i < lvLongArgs.length; i++) {
        if (lvLongArgs[i] != svLongArgs[i]) {
          return lvLongArgs[i] < svLongArgs[i];
        }
      }

      return false; // They exactly match
    }

    // A manifest with no numbers package means no update.
    return false;
  }

  protected AvailablePackage findNumbersPackage(VersionResponse verResp) {
    List<ReceivedPackage> packages = verResp.manifest.packages;
    // Takes the first available package of the first mbios.db.numbers entry that has one; entries
    // whose list is null or empty are skipped.
    for (ReceivedPackage pkg : packages) {
      if (pkg.name.equals("mbios.db.numbers") && pkg.availablePackages != null && pkg.availablePackages.size() > 0) {
        return pkg.availablePackages.get(0);
      }
    }
    return null;
  }

  /**
   * Finds the call blocker package in the list of packages and returns the download url
   *
   * @param versionResponse Version response to find the package info from
   * @return url corresponding to the number package on the server
   */
  protected String getDownloadUrl(VersionResponse versionResponse) {
    String downloadUrl = null;
    AvailablePackage avPack = findNumbersPackage(versionResponse);
    if (avPack != null) {
      downloadUrl = avPack.fileHash.url;
      // An address without a scheme gets https in front; addresses that already start with http or
      // https are kept as they are.
      if (downloadUrl != null && !downloadUrl.startsWith("http://") && !downloadUrl.startsWith("https://")) {
        downloadUrl = "https://" + downloadUrl;
      }
    }
    return downloadUrl;
  }

  protected VersionRequest buildRequest() {
    VersionRequest request = new VersionRequest();
    request.semver = "1.0.0";
    request.product = "MBACP-C".toLowerCase(Locale.ENGLISH);
    request.osVersion = "Android" + "-" + Build.VERSION.RELEASE;
    request.build = "consumer";
    request.installedPackages = new ArrayList<>();
    // The request lists one installed package, the numbers database at its locally stored version.
    PackageInfo callBlockerInfo = new PackageInfo();
    callBlockerInfo.channel = "release";
    callBlockerInfo.name = "mbios.db.numbers";
    callBlockerInfo.semver = AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion();
    request.installedPackages.add(callBlockerInfo);
    return request;
  }

  protected File downloadToFile(ResponseBody response) throws IOException {
    // The target is always the same file in app storage, and the output stream truncates it, so
    // each download overwrites the previous one.
    File toReturn = new File(CommonApp.getAppInstance().getFilesDir(), "call_blocker_update_data");

    // Create the file if it doesn't exist
    if (!(toReturn.exists() || toReturn.createNewFile())) {
      throw new IOException("Failed to create file to save call blocker response into");
    }

    FileOutputStream fout = null;
    try {
      fout = new FileOutputStream(toReturn);
      CloseUtils.copy(response.byteStream(), fout);
    } finally {
      CloseUtils.closeQuietly(fout);
      CloseUtils.closeQuietly(response);
    }

    return toReturn;
  }

  protected List<CallBlockerDbEntry> parseDbFile(File cacheFile) throws IOException {
    // The file holds deflate-compressed JSON, the same format as the bundled numbers.ref asset.
    try (InflaterInputStream iis = new InflaterInputStream(new FileInputStream(cacheFile))) {
      return new GsonHelper().fromJson(new InputStreamReader(iis), new TypeToken<List<CallBlockerDbEntry>>() {}.getType());
    }
  }

  /**
   * Empty hook that subclasses may override.
   */
  void onPrepare() {
  }

  /**
   * Starts a check of the server for a newer database; the updater that talks to the server does
   * the work.
   */
  public abstract void checkForUpdates();
}
