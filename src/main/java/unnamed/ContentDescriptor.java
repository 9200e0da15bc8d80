package unnamed;

/**
 * Holds one md5 and size pair from the manifest. Either value may be null.
 */
public class ContentDescriptor {
    private String md5;
    private Integer size;

    public ContentDescriptor(String md5, Integer size) {
        this.md5 = md5;
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public Integer getSize() {
        return size;
    }
}
