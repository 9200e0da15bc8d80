/*
 * Holds one package entry from the server's version manifest, filled by Gson from the snake_case
 * JSON keys. The updater reads its version, hashes, size and download address to check and fetch
 * the numbers database.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AvailablePackage {

  @SerializedName("build_version")
  String buildVersion;

  @SerializedName("channel")
  String channel;

  @SerializedName("md5")
  String md5;

  @SerializedName("semver")
  String semver;

  @SerializedName("sha256")
  String sha256;

  @SerializedName("file_hash")
  FileHash fileHash;

  @Override
  public String toString() {
    // Concatenation prints any null field as "null", so a partly filled manifest entry can still
    // be logged.
    return "AvailablePackage{" +
        "semver='" + semver + '\'' +
        ", channel='" + channel + '\'' +
        ", md5='" + md5 + '\'' +
        ", sha256='" + sha256 + '\'' +
        ", buildVersion='" + buildVersion + '\'' +
        ", fileHash=" + fileHash +
        '}';
  }

}
