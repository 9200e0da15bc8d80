package unnamed;

import com.malwarebytes.common.telemetry.sherlock.client.BuildType;

import java.util.Map;

/**
 * Common client fields for payloads. Subclasses fill the optional ones through the protected
 * setters.
 */
public abstract class BaseClientPayload {

    @cfo(a = "components") protected Map<String, String> components;

    @cfo(a = "architecture") protected String architecture;

    @cfo(a = "filesystem") protected String filesystem;

    @cfo(a = "language") protected String language;

    @cfo(a = "os_version") protected String osVersion;

    @cfo(a = "build") protected String build;

    @cfo(a = "caller") protected CallerInfo caller;

    @cfo(a = "program") protected String program;

    @cfo(a = "version") protected String version;

    protected BaseClientPayload(final BuildType buildType,
                                final CallerInfo caller,
                                final String program,
                                final String version) {
        // Sent as the lower-cased enum name, so a constant named RELEASE becomes "release". A null
        // buildType throws here.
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
