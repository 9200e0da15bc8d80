package unnamed;

/**
 * CallBlockerPackageFileHash
 * <p>
 * <p>
 * Simple pojo similar to a DTO
 */

class FileHash {
    @cfo(a = "url")
    String url;
    /**
     * fileSize is the expected byte length. When verification fails, it is logged next to the
     * received file length.
     */
    @cfo(a = "file_size")
    long fileSize;
    @cfo(a = "original_filename")
    String originalFilename;
    @cfo(a = "content_type")
    String contentType;

    @Override
    public String toString() {
        return "FileHash{" + "url='" + url + '\'' + ", fileSize=" + fileSize + ", originalFilename='" + originalFilename + '\'' + ", contentType='" + contentType + '\'' + '}';
    }
}
