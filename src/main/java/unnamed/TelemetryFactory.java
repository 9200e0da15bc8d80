/*
 * Builds and sends telemetry payloads. create wraps the detection source's caller name and type in
 * a CallerInfo and returns a builder for the given TelemetryType. Callers set the type-specific
 * data (threats, a user-action event or an error event), then call build or send. build fills in
 * the client and header sections on demand and picks the payload class by type. It throws
 * TelemetryException when the type lacks its required data or has no client variant. send runs
 * build plus the payload's send and logs any exception instead of throwing it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.malwarebytes.antiscam.AntiScamApp;
import com.malwarebytes.common.telemetry.DetectionSource;
import com.malwarebytes.common.telemetry.sherlock.client.BuildType;
import com.malwarebytes.common.telemetry.sherlock.data.TelemetryType;
import com.malwarebytes.common.telemetry.sherlock.payload.Telemetry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Telemetry builder for specific use cases of Sherlock
 */
public class TelemetryFactory
{
    /**
     * Creates a builder for a Telemetry object of the given type to ensure correct formatting of data.
     */
    public static TelemetryBuilder create(TelemetryType type, DetectionSource source)
    {
        // The DetectionSource itself is not kept; only its caller name and caller type reach the
        // payload.
        return new TelemetryBuilder(type, new CallerInfo(source.getCallerName(), source.getCallerType()));
    }

    /**
     * Builder pattern. Has reporting helper methods.
     *
     * Constructs proper variant of Telemetry object based on the provided {@link TelemetryType}.
     * <ul>
     * <li>{@link TelemetryType#CLIENT} - requires client, header fields</li>
     * <li>{@link TelemetryType#ERROR} - requires client, header, errorEvent fields</li>
     * <li>{@link TelemetryType#USER_ACTIONS} - requires client, header, userActionEvent fields</li>
     * <li>{@link TelemetryType#MALWARE} - requires client, header, threats fields</li>
     * <li>Any other type - {@link ValidTelemetry} - requires type, client, header fields</li>
     * </ul>
     */
    public static class TelemetryBuilder
    {
        static {
            Logger.setEnabled(TelemetryBuilder.class, false);
        }

        private TelemetryType type;
        private List<ThreatDetectionRecord> threats;
        private TelemetryEvent userActionEvent;
        private ErrorResponse errorEvent;
        /**
         * Created once per builder as a TelemetryServiceProvider and passed to every payload
         * variant.
         */
        private TelemetryRepository payloadOptions;

        /**
         * Stays null until build fills it through buildClient, and header likewise through
         * buildHeader.
         */
        private BaseClientPayload client;
        private InstallationPayload header;
        private CallerInfo source;

        private TelemetryBuilder(TelemetryType type, CallerInfo source)
        {
            this.type = type;
            this.source = source;
            payloadOptions = new TelemetryServiceProvider();
        }

        /**
         * Helper for one line usage. Exceptions are logged, but not thrown.
         *
         * Constructs the Telemetry object and hands it over for sending.
         */
        public void send()
        {
            // Any exception is logged here, including a TelemetryException for a missing event or
            // unsupported type and whatever the payload's own send throws, so one-line callers
            // never see failures.
            try
            {
                build().send();
            } catch ( Exception e )
            {
                Logger.logError(this, e);
            }
        }

        /**
         * Constructs the message payload object client, header and the message type specific fields.
         */
        public Telemetry build() throws Telemetry.TelemetryException
        {
            // Client and header are built only while still null. Calling build twice on one
            // builder reuses them, including the same sync id and timestamp.
            if ( client == null )
            {
                Logger.logDebug(this, "Building default telemetry client");
                buildClient();
            }

            if ( header == null )
            {
                Logger.logDebug(this, "Building default telemetry header");
                buildHeader();
            }

            return buildPayload();
        }

        public TelemetryBuilder setThreats(List<ThreatDetectionRecord> threats)
        {
            this.threats = threats;
            return this;
        }

        public TelemetryBuilder setUserActionEvent(TelemetryEvent userActionEvent)
        {
            this.userActionEvent = userActionEvent;
            return this;
        }

        public TelemetryBuilder setErrorEvent(ErrorResponse errorEvent)
        {
            this.errorEvent = errorEvent;
            return this;
        }

