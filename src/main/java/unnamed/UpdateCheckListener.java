package unnamed;

/**
 * Told by a database update check whether the server has a newer version.
 */
public interface UpdateCheckListener {

    void onUpdateNeeded();

    void onUpdateNotNeeded();
}
