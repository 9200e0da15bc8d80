package unnamed;

/**
 * Device block of the client payload. Vendor is stored as manufacturer and hasFreeform as
 * freeform_supported.
 */
@SuppressWarnings("unused")
public class MachineInfo {

    @cfo(a = "manufacturer") private String manufacturer;

    @cfo(a = "model") private String model;

    @cfo(a = "is_admin") private boolean isAdmin;

    @cfo(a = "has_arc") private boolean hasArc;

    @cfo(a = "freeform_supported") private boolean freeformSupported;

    public MachineInfo(final String vendor,
                final String model,
                final boolean isAdmin,
                final boolean hasArc,
                final boolean hasFreeform) {
        this.manufacturer = vendor;
        this.model = model;
        this.isAdmin = isAdmin;
        this.hasArc = hasArc;
        this.freeformSupported = hasFreeform;
    }
}
