/*
 * Turns an SMS-received broadcast into one logical message. fromIntent decodes each PDU in the
 * intent extras into an SmsMessage part, and getBody joins the parts' bodies in order and caches
 * the result. The sender, part count and a trimmed, lowercased body are exposed through
 * SmsMessageSource. The nested Receiver passes each decoded message to PhishingScanTask while SMS
 * protection is on, and posts an alert notification when the scan reports it as suspicious.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import com.malwarebytes.antiscam.alert.PhishingAlertActivity;

/**
 * Object holding data of incoming SMS messages.
 */
public class IncomingSms implements SmsMessageSource {

    private SmsMessage[] messages;

    /**
     * Transient, so it is left out of serialization; null means the body has not been computed yet
     * or there is none, and in that case it is recomputed on each call.
     */
    private transient String cachedBody;

    private IncomingSms(SmsMessage[] messages) {
        this.messages = messages;
    }

    public static IncomingSms fromIntent(Intent intent) {
        // Stays null when the intent has no "pdus" extra, and then every accessor reports no
        // sender, no body and zero parts.
        SmsMessage messages[] = null;
        if (intent.hasExtra("pdus")) {
            Object[] pduObjs = (Object[]) intent.getExtras().get("pdus");
            if (pduObjs != null) {
                messages = new SmsMessage[pduObjs.length];

                for (int i = 0; i < pduObjs.length; i++) {
                    // From API 23 the intent's "format" extra is passed to createFromPdu; older
                    // releases use the one-argument overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pduObjs[i], intent.getStringExtra("format"));
                    } else {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pduObjs[i]);
                    }
                }
            }
        }

        return new IncomingSms(messages);
    }

    @Override
    public String getSender() {
        // The sender is read from the first part only.
        if (messages != null && messages.length > 0 && messages[0] != null) {
            return messages[0].getDisplayOriginatingAddress();
        } else {
            return null;
        }
    }

    public String getBody() {
        if (cachedBody == null) {
            StringBuilder bodyBuilder = null;

            if (messages != null && messages.length > 0) {
                SmsMessage message = messages[0];
                String body;
                if (message != null) {
                    body = message.getMessageBody();
                } else {
                    Logger.logError(this, "First message part was null!");
                    body = null;
                }

                if (body != null) {
                    bodyBuilder = new StringBuilder(body);
                } else {
                    // A null first body still creates an empty builder, so later parts are kept
                    // and the result is non-null.
                    Logger.logError(this, "First message part body was null! " + messages[0]);

                    bodyBuilder = new StringBuilder();
                }

                // Null parts and null bodies are skipped with a warning; e.g. bodies "Hel", null
                // and "lo" give "Hello".
                for (int i = 1; i < messages.length; i++) {
                    message = messages[i];
                    if (message != null) {
                        body = message.getMessageBody();

                        if (body != null) {
                            bodyBuilder.append(body);
                        } else {
                            Logger.logWarn(this, "Message " + i + " body was null! " + messages[i]);
                        }
                    } else {
                        Logger.logWarn(this, "Message #" + i + " was null!");
                    }
                }
            }

            // Null only when there are no parts at all.
            cachedBody = bodyBuilder != null ? bodyBuilder.toString() : null;
        }

        return cachedBody;
    }

    @Override
    public int getPartCount() {
        return getMessageCount();
    }

    @Override
    public String getNormalizedBody() {
        String body = getBody();
        // Trims first, then lowercases using the default locale.
        return body != null ? body.trim().toLowerCase() : body;
    }

    public int getMessageCount() {
        return messages == null ? 0 : messages.length;
    }

    /**
     * Registered for received SMS: while SMS protection is on, scans each message and posts a
     * notification for a suspicious one.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While SMS protection is off, the broadcast is ignored entirely.
            if (AppPrefs.isSmsProtectionEnabled()) {
                // The notification is posted with the application context, not the receiver's
                // context.
                Context appContext = context.getApplicationContext();
                PhishingScanTask.start(fromIntent(intent), (suspicious, entry) -> {
                    if (suspicious) {
                        PhishingAlertActivity.showNotification(appContext, entry);
                    }
                });
            }
        }
    }
}
