package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.malwarebytes.antiscam.alert.PhishingAlertActivity;
import com.malwarebytes.antiscam.common.model.PhishingEntry;
import com.malwarebytes.antiscam.common.model.PhishingHistoryEntry;
import com.malwarebytes.antiscam.common.model.PhishingHit;
import com.malwarebytes.antiscam.common.model.PhishingType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhishingScanTaskTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HistoryDatabase.getInstance().clearHistory();
        CallBlockerFacade.clearPhishing();
        CallBlockerFacade.addPhishingEntries(new HashSet<>(Collections.singleton(entry(PhishingType.D, "evil.example"))));
        AppPrefs.setSmsProtectionEnabled(true);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void smsWithPhishingLinkRaisesAlertHistoryAndNotification() {
        receiveSms("5551234", "Your parcel: http://login.evil.example/track now");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PhishingAlertActivity.class.getName(), started.getComponent().getClassName());
        PhishingHistoryEntry entry = (PhishingHistoryEntry) CallBlockerFacade.getHistoryEntry(started.getLongExtra("extra_id", -1));
        assertEquals("5551234", entry.getSource());
        assertEquals("http://login.evil.example/track", entry.getHits().get(0).getLink());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.phishing_notification_channel), notifications.getNotificationChannel(notification.getChannelId()).getName());
        assertEquals(app.getString(R.string.phishing_alert_title), shadowOf(notification).getContentTitle());
        assertTrue(shadowOf(notification).getContentText().toString().contains("5551234"));
        assertEquals(PhishingAlertActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void smsWhoseFirstPartCannotBeReadIsStillScanned() {
        receivePdus(new byte[]{0}, pdu("5551234", "http://login.evil.example/track"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PhishingAlertActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void smsWithCleanLinkIsLeftAlone() {
        receiveSms("5551234", "See you at http://clean.example/menu");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, CallBlockerFacade.getHistoryCount());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void matchingRules() {
        PhishingEntry domain = entry(PhishingType.D, "evil.example");
        PhishingEntry tld = entry(PhishingType.TLD, "zip");
        PhishingEntry wildcard = entry(PhishingType.WILDCARD, "pay*-secure.example");
        List<PhishingEntry> db = new ArrayList<>(Arrays.asList(wildcard, tld, domain));

        assertEquals(domain, match("evil.example/login", db));
        assertEquals(domain, match("https://a.b.evil.example", db));
        assertNull(match("notevil.example", db));
        assertEquals(tld, match("invoice.zip/open", db));
        assertEquals(wildcard, match("http://paypal-secure.example/x", db));
        assertNull(match("pay-secure.example.org", db));
        assertNull(match("clean.example", db));
        assertTrue(PhishingScanTask.scanTextForLinks("no links here", db, null).isEmpty());
    }

    private static PhishingEntry match(String text, List<PhishingEntry> db) {
        Set<PhishingHit> hits = PhishingScanTask.scanTextForLinks(text, db, null);
        for (PhishingEntry e : db) {
            if (hits.contains(new PhishingHit(text.replaceAll("/$", ""), e))) {
                return e;
            }
        }
        return null;
    }

    private void receiveSms(String sender, String body) {
        receivePdus(pdu(sender, body));
    }

    private void receivePdus(Object... pdus) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", pdus)
                .putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0x04);
        out.write(sender.length());
        out.write(0x81);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        out.write(0x08);
        out.write(new byte[]{0x62, 0x21, 0x42, 0x21, 0, 0, 0}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private static PhishingEntry entry(PhishingType type, String url) {
        PhishingEntry e = new PhishingEntry();
        e.setType(type);
        e.setUrl(url);
        return e;
    }
}
