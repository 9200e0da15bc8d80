/*
 * Reports which runtime permissions the app holds for its call, SMS and contacts features by
 * asking the PermissionManager singleton about each Permission. Call permissions depend on the API
 * level: READ_PHONE_STATE and CALL_PHONE always, ANSWER_PHONE_CALLS from API 26 and READ_CALL_LOG
 * from API 28. The boolean check and the missing-list builder apply the same rules. Missing lists
 * can be turned into distinct settings titles for display. Two helpers read data these permissions
 * guard: the device's line number and a contacts lookup.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;

import com.malwarebytes.antiscam.common.helper.Permission;
import com.malwarebytes.common.CommonApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Facade class for {@link PermissionManager}
 */
public final class PermissionChecks
{
    public static void init() { }

    public static void cleanup() { }

    static {
        Logger.setEnabled(PermissionChecks.class, false);
    }

    /**
     * True only when both the call set and SMS are missing; holding either one makes it false.
     * Contacts are not considered.
     */
    public static boolean lacksAllPermissions()
    {
        return !hasCallPermissions() && !hasSmsPermission();
    }

    /**
     * {@link Permission#ANSWER_PHONE_CALLS} is only required on API 26 and above,
     * {@link Permission#READ_CALL_LOG} only on API 28 and above.
     */
    public static boolean hasCallPermissions()
    {
        // Example on API 27, this needs READ_PHONE_STATE, CALL_PHONE and ANSWER_PHONE_CALLS. The
        // READ_CALL_LOG term is true at once because SDK_INT is below P (28).
        return PermissionManager
                .getInstance()
                .isGranted(Permission.READ_PHONE_STATE)
                &&
                PermissionManager
                        .getInstance()
                        .isGranted(Permission.CALL_PHONE) &&
                (
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                                PermissionManager
                                        .getInstance()
                                        .isGranted(Permission.ANSWER_PHONE_CALLS)
                )
                &&
                (
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
                                PermissionManager
                                        .getInstance()
                                        .isGranted(Permission.READ_CALL_LOG)
                )
                ;
    }

    public static boolean hasSmsPermission()
    {
        return PermissionManager
                .getInstance()
                .isGranted(Permission.RECEIVE_SMS);
    }

    /**
     *  Get a list of all permissions we require and are not granted
     *
     * {@link Permission#ANSWER_PHONE_CALLS} only for API >= 26
     */
    public static List<Permission> getMissingPermissions()
    {
        // The result lists call permissions first, then RECEIVE_SMS, then READ_CONTACTS. An empty
        // list means nothing required is missing.
        List<Permission> missing = new ArrayList<>();

        missing.addAll(getMissingCallPermissions());

        missing.addAll(getMissingSmsPermissions());

        if ( !hasContactsPermission() )
        {
            missing.add(Permission.READ_CONTACTS);
        }

        return missing;
    }

    public static List<Permission> getMissingCallPermissions()
    {
        List<Permission> missing = new ArrayList<>();

        // Checks run in the order READ_PHONE_STATE, ANSWER_PHONE_CALLS (API 26+), CALL_PHONE,
        // READ_CALL_LOG (API 28+), and the returned list keeps that order. Keep these API gates in
        // step with hasCallPermissions.
        if ( !PermissionManager.getInstance().isGranted(Permission.READ_PHONE_STATE) ) missing.add(Permission.READ_PHONE_STATE);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            if ( !PermissionManager
                    .getInstance()
                    .isGranted(Permission.ANSWER_PHONE_CALLS) ) missing.add(Permission.ANSWER_PHONE_CALLS);
        }

        if ( !PermissionManager.getInstance().isGranted(Permission.CALL_PHONE) ) missing.add(Permission.CALL_PHONE);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !PermissionManager
                .getInstance()
                .isGranted(Permission.READ_CALL_LOG) ) missing.add(Permission.READ_CALL_LOG);

        return missing;
    }
    
    public static List<Permission> getMissingSmsPermissions()
    {
        List<Permission> missing = new ArrayList<>();

        // The returned list has at most one element.
        if ( !PermissionManager.getInstance().isGranted(Permission.RECEIVE_SMS) )
        {
            missing.addAll(Collections.singleton(Permission.RECEIVE_SMS));
        }

        return missing;
    }

    /**
     * Get current device phone number. If unknown, an empty string returned.
     */
    public static String getDefaultPhoneNumber()
    {
        // The permission check comes before getLine1Number is called, so a missing
        // READ_PHONE_STATE returns the empty string without touching the telephony API.
        TelephonyManager tm = (TelephonyManager) CommonApp.getService(Context.TELEPHONY_SERVICE);

        // no permissions
        if ( !PermissionManager.getInstance().isGranted(Permission.READ_PHONE_STATE) ) {
            return "";
        }

        try
        {
            String phoneNumber = tm.getLine1Number();
            // The raw line-1 number is passed through PhoneNumberInfo and its display form is
            // returned. A SecurityException below gives the same empty string as the
            // missing-permission case, so callers cannot tell the two apart.
            return new PhoneNumberInfo(phoneNumber).getDisplayNumber();

        } catch (SecurityException s)
        {
            Logger.logError(PermissionChecks.class, "getDefaultPhoneNumber", s);
            return "";
        }
    }

    /**
     * Check if the given phone number is in device's contact book
     *
     * @return {@code true} if the number is in the contact book
     */
    public static boolean isNumberInContacts(String phoneNumber)
    {
        // Uri.encode escapes characters such as '+' or spaces so the number can be appended as one
        // path segment of the PhoneLookup filter URI.
        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        final String[] selectionColumns = {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME};

        // Try-with-resources closes the cursor. A null cursor counts as zero rows, and any
        // exception, such as a SecurityException without READ_CONTACTS, is logged and yields
        // false.
        try (Cursor alterNumberCursor = CommonApp.getAppContext().getContentResolver()
                .query(lookupUri, selectionColumns, null, null, null))
        {
            int countPhoneCursor = 0;
            if ( alterNumberCursor != null )
            {
                countPhoneCursor = alterNumberCursor.getCount();
            }

            return countPhoneCursor > 0;
        } catch (Exception e)
        {
            Logger.logError(PermissionChecks.class, e);
        }

        return false;
    }

    public static boolean hasContactsPermission()
    {
        return PermissionManager
                .getInstance()
                .isGranted(Permission.READ_CONTACTS);
    }

    /**
     * Collects each permission's settings title into a HashSet, so permissions sharing a title
     * appear once. The array order does not follow the list order, and an empty list gives an
     * empty array.
     */
    public static String[] toPermissionStrings(List<Permission> missing)
    {
        Set<String> distinctStrings = new HashSet<>();

        for ( int i = 0; i < missing.size(); i++ )
        {
            distinctStrings.add(missing.get(i).getSettingsTitle());
        }
        return distinctStrings.toArray(new String[0]);
    }
}
