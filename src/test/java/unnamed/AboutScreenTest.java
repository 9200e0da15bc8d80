package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.malwarebytes.antiscam.dashboard.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void updateCheckResultGoesIntoASupportMail() throws Exception {
        AppPrefs.putValueByRes(R.string.pref_name_intro_done, true);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.openScreen(MainScreen.ABOUT);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.resetOnBoarding).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.updateCheckButton).performClick();

        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(screen).getNextStartedActivity();
        }
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(screen.getString(R.string.about_update_check_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(R.string.about_update_check_msg) + "\n\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nDevice: "));
    }

    @Test
    public void phoneRowThatNoAppOpensIsCopiedAfterConfirming() {
        AppPrefs.putValueByRes(R.string.pref_name_intro_done, true);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.openScreen(MainScreen.ABOUT);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen.getApplication()).checkActivities(true);

        screen.findViewById(R.id.phoneNumberCopy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipData clip = screen.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals(screen.getString(R.string.about_menu_phone), clip.getDescription().getLabel().toString());
        assertEquals(screen.getString(R.string.about_menu_phone_number), clip.getItemAt(0).getText().toString());
    }
}
