/*
 * Holds one phone number in several forms: raw input, international digits without '+', national
 * number, country code, display text and a validity flag. The String constructor parses with
 * libphonenumber using "US" as the default region, and falls back to the stripped input when the
 * number is invalid. The database-entry constructor takes the stored number as either
 * international or raw text, without parsing. The getters pick a form by validity: valid numbers
 * use the formatted and international forms, while invalid ones prefer the raw input. equals and
 * hashCode compare all six fields.
 */
package unnamed;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;

/**
 * Wrapper for a phone number parsed and checked with Google libphonenumber.
 */
public class PhoneNumberInfo {
    /**
     * Indicates if the number is valid according to libphonenumber lib
     */
    private final boolean valid;

    /**
     * Number formatted for display.
     */
    private final String displayNumber;

    /**
     * E164 format number, without '+', based (probably) on the input (removing/preserving the '+')
     */
    private final String internationalNumber;

    /**
     * National number of the parsed input.
     */
    private final String nationalNumber;

    /**
     * Country code of the parsed input.
     */
    private final String countryCode;

    /**
     * Raw input number.
     */
    private final String rawNumber;

    private PhoneNumberInfo() {
        internationalNumber = null;
        rawNumber = null;
        nationalNumber = null;
        countryCode = null;
        valid = false;
        displayNumber = null;
    }

    public PhoneNumberInfo(String phone) {
        // The raw input is kept even when parsing fails, so getDisplayNumber can still show it.
        rawNumber = phone;

        // Input that StringUtils treats as empty skips parsing and falls through to the all-null
        // state at the end.
        if (StringUtils.isNotEmpty(phone)) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber parsed = null;

            try {
                // Numbers without a leading '+' are read as US numbers, so "2025550123" gets
                // country code 1, while a "+44" number keeps its own code.
                parsed = phoneUtil.parse(phone, "US");
            } catch (NumberParseException e) {
                // On a parse failure parsed stays null, and the fields take the invalid defaults
                // at the end of the constructor.
                Logger.logError(PhoneNumberInfo.class, "NumberParseException was thrown: " + e.toString());
            }

            // Validity decides the international form: a valid number is formatted as E.164 with
            // the '+' removed, so "+1 202-555-0123" gives "12025550123"; an invalid one keeps the
            // input with only spaces and '+' removed, so dashes stay.
            if (parsed != null) {
                // start with local props
                valid = phoneUtil.isValidNumber(parsed);

                // getNationalNumber returns a long, so any leading zeros of the national part are
                // lost in this string.
                nationalNumber = Long.toString(parsed.getNationalNumber());
                countryCode = Integer.toString(parsed.getCountryCode());

                // then international
                if (valid) {
                    // cut the '+' off
                    internationalNumber = phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
                } else {
                    // not a valid number: remove spaces and the '+'
                    internationalNumber = phone.replace(" ", "").replace("+", "");
                }

                // Runs after the other fields are assigned, because formatCallerNumber is handed
                // this object while only displayNumber is still unassigned.
                displayNumber = PhoneNumbers.formatCallerNumber(this);

                String nationalSignificantNumber = phoneUtil.getNationalSignificantNumber(parsed);
                Logger.logDebug(PhoneNumberInfo.class, "Number[" + phone + "] is of national - " + nationalSignificantNumber);

                String numRegion = phoneUtil.getRegionCodeForNumber(parsed);
                Logger.logDebug(PhoneNumberInfo.class, "Number[" + phone + "] with leading '+' is of region - " + numRegion);

                Logger.logDebug(PhoneNumberInfo.class, "Number[" + phone + "] input valid - " + (valid ? "Yes" : "No"));

                Logger.logDebug(PhoneNumberInfo.class, "Number[" + phone + "] international - " + internationalNumber);

                // The early return means the defaults below apply only when parsing was skipped or
                // failed; each final field is assigned exactly once on every path.
                return;
            }
        }

        internationalNumber = null;
        nationalNumber = null;
        countryCode = null;
        valid = false;
        displayNumber = null;
    }

    /**
     * An invalid custom entry keeps the stored text as raw input; every other entry is taken as
     * already in international form. National number and country code are not derived here.
     */
    public PhoneNumberInfo(CallBlockerDbEntry dbEntry) {
        if (dbEntry.isCustom()) {
            if (dbEntry.isValid()) {
                rawNumber = null;
                internationalNumber = dbEntry.getNumber();
            } else {
                rawNumber = dbEntry.getNumber();
                internationalNumber = null;
            }
        } else {
            rawNumber = null;
            internationalNumber = dbEntry.getNumber();
        }
        nationalNumber = null;
        countryCode = null;
        valid = dbEntry.isValid();
        displayNumber = PhoneNumbers.formatCallerNumber(this);
    }

    public String getRawNumber() {
        return rawNumber;
    }

    public boolean isValid() {
        return valid;
    }

    public String getInternationalNumber() {
        return internationalNumber;
    }

    public String getNumberWithPlus() {
        return "+" + internationalNumber;
    }

    public String getDisplayNumber() {
        // A valid number shows the formatted text; otherwise the raw input if it is non-empty,
        // else the international form. E.g. an invalid input "12-34" is shown as "12-34".
        return valid ? displayNumber : StringUtils.isNotEmpty(rawNumber) ? rawNumber : internationalNumber;
    }

    public String getNationalNumber() {
        return nationalNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * For invalid numbers includePlus is ignored, and the raw or international text is returned
     * unchanged.
     */
    public String getNumber(boolean includePlus) {
        if (valid) {
            return includePlus ? getNumberWithPlus() : getInternationalNumber();
        } else {
            return StringUtils.isNotEmpty(rawNumber) ? rawNumber : internationalNumber;
        }
    }

    public String getPreferredNumber() {
        return getNumber(true);
    }

    public String getPlainNumber() {
        return getNumber(false);
    }

    @Override
    public int hashCode() {
        // Starts from the class hash, then folds in each field with the multiplier 31, using the
        // same fields that equals compares.
        int result = PhoneNumberInfo.class.hashCode();
        result = 31 * result + (rawNumber != null ? rawNumber.hashCode() : 0);
        result = 31 * result + (internationalNumber != null ? internationalNumber.hashCode() : 0);
        result = 31 * result + (nationalNumber != null ? nationalNumber.hashCode() : 0);
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        result = 31 * result + (displayNumber != null ? displayNumber.hashCode() : 0);
        result = 31 * result + (valid ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        if (!(other instanceof PhoneNumberInfo)) {
            return false;
        }

        PhoneNumberInfo that = (PhoneNumberInfo) other;

        // Each of these null-safe comparisons treats two nulls as equal.
        if (rawNumber != null ? !rawNumber.equals(that.rawNumber) : that.rawNumber != null) {
            return false;
        }

        if (internationalNumber != null ? !internationalNumber.equals(that.internationalNumber) : that.internationalNumber != null) {
            return false;
        }

        if (nationalNumber != null ? !nationalNumber.equals(that.nationalNumber) : that.nationalNumber != null) {
            return false;
        }

        if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null) {
            return false;
        }

        if (displayNumber != null ? !displayNumber.equals(that.displayNumber) : that.displayNumber != null) {
            return false;
        }

        if (valid != that.valid) {
            return false;
        }

        return true;
    }

}
