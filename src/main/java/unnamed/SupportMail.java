package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A mail to support, chosen from the mail apps, with the details below the message.
 */
public class SupportMail {

    public static void send(Context context, String subject, String chooserTitle, String message, String details) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, message + "\n\n" + details);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
