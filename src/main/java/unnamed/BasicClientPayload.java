/*
 * Smallest concrete client payload: it sets only the constructor values and the component map, so
 * architecture, filesystem, language and OS version stay null.
 */
package unnamed;

import com.malwarebytes.common.telemetry.sherlock.client.BuildType;

import java.util.Map;

public class BasicClientPayload extends BaseClientPayload {

    public BasicClientPayload(final BuildType buildType,
                              final CallerInfo caller,
                              final String program,
                              final String version,
                              final Map<String, String> components) {
        super(buildType, caller, program, version);

        setComponents(components);
    }
}
