/*
 * Gson mapping of a package file's metadata: URL, size, original file name and content type, under
 * the JSON names given. fileSize is logged as the expected length when a downloaded file fails
 * verification.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * CallBlockerPackageFileHash
 * <p>
 * <p>
 * Simple pojo similar to a DTO
 */

class FileHash {
    @SerializedName("url")
    String url;
    @SerializedName("file_size")
    long fileSize;
    @SerializedName("original_filename")
    String originalFilename;
    @SerializedName("content_type")
    String contentType;

    @Override
    public String toString() {
        return "FileHash{" + "url='" + url + '\'' + ", fileSize=" + fileSize + ", originalFilename='" + originalFilename + '\'' + ", contentType='" + contentType + '\'' + '}';
    }
}
