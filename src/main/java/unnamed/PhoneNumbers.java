/*
 * Formats phone numbers for display, parsing them as US numbers and falling back to simpler forms
 * when a number is invalid or cannot be parsed.
 */
package unnamed;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumbers {

    public static String formatPhoneNumber(String callerNumber) {
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // With region "US", numbers without a plus are read as US numbers; a parse failure
            // jumps to the catch.
            final Phonenumber.PhoneNumber numberProto = phoneNumberUtil.parse(callerNumber, "US");
            final boolean isValid = phoneNumberUtil.isValidNumber(numberProto);
            if (isValid) {
                // API 21 and newer use the platform formatter for the US; older devices use the
                // library's international style.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? PhoneNumberUtils.formatNumber(callerNumber, "US")
                        : phoneNumberUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
        } catch (Exception ignore) {
            return PhoneNumberUtils.formatNumber(callerNumber);
        }

        // A number that parses but is not valid comes back unchanged.
        return callerNumber;
    }

    public static String formatCallerNumber(PhoneNumberInfo info) {
        if (info.isValid()) {
            return formatPhoneNumber(info.getNumberWithPlus());
        }
        // An invalid number shows its raw text when that is non-empty, otherwise the international
        // form.
        return TextChecks.isNotEmpty(info.getRawNumber())
                ? info.getRawNumber()
                : info.getInternationalNumber();
    }
}
