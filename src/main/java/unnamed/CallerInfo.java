/*
 * Holds two strings, name and trigger, set once by the constructor and written by Gson under the
 * same keys; there are no accessors.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class CallerInfo {

    @SerializedName("name") private String name;

    @SerializedName("trigger") private String trigger;

    public CallerInfo(String name, String trigger) {
        this.name = name;
        this.trigger = trigger;
    }
}
