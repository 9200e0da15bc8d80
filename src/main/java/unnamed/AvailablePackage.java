package unnamed;

/**
 * Package entry from the version response. The fields are package-private and CallBlockerUpdater
 * reads them directly.
 */
public class AvailablePackage {

  @JsonName("build_version")
  String buildVersion;

  @JsonName("channel")
  String channel;

  @JsonName("md5")
  String md5;

  @JsonName("semver")
  String semver;

  @JsonName("sha256")
  String sha256;

  /**
   * isFileValid() and getDownloadUrl() dereference this without a null check.
   */
  @JsonName("file_hash")
  FileHash fileHash;

  @Override
  public String toString() {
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
