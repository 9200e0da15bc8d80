package unnamed;

import android.Manifest;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.malwarebytes.antiscam.dashboard.MainScreen;
import com.malwarebytes.antiscam.intro.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CALL_LOG);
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
    public void turningOnWithoutPermissionsAsksForThem() {
        CallBlockerSettingsFragment settings = openSettings();
        SwitchPreferenceCompat blocker = (SwitchPreferenceCompat) settings.findPreference(settings.getString(R.string.settings_key_call_blocker));
        blocker.performClick();

        assertFalse(blocker.isChecked());
        assertEquals(PermissionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
