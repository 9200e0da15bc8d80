package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.malwarebytes.antiscam.common.model.CallBlockerHistoryEntry;
import com.malwarebytes.antiscam.common.receiver.AnalyticsAlarmReceiver;
import com.malwarebytes.antiscam.common.service.CallBlockerService;
import com.malwarebytes.antiscam.report.CallBlockerReportActivity;
import com.malwarebytes.common.telemetry.DetectionSource;
import com.malwarebytes.common.telemetry.sherlock.data.TelemetryType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Telemetry records reaching the stand-in server, and the diagnostic report.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

    @Rule
    public final StandInServerRule local = new StandInServerRule();

    @Before
    public void setUp() {
        // The databases are singletons that outlive one test's Application: start from the bundled lists.
        CallBlockerFacade.clearAll();
        AppPrefs.clearPrefs();
        CallBlockerFacade.initAll();
    }

    @Test
    public void callReportedFromHistoryReachesTheServerAsUserAction() throws Exception {
        CallBlockerFacade.addHistoryEntry(new CallBlockerHistoryEntry("12345", CallBlockerService.TYPE_WARNED_INVALID, System.currentTimeMillis()));
        FragmentActivity history = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        history.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallHistoryFragment()).commitNow();
        RecyclerView list = history.findViewById(R.id.call_history_list);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.item_action).performClick();
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();

        CallBlockerReportActivity report = Robolectric.buildActivity(CallBlockerReportActivity.class, intent).setup().get();
        ((EditText) report.findViewById(R.id.user_comment)).setText("Asked for my card number");
        ((CheckBox) report.findViewById(R.id.report_hungup_sp)).setChecked(true);
        shadowOf(report).clickMenuItem(R.id.report_btn_menu);

        JsonObject record = awaitRecord(TelemetryType.USER_ACTIONS.getStream());
        assertEquals("USER_ACTIONS", record.get("type").getAsString());
        JsonObject event = record.getAsJsonObject("event");
        assertEquals("behaviour", event.get("segment").getAsString());
        assertEquals("report", event.get("action").getAsString());
        JsonObject payload = event.getAsJsonObject("payload");
        assertEquals("Asked for my card number", payload.get("comment").getAsString());
        assertTrue(payload.get("phone_number").getAsString().endsWith("12345"));
        assertTrue(payload.getAsJsonObject("reasons").get("hungup").getAsBoolean());
        assertEquals("CALL_HISTORY", payload.getAsJsonObject("metadata").get("entry_method").getAsString());
        assertEquals("HISTORY", payload.getAsJsonObject("metadata").get("time_of_call_source").getAsString());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.getSupportFragmentManager().findFragmentById(R.id.report_container) instanceof ReportSuccessFragment);
        assertTrue("the flagged number is blocked", CallBlockerFacade.getDbEntry(new PhoneNumberInfo("12345")).isCustom());
        assertEquals("the row is marked reported", 2, CallBlockerFacade.getHistoryByNumber("12345").getType());
    }

    @Test
    public void endedAndFlaggedCallsEachSendAThreatRecordAndAnAllowedCallNone() throws Exception {
        AppPrefs.setCallBlockerEnabled(true);
        CallBlockerDatabase.getInstance().insertCustomEntry(new PhoneNumberInfo("+1 415 555 0123"));
        Robolectric.buildService(CallBlockerService.class).create();
        ShadowTelephonyManager telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        for (String caller : new String[]{"+14155550123", "12345", "+12125550199"}) {
            telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, caller);
            telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        }

        List<String> records = awaitRecords(TelemetryType.MALWARE.getStream(), 2);
        Thread.sleep(300);
        assertEquals("the allowed call sends nothing", 2, local.server().records(TelemetryType.MALWARE.getStream()).size());
        Set<String> numbers = new HashSet<>();
        for (String json : records) {
            JsonObject threat = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("threats").get(0).getAsJsonObject();
            numbers.add(threat.get("rule_id").getAsString());
            assertEquals(threat.get("rule_id").getAsString(), threat.getAsJsonObject("call").get("number").getAsString());
            assertEquals(AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion(), threat.get("rules_version").getAsString());
            assertEquals("Android/CallProtection", threat.get("threat_name").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("+14155550123", "12345")), numbers);
    }

    @Test
    public void userActionWithoutEventIsRefusedLoggedAndNotSent() throws Exception {
        TelemetryFactory.create(TelemetryType.USER_ACTIONS, DetectionSource.USER_ACTION).send();
        // A valid record sent after it shows the stream is reachable, and comes alone.
        TelemetryReports.sendUserAction("behaviour", "report", new CallBlockerReport.Builder().setComment("second").build());

        JsonObject record = awaitRecord(TelemetryType.USER_ACTIONS.getStream());
        assertEquals("second", record.getAsJsonObject("event").getAsJsonObject("payload").get("comment").getAsString());
        assertEquals(1, local.server().records(TelemetryType.USER_ACTIONS.getStream()).size());
        assertTrue(ShadowLog.getLogsForTag("TelemetryBuilder").stream()
                .anyMatch(log -> log.throwable != null && log.throwable.getMessage().equals("USER_ACTIONS type payloads require event to be set")));
    }

    @Test
    public void analyticsAlarmSendsTheClientRecord() throws Exception {
        // The app sets the alarm when it starts; fire it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> AnalyticsAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().get();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject record = awaitRecord(TelemetryType.CLIENT.getStream());
        assertEquals("CLIENT", record.get("type").getAsString());
        JsonObject client = record.getAsJsonObject("client");
        assertEquals("analytics_alarm", client.getAsJsonObject("caller").get("name").getAsString());
        assertEquals(Build.MODEL, client.getAsJsonObject("machine").get("model").getAsString());
    }

    @Test
    public void diagnosticReportHoldsTheDeviceFacts() {
        PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.settings_call_blocker, true);
        AppPrefs.setCallBlockerEnabled(true);
        String report = DiagnosticReport.getReport().toBlocking().value();

        assertTrue(report.contains("\nDevice: " + Build.MANUFACTURER + ", " + Build.MODEL));
        assertTrue(report.contains("\nOS: Android " + Build.VERSION.RELEASE + " [" + Build.VERSION.SDK_INT + "]"));
        assertTrue(report.contains("\nRoot: No"));
        assertTrue(report.contains("\nTotal Physical Memory: "));
        assertTrue(report.contains("\nDatabase: initialized"));
        assertTrue(report.contains("\nCallBlocker: enabled"));
        assertTrue(report.contains("\n  Suspected scam (spoof) sensitivity: medium"));
        assertTrue(report.contains("\n  CallBlocker entry count: 3"));
        assertTrue(report.contains("\nSMS Protection: disabled"));
    }

    /** The first record on the stream, waited for up to 5 s. */
    private JsonObject awaitRecord(String stream) throws InterruptedException {
        return JsonParser.parseString(awaitRecords(stream, 1).get(0)).getAsJsonObject();
    }

    /** The stream's records once it holds count of them, waited for up to 5 s. */
    private List<String> awaitRecords(String stream, int count) throws InterruptedException {
        List<String> records = local.server().records(stream);
        for (int i = 0; i < 100 && records.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            records = local.server().records(stream);
        }
        assertEquals(count, records.size());
        return records;
    }
}
