/*
 * Device record nested under machine in the client payload, holding manufacturer, model and three
 * boolean flags.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MachineInfo {

    @SerializedName("manufacturer") private String manufacturer;

    @SerializedName("model") private String model;

    @SerializedName("is_admin") private boolean isAdmin;

    @SerializedName("has_arc") private boolean hasArc;

    @SerializedName("freeform_supported") private boolean freeformSupported;

    public MachineInfo(final String vendor,
                final String model,
                final boolean isAdmin,
                final boolean hasArc,
                final boolean hasFreeform) {
        // The JSON names differ from the parameter names: vendor is written as manufacturer, and
        // hasFreeform is written as freeform_supported.
        this.manufacturer = vendor;
        this.model = model;
        this.isAdmin = isAdmin;
        this.hasArc = hasArc;
        this.freeformSupported = hasFreeform;
    }
}
