/*
 * Full client description: it adds affiliate data, a list of AV program entries, a business flag,
 * an OS build string and a nested machine record to the base payload. The constructor takes every
 * value up front and passes the four base values to the superclass. It then applies the optional
 * base fields through the inherited setters. Finally it packs vendor, model and the three device
 * flags into a MachineInfo.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.malwarebytes.common.telemetry.sherlock.client.BuildType;

import java.util.List;
import java.util.Map;

public class ClientInfoPayload extends BaseClientPayload {

    @SerializedName("affiliate") private AffiliateInfo affiliate;

    @SerializedName("av_programs") private List<Object> avPrograms;

    @SerializedName("is_a_biz") private boolean isBusiness;

    @SerializedName("os_build") private String osBuild;

    @SerializedName("machine") private MachineInfo machine;

    public ClientInfoPayload(final BuildType buildType,
                             final CallerInfo caller,
                             final String program,
                             final String version,
                             final Map<String, String> components,
                             final String arch,
                             final String osVersion,
                             final String osBuild,
                             final String vendor,
                             final String model,
                             final boolean isAdmin,
                             final boolean hasArc,
                             final boolean hasFreeform,
                             final String language,
                             final AffiliateInfo affiliate,
                             final List<Object> avPrograms) {
        super(buildType, caller, program, version);

        setComponents(components);
        setArchitecture(arch);
        setOsVersion(osVersion);
        // The filesystem is not taken from a parameter, so every instance reports "android".
        setFilesystem("android");
        setLanguage(language);

        this.affiliate = affiliate;
        this.avPrograms = avPrograms;
        // is_a_biz is always serialized as false; no constructor argument or setter changes it.
        this.isBusiness = false;

        this.osBuild = osBuild;

        // The MachineInfo is built here from the five raw arguments, so callers never create it
        // themselves.
        this.machine = new MachineInfo(vendor, model, isAdmin, hasArc, hasFreeform);
    }
}
