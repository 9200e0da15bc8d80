/*
 * Gson model of a call-blocker database download, holding a list of entries, plus a nested model
 * that carries only the database version number.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;

import java.util.List;

public class CallBlockerDbPayload {

    @SerializedName("entries")
    private List<CallBlockerDbEntry> entries;

    public List<CallBlockerDbEntry> getEntries() {
        return entries;
    }

    public static class DbVersion {

        @SerializedName("version")
        private int version;

        public int getVersion() {
            return version;
        }
    }
}
