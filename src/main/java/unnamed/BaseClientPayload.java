/*
 * Holds the client description fields shared by the payload subclasses, and Gson serializes each
 * one under the snake_case key in its SerializedName annotation. The constructor fixes build,
 * caller, program and version. Subclasses fill components, architecture, filesystem, language and
 * OS version through the protected setters before serialization. A field never set stays null, and
 * Gson by default leaves null fields out of the output.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.malwarebytes.common.telemetry.sherlock.client.BuildType;

import java.util.Map;

public abstract class BaseClientPayload {

    @SerializedName("components") protected Map<String, String> components;

    @SerializedName("architecture") protected String architecture;

    @SerializedName("filesystem") protected String filesystem;

    @SerializedName("language") protected String language;

    @SerializedName("os_version") protected String osVersion;

    @SerializedName("build") protected String build;

    @SerializedName("caller") protected CallerInfo caller;

    @SerializedName("program") protected String program;

    @SerializedName("version") protected String version;

    protected BaseClientPayload(final BuildType buildType,
                                final CallerInfo caller,
                                final String program,
                                final String version) {
        // Calls name() on buildType, so buildType must not be null. The enum constant's name is
        // stored in lower case, so a constant RELEASE would be sent as "release".
        this.build = buildType.name().toLowerCase();
        this.caller = caller;
        this.program = program;
        this.version = version;
    }

    protected void setComponents(Map<String, String> components) {
        this.components = components;
    }

    protected void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    protected void setFilesystem(String filesystem) {
        this.filesystem = filesystem;
    }

    protected void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    protected void setLanguage(String language) {
        this.language = language;
    }

}
