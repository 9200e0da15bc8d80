package unnamed;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.malwarebytes.antiscam.common.service.CallBlockerService;
import com.malwarebytes.antiscam.common.service.CallBlockerServiceTest;
import com.malwarebytes.antiscam.dashboard.MainScreen;
import com.malwarebytes.antiscam.intro.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallBlockerSettingsFragmentTest {
    private MainScreen screen;

    @Before
    public void setUp() {
        AppPrefs.putValueByRes(R.string.pref_name_intro_done, true);
    }

    private CallBlockerSettingsFragment openSettings() {
        screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.openScreen(MainScreen.SETTINGS);
        shadowOf(Looper.getMainLooper()).idle();
        return (CallBlockerSettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void changedSettingsAreStillSetAfterARestart() {
        grantCallPermissions();
        CallBlockerSettingsFragment settings = openSettings();
        SwitchPreferenceCompat blocker = (SwitchPreferenceCompat) settings.findPreference(settings.getString(R.string.settings_key_call_blocker));
        blocker.performClick();
        ListPreference scammers = (ListPreference) settings.findPreference(settings.getString(R.string.settings_key_call_blocker_warn_ui));
        scammers.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) settings.requireFragmentManager().findFragmentByTag("CallBlockerWarnPreference$PreferenceKey");
        ListView choices = ((AlertDialog) dialog.getDialog()).getListView();
        choices.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Warn", scammers.getSummary().toString());

        settings = openSettings();
        blocker = (SwitchPreferenceCompat) settings.findPreference(settings.getString(R.string.settings_key_call_blocker));
        assertTrue(blocker.isChecked());
        assertTrue(AppPrefs.isCallBlockerEnabled());
        assertEquals("0", AppPrefs.getStringByRes(R.string.call_blocker_known_scammers_behaviour_key));
    }

    @Test
    @Config(shadows = CallBlockerServiceTest.RecordingTelecomManager.class)
    public void switchingTheBlockerOnEndsTheNextCallFromABlockedNumber() {
        grantCallPermissions();
        CallBlockerDatabase.getInstance().insertCustomEntry(new PhoneNumberInfo("+1 415 555 0123"));
        CallBlockerSettingsFragment settings = openSettings();
        ((SwitchPreferenceCompat) settings.findPreference(settings.getString(R.string.settings_key_call_blocker))).performClick();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CallBlockerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CallBlockerService.class, service).create().startCommand(0, 1);
        CallBlockerServiceTest.RecordingTelecomManager.ended = 0;
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+14155550123");
        assertEquals(1, CallBlockerServiceTest.RecordingTelecomManager.ended);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    @Test
    public void opensWithContactsGrantedAndAValidNumberEnablesTheNumberRows() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppPrefs.setCallBlockerEnabled(true);
        CallBlockerSettingsFragment settings = openSettings();
        ListPreference invalid = (ListPreference) settings.findPreference(settings.getString(R.string.settings_key_call_blocker_warn_sms));
        ListPreference spoofed = (ListPreference) settings.findPreference(settings.getString(R.string.settings_key_call_blocker_warn_call));
        assertFalse(invalid.isEnabled());
        settings.findPreference(settings.getString(R.string.settings_key_contact_access)).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        settings.findPreference(settings.getString(R.string.settings_key_call_blocker_sensitivity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) settings.requireFragmentManager().findFragmentByTag("CallBlockerSensitivityPreference$OptionsFragment")).dismiss();

        settings.findPreference(settings.getString(R.string.settings_key_phone_number)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("This phone number is not valid", String.valueOf(((TextInputLayout) dialog.findViewById(R.id.inputLayoutNumber)).getError()));
        ((TextView) dialog.findViewById(R.id.etPhone)).setText("+1 650 253 0000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(new PhoneNumberInfo(AppPrefs.RetrySettings.getPhoneNumber()).isValid());
        assertTrue(invalid.isEnabled());
        assertTrue(spoofed.isEnabled());

        choose(settings, invalid, 1);
        choose(settings, spoofed, 1);
        assertEquals("1", AppPrefs.getStringByRes(R.string.call_blocker_invalid_numbers_behaviour_key));
        assertEquals("1", AppPrefs.getStringByRes(R.string.call_blocker_spoofed_numbers_behaviour_key));

        settings = openSettings();
        assertEquals("1.0.0.2", settings.findPreference(settings.getString(R.string.settings_key_version_number)).getSummary().toString());
        assertNull(settings.findPreference(settings.getString(R.string.settings_key_contact_access)).getIcon());
        assertEquals(AppPrefs.RetrySettings.getPhoneNumber(), settings.findPreference(settings.getString(R.string.settings_key_phone_number)).getSummary().toString());
    }

    private static void choose(CallBlockerSettingsFragment settings, ListPreference preference, int item) {
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) settings.requireFragmentManager().findFragmentByTag("CallBlockerWarnPreference$PreferenceKey");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CALL_LOG);
    }

    @Test
    public void turningOnWithoutPermissionsAsksForThem() {
        CallBlockerSettingsFragment settings = openSettings();
        SwitchPreferenceCompat blocker = (SwitchPreferenceCompat) settings.findPreference(settings.getString(R.string.settings_key_call_blocker));
        blocker.performClick();

        assertFalse(blocker.isChecked());
        assertEquals(PermissionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