        private void buildClient() throws Telemetry.TelemetryException
        {
            // The JVM's os.arch property is reported as the architecture; if it is unset this is
            // null and is passed on as is.
            String arch = System.getProperty("os.arch");

            // Only CLIENT gets the full device payload (build display, manufacturer, model,
            // default language). USER_ACTIONS, MALWARE and ERROR share a reduced payload. Any
            // other type throws here, which stops build before buildPayload runs.
            switch(type)
            {
                case CLIENT:
                    client = new ClientInfoPayload(
                            BuildType.CONSUMER, source,
                            "MBACP-C", "1.0.0.2",
                            new HashMap<>(), arch,
                            Telemetry.FINGERPRINT,
                            Build.DISPLAY, Build.MANUFACTURER, Build.MODEL,
                            false, false, false,
                            Locale.getDefault().getLanguage(), null, null
                            );
                    break;
                case USER_ACTIONS:
                case MALWARE:
                case ERROR:
                    client = new BasicClientPayload(
                            BuildType.CONSUMER, source,
                            "MBACP-C", "1.0.0.2",
                            null
                    );
                    break;
                default:
                    throw new Telemetry.TelemetryException("Unimplemented TelemetryType in Builder for client");
            }

            Logger.logDebug(this, "Built client of type " + client.getClass().getSimpleName());
        }

        @SuppressLint("HardwareIds")
        private void buildHeader() throws Telemetry.TelemetryException
        {
            // ANDROID_ID from secure settings serves as the device identifier; the HardwareIds
            // lint warning for reading it is suppressed on the method.
            String androidId = Settings.Secure.getString(AntiScamApp.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // A fresh random UUID per header, so each built message carries its own sync id.
            String syncId = UUID.randomUUID().toString();

            // Locale.US keeps the digits and field layout the same whatever the device language.
            String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US).format(new Date(System.currentTimeMillis()));
            // CLIENT gets its own installation payload class; every other type uses the simple
            // variant with the same empty first field, device id, time and sync id.
            switch(type)
            {
                case CLIENT:
                    header = new FirebaseInstallationPayload(
                            "", androidId, date, syncId);
                    break;
                default:
                    header = new InstallationPayload.SimpleInstallationPayload(
                            "", androidId, date, syncId);
                    break;
            }
            Logger.logDebug(this, "Built header of type " + header.getClass().getSimpleName());
        }

        private Telemetry buildPayload() throws Telemetry.TelemetryException
        {
            Telemetry telemetry;

            Logger.logDebug(this, "Building Payload for " + type.name());

            // Each event type checks that its data was set: MALWARE needs threats, ERROR an error
            // event, USER_ACTIONS a user-action event. A missing one throws TelemetryException,
            // which send logs and drops. Data set for a different type is ignored.
            switch(type)
            {
                case CLIENT:
                    // CLIENT carries no event data, only client, header and payload options.
                    telemetry = new ValidTelemetry.ValidTelemetryVariant(type, client, header, null, payloadOptions);
                    break;
                case MALWARE:
                    if ( threats != null )
                    {
                        telemetry = new MalwareTelemetry(client, header, null, payloadOptions, threats);
                    } else
                        throw new Telemetry.TelemetryException("MALWARE type payloads require malwareThreats to be set");
                    break;
                case ERROR:
                    if ( errorEvent != null )
                    {
                        telemetry = new ErrorTelemetry(client, header, null, payloadOptions, errorEvent);
                    } else
                        throw new Telemetry.TelemetryException("ERROR type payloads require event to be set");
                    break;
                case USER_ACTIONS:
                    if ( userActionEvent != null )
                    {
                        telemetry = new UserActionsTelemetry(client, header, null, payloadOptions, userActionEvent);
                    } else
                        throw new Telemetry.TelemetryException("USER_ACTIONS type payloads require event to be set");
                    break;
                default:
                    // Any other type becomes a generic ValidTelemetry that carries the type
                    // explicitly.
                    telemetry = new ValidTelemetry(type, client, header, null, payloadOptions);
                    break;
            }
            Logger.logDebug(this, "Built Payload of type " + telemetry.getClass().getSimpleName());

            return telemetry;
        }
    }
}
