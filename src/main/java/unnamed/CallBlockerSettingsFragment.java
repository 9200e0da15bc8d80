/*
 * Builds the call blocker settings screen from an XML resource and binds its switches and list
 * options in onBindPreferences, which stores each preference in a field that the other methods use
 * afterwards. Turning the call blocker or SMS protection on checks the needed permission first,
 * then either applies the change or launches PermissionActivity. Turning one off asks in a dialog,
 * and only the OK button changes the switch. The list options open their own dialog fragments
 * targeted at this fragment and update their summaries when a new value is accepted. Each time the
 * screen is shown, onScreenShown reapplies the stored flags and the contacts permission, and may
 * open the phone number dialog once if the arguments asked for it.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.snackbar.Snackbar;
import com.malwarebytes.antiscam.AntiScamApp;
import com.malwarebytes.antiscam.common.helper.Permission;
import com.malwarebytes.antiscam.common.service.CallBlockerService;
import com.malwarebytes.antiscam.common.view.CallBlockerSensitivityPreference;
import com.malwarebytes.antiscam.common.view.CallBlockerWarnPreference;
import com.malwarebytes.antiscam.common.view.ContactsListPreference;
import com.malwarebytes.antiscam.common.view.PhoneNumberPreference;
import com.malwarebytes.antiscam.intro.PermissionStage;
import com.malwarebytes.antiscam.intro.permission.PermissionActivity;

import java.util.Collections;
import java.util.List;

public class CallBlockerSettingsFragment extends PreferenceFragmentCompat implements ScreenLifecycle {

    private SwitchPreferenceCompat callBlockerSwitch;
    private PhoneNumberPreference phoneNumberPref;
    private ContactsListPreference contactsPref;
    private ListPreference sensitivityPref;
    private SwitchPreferenceCompat smsProtectSwitch;
    private ListPreference warnPref;
    private ListPreference smsWarnPref;
    private ListPreference callWarnPref;

    /**
     * Kept from onViewCreated as the first choice of anchor for the invalid number snackbar.
     */
    private View rootView;

    /**
     * True only when getArguments() holds extra_key_ask_phone_verify set to true. Null arguments count as false.
     */
    private boolean hasPendingPhoneVerify() {
        return getArguments() != null && getArguments().getBoolean("extra_key_ask_phone_verify", false);
    }

    private void clearPendingPhoneVerify() {
        // Removing the flag makes the request one-shot: later calls to hasPendingPhoneVerify
        // return false.
        removeExtra("extra_key_ask_phone_verify");
    }

    private void removeExtra(String key) {
        if (getArguments() != null) {
            // Nothing happens when the fragment has no arguments.
            getArguments().remove(key);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Loads the preference tree that onBindPreferences looks up by key.
        addPreferencesFromResource(R.xml.settings_call_blocker);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onBindPreferences() {
        // Each key must exist in the XML with the cast type; a missing key makes findPreference
        // return null and the first setViewId or setSummary call on it throw.
        callBlockerSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_key_call_blocker));
        sensitivityPref = (ListPreference) findPreference(getString(R.string.settings_key_call_blocker_sensitivity));

        smsWarnPref = (ListPreference) findPreference(getString(R.string.settings_key_call_blocker_warn_sms));
        callWarnPref = (ListPreference) findPreference(getString(R.string.settings_key_call_blocker_warn_call));
        warnPref = (ListPreference) findPreference(getString(R.string.settings_key_call_blocker_warn_ui));

        phoneNumberPref = (PhoneNumberPreference) findPreference(getString(R.string.settings_key_phone_number));
        contactsPref = (ContactsListPreference) findPreference(getString(R.string.settings_key_contact_access));
        smsProtectSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_key_sms_protection));

        phoneNumberPref.setViewId(R.id.pref_phone_number);
        // The change listener always returns false, and the click listener opens this fragment's
        // own dialog instead of the preference's default one.
        phoneNumberPref.setOnPreferenceChangeListener((preference, newValue) -> onPhoneNumberChanged(preference, newValue));
        phoneNumberPref.setOnPreferenceClickListener(preference -> onPhoneNumberClick(preference));
        // This gives the SMS and call warn options their state from the phone number.
        // setCallBlockerEnabled at the end of onBindPreferences() applies them again.
        updatePhoneNumberState();

        // Sms Warn option
        smsWarnPref.setViewId(R.id.pref_sms_warn);
        smsWarnPref.setOnPreferenceChangeListener((preference, newValue) -> onSmsWarnChanged(preference, newValue));
        // The summary starts as the label of the stored value; onSmsWarnChanged keeps it current
        // afterwards.
        smsWarnPref.setSummary(smsWarnPref.getEntry());
        smsWarnPref.setOnPreferenceClickListener(preference -> showSmsWarnDialog(preference));

        // Call warn option
        callWarnPref.setViewId(R.id.pref_call_warn);
        callWarnPref.setOnPreferenceChangeListener((preference, newValue) -> onCallWarnChanged(preference, newValue));
        callWarnPref.setOnPreferenceClickListener(preference -> showCallWarnDialog(preference));
        callWarnPref.setSummary(callWarnPref.getEntry());

        // Warn option
        warnPref.setViewId(R.id.pref_warn_ui);
        warnPref.setSummary(warnPref.getEntry());
        warnPref.setOnPreferenceClickListener(preference -> showWarnDialog(preference));
        warnPref.setOnPreferenceChangeListener((preference, newValue) -> onWarnChanged(preference, newValue));

        // Contact permission
        contactsPref.setViewId(R.id.pref_contact_access);
        contactsPref.setOnPreferenceClickListener(preference -> requestContactsPermission(preference));
        // Only the warning and summary follow the current contacts permission here; enabled state
        // comes later from setCallBlockerEnabled.
        setContactsEnabled(PermissionChecks.hasContactsPermission());

        // Sensitivity
        sensitivityPref.setViewId(R.id.pref_call_blocker_sensitivity);
        // Starts as the label of the stored sensitivity; onSensitivityChanged updates it.
        sensitivityPref.setSummary(sensitivityPref.getEntry());
        sensitivityPref.setNegativeButtonText(R.string.common_cancel);
        sensitivityPref.setOnPreferenceChangeListener((preference, newValue) -> onSensitivityChanged(preference, newValue));
        sensitivityPref.setOnPreferenceClickListener(preference -> showSensitivityDialog(preference));

        // SMS protect
        smsProtectSwitch.setViewId(R.id.pref_sms_protection);
        smsProtectSwitch.setOnPreferenceChangeListener((preference, newValue) -> onSmsProtectToggled(preference, newValue));

        // Call blocker
        callBlockerSwitch.setViewId(R.id.pref_call_blocker);
        callBlockerSwitch.setOnPreferenceChangeListener((preference, newValue) -> onCallBlockerToggled(preference, newValue));

        // version number
        findPreference(getString(R.string.settings_key_version_number))
                .setSummary(AppPrefs.getVersionName());

        // Clicking opens the false-positive report page, with a copy-to-clipboard fallback.
        findPreference(getString(R.string.settings_key_report_false_positive))
                .setOnPreferenceClickListener(preference -> confirmCopyToClipboard(preference));

        // Clicking asks for confirmation, then resets and restarts at the intro.
        findPreference(getString(R.string.settings_key_reset))
                .setOnPreferenceClickListener(preference -> confirmReset(preference));

        // Runs last because it overrides the warn-option state set earlier in onBindPreferences().
        setCallBlockerEnabled(callBlockerSwitch.isChecked());
    }

    /**
     * Expects newValue to be a PhoneNumberInfo; a value of another type throws ClassCastException.
     * A null value or an empty display number shows the snackbar. Returning false means the
     * preference does not store newValue through this path, and updatePhoneNumberState reads the
     * number back from phoneNumberPref.getText().
     */
    private boolean onPhoneNumberChanged(Preference preference, Object newValue) {
        if (newValue == null || StringUtils.isEmpty(((PhoneNumberInfo) newValue).getDisplayNumber())) {
            // Snackbar for invalid phone number
            Snackbar.make(getAnchorView(), R.string.snackbar_invalid_phone_number, Snackbar.LENGTH_SHORT).show();
        }
        updatePhoneNumberState();
        return false;
    }

    private boolean onPhoneNumberClick(Preference preference) {
        showPhoneNumberDialog();
        // Returning true marks the click handled, so the preference does not also open its default
        // dialog.
        return true;
    }

    /**
     * newValue is used as an index into smsWarnPref.getEntries(). For example, "2" selects the third
     * element. A non-numeric value throws NumberFormatException, and an index that is too large
     * throws ArrayIndexOutOfBoundsException. onCallWarnChanged, onWarnChanged and
     * onSensitivityChanged follow the same rule.
     */
    private boolean onSmsWarnChanged(Preference preference, Object newValue) {
        int valuePosition = Integer.parseInt(String.valueOf(newValue));
        CharSequence summary = smsWarnPref.getEntries()[valuePosition];
        smsWarnPref.setSummary(summary);
        // Allow preference store this state
        return true;
    }

    private boolean showSmsWarnDialog(Preference preference) {
        // The dialog gets the preference key and the SMS-specific message; setTargetFragment with
        // request code 0 lets it report back to this fragment.
        final DialogFragment dialogFragment = CallBlockerWarnPreference.WarnDialogFragment.newInstance(preference.getKey(), getString(R.string.call_blocker_warn_sms_dialog));
        dialogFragment.setTargetFragment(this, 0);
        // All three warn dialogs use this same tag.
        dialogFragment.show(requireFragmentManager(), "CallBlockerWarnPreference$PreferenceKey");
        // Returning true stops the ListPreference's own dialog from opening as well.
        return true;
    }

    private boolean onCallWarnChanged(Preference preference, Object newValue) {
        int valuePosition = Integer.parseInt(String.valueOf(newValue));
        CharSequence summary = callWarnPref.getEntries()[valuePosition];
        callWarnPref.setSummary(summary);
        // Allow preference store this state
        return true;
    }

    private boolean showSensitivityDialog(Preference preference) {
        // Same pattern as showSmsWarnDialog, but the sensitivity dialog takes only the key.
        final DialogFragment dialogFragment = CallBlockerSensitivityPreference.SensitivityDialogFragment.newInstance(preference.getKey());
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(requireFragmentManager(), "CallBlockerSensitivityPreference$OptionsFragment");
        return true;
    }

    private boolean showWarnDialog(Preference preference) {
        // Same as showSmsWarnDialog except for the general warn message.
        final DialogFragment dialogFragment = CallBlockerWarnPreference.WarnDialogFragment.newInstance(preference.getKey(), getString(R.string.call_blocker_warn_dialog));
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(requireFragmentManager(), "CallBlockerWarnPreference$PreferenceKey");
        return true;
    }

    private boolean onWarnChanged(Preference preference, Object newValue) {
        int valuePosition = Integer.parseInt(String.valueOf(newValue));
        CharSequence summary = warnPref.getEntries()[valuePosition];
        warnPref.setSummary(summary);
        // Allow preference store this state
        return true;
    }

    private boolean requestContactsPermission(Preference preference) {
        // Without the permission, the user is sent to the app's system settings with request code
        // 4567 and true is returned; onActivityResult handles that code. With the permission,
        // enableContacts sets the enabled summary.
        if (!PermissionChecks.hasContactsPermission()) {
            // Show permission dialog
            showPermissionDialog(Collections.singletonList(Permission.READ_CONTACTS), 4567, false);
            return true;
        } else {
            return enableContacts();
        }
    }

    private boolean onSensitivityChanged(Preference preference, Object newValue) {
        int valuePosition = Integer.parseInt(String.valueOf(newValue));
        CharSequence summary = sensitivityPref.getEntries()[valuePosition];
        sensitivityPref.setSummary(summary);
        // Allow preference store this state
        return true;
    }

    private boolean showCallWarnDialog(Preference preference) {
        final DialogFragment dialogFragment = CallBlockerWarnPreference.WarnDialogFragment.newInstance(preference.getKey(), getString(R.string.call_blocker_warn_call_dialog));
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(requireFragmentManager(), "CallBlockerWarnPreference$PreferenceKey");
        return true;
    }

    private boolean onSmsProtectToggled(Preference preference, Object newValue) {
        // newValue must be a Boolean, as the switch supplies.
        boolean enabled = (Boolean) newValue;
        if (enabled) {
            return enableSmsProtection();
        } else {
            // Returning false below keeps the switch on; only OK in this dialog turns it off
            // through disableSmsProtection, and cancel leaves it unchanged.
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.sms_protection_disable_warning_title)
                    .setMessage(R.string.sms_protection_disable_warning_message)
                    .setPositiveButton(R.string.common_ok, (dialog, which) -> disableSmsProtection(dialog, which))
                    .setNegativeButton(R.string.common_cancel, null)
                    .show();

            return false;
        }

    }

    private void disableSmsProtection(DialogInterface dialog, int which) {
        // setChecked changes the switch directly, without running onSmsProtectToggled again.
        setSmsProtection(false);
    }

    private boolean onCallBlockerToggled(Preference preference, Object newValue) {
        boolean enabled = (Boolean) newValue;
        if (enabled) {
            return enableCallBlocker();
        } else {
            // As with SMS protection, false keeps the switch on until OK runs disableCallBlocker.
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.call_blocker_disable_warning_title)
                    .setMessage(R.string.call_blocker_disable_warning_message)
                    .setPositiveButton(R.string.common_ok, (dialog, which) -> disableCallBlocker(dialog, which))
                    .setNegativeButton(R.string.common_cancel, null)
                    .show();

            return false;
        }
    }

    private void disableCallBlocker(DialogInterface dialog, int which) {
        // Unchecks the switch and also disables the dependent options, unlike a plain setChecked.
        setCallBlockerEnabled(false);
    }

    private boolean confirmCopyToClipboard(final Preference preference) {
        final String copyString = getString(R.string.false_positive_url);

        // The dialog appears only when UiUtils.openUrl returns false, and offers to copy the same
        // string to the clipboard.
        if (!UiUtils.openUrl(requireActivity(), copyString)) {
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.common_failed)
                    .setMessage(getString(R.string.dialog_copy_message, copyString))
                    .setPositiveButton(R.string.common_copy, (dialog, which) -> copyToClipboard(copyString, dialog, which))
                    .show();
        }
        // Returning false leaves the click unmarked, so the preference's own click handling still
        // runs after the listener.
        return false;
    }

    private void copyToClipboard(String copyString, DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.dialog_copy_clipboard_label), copyString);
        // getSystemService can return null; then nothing is copied but the dialog still closes.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        dialog.dismiss();
    }

    private boolean confirmReset(final Preference preference) {
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_reset_app_settings_title)
                .setMessage(getString(R.string.dialog_reset_app_settings_message))
                .setPositiveButton(R.string.dialog_reset_app_settings_positive_button, (dialog, which) -> onResetConfirmed(dialog, which))
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> dismissDialog(dialog, which))
                .show();
        return false;
    }

    /**
     * Static because it touches only the dialog and the app singleton; the dialog is dismissed
     * before restartToIntro runs.
     */
    private static void onResetConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        AntiScamApp.getInstance().restartToIntro();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4567 is the code passed by requestContactsPermission to showPermissionDialog; on return
        // from system settings the contacts summary is refreshed and a pending phone verify is
        // handled.
        if (requestCode == 4567) {
            setContactsEnabled(PermissionChecks.hasContactsPermission());
            checkPendingPhoneVerify();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * smsWarnPref and callWarnPref get enabled only for a non-empty number that PhoneNumberInfo
     * reports as valid. Otherwise the prompt is shown.
     */
    private void updatePhoneNumberState() {
        String phoneNumberValue = phoneNumberPref.getText();

        if (StringUtils.isNotEmpty(phoneNumberValue) && new PhoneNumberInfo(phoneNumberValue).isValid()) {
            phoneNumberPref.setSummary(phoneNumberValue);
            phoneNumberPref.showWarning(false);
            smsWarnPref.setEnabled(true);
            callWarnPref.setEnabled(true);
        } else {
            phoneNumberPref.setSummary(R.string.phone_number_dialog_prompt);
            phoneNumberPref.showWarning(true);
            smsWarnPref.setEnabled(false);
            callWarnPref.setEnabled(false);
        }
    }

    /**
     * The switch and every dependent option are set together. The two warn options need enabled
     * plus non-empty phone text; unlike updatePhoneNumberState this does not call isValid, so a
     * non-empty number that fails validation still leaves them enabled while the blocker is on.
     */
    private void setCallBlockerEnabled(boolean enabled) {
        String phoneNumberValue = phoneNumberPref.getText();

        callBlockerSwitch.setChecked(enabled);
        phoneNumberPref.setEnabled(enabled);
        sensitivityPref.setEnabled(enabled);
        warnPref.setEnabled(enabled);
        contactsPref.setEnabled(enabled);

        smsWarnPref.setEnabled(enabled && !StringUtils.isEmpty(phoneNumberValue));
        callWarnPref.setEnabled(enabled && !StringUtils.isEmpty(phoneNumberValue));
    }

    private void setSmsProtection(boolean enabled) {
        smsProtectSwitch.setChecked(enabled);
    }

    private void setContactsEnabled(boolean enabled) {
        // Changes only the warning flag and summary text; whether contactsPref is enabled is left
        // to setCallBlockerEnabled.
        contactsPref.showWarning(!enabled);
        contactsPref.setSummary(enabled ? R.string.contact_access_pref_summary_enabled : R.string.contact_access_pref_summary_disabled);
    }

    private void showPhoneNumberDialog() {
        // The preference builds the dialog, and this fragment is set as its target before it is
        // shown.
        final DialogFragment dialogFragment = phoneNumberPref.createDialog();
        dialogFragment.setTargetFragment(this, 0);
        // Any exception from requireFragmentManager or show is caught and dropped, so the dialog
        // simply doesn't appear; requireFragmentManager throws IllegalStateException when the
        // fragment is not attached.
        try {
            dialogFragment.show(requireFragmentManager(), null);
        } catch (Exception e) {
            // Ignore
        }
    }

    public void checkPendingPhoneVerify() {
        // The flag is cleared before AppPrefs is checked, so the request is used up even when the
        // call blocker is off and no dialog appears.
        if (hasPendingPhoneVerify()) {
            clearPendingPhoneVerify();
            if (AppPrefs.isCallBlockerEnabled()) {
                showPhoneNumberDialog();
            }
        }
    }

    /**
     * Returns whether contacts access is active now; without the permission it launches
     * PermissionActivity for the contacts stage and returns false.
     */
    private boolean enableContacts() {
        if (PermissionChecks.hasContactsPermission()) {
            // No need to ask for permission
            setContactsEnabled(true);
            return true;
        } else {
            // Request permission
            PermissionActivity.launch(requireActivity(), PermissionStage.MISSING_CONTACTS);

            return false;
        }
    }

    /**
     * true lets the switch store the new on state; false leaves it off while PermissionActivity
     * asks for the SMS permission.
     */
    private boolean enableSmsProtection() {
        if (PermissionChecks.hasSmsPermission()) {
            // No need to ask for permission
            setSmsProtection(true);
            return true;
        } else {
            // Request permission
            PermissionActivity.launch(requireActivity(), PermissionStage.MISSING_SMS_PROTECTION);

            return false;
        }
    }

    /**
     * With call permissions the options are enabled and CallBlockerService is started before true
     * is returned; otherwise PermissionActivity is launched and the switch stays off.
     */
    private boolean enableCallBlocker() {
        if (PermissionChecks.hasCallPermissions()) {
            // No need to ask for permission
            setCallBlockerEnabled(true);
            CallBlockerService.start(requireContext());
            return true;
        } else {
            // Request permission
            PermissionActivity.launch(requireActivity(), PermissionStage.MISSING_CALL_BLOCKER);

            return false;
        }
    }

    /**
     * Opens this package's app details page in the system settings. The result returns to onActivityResult
     * under requestCode.
     */
    private void showPermissionDialog(List<Permission> permissions, int requestCode, boolean forSmsProtection) {
        // The permission names are joined with a comma and space, so two permissions read as
        // first, second, and inserted into an HTML string chosen by forSmsProtection.
        Spanned message = Html.fromHtml(getString(
                forSmsProtection ? R.string.dialog_msg_failed_to_enable_permissions : R.string.dialog_msg_failed_to_enable_permissions_call,
                StringUtils.join(PermissionChecks.toPermissionStrings(permissions), ", ")));

        UiUtils.showToast(getActivity(), message, R.color.red);

        // The package name in the Uri is fixed in code rather than read from the context.
        startActivityForResult(new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.malwarebytes.antiscam")), requestCode);
    }

    /**
     * Returns null when neither rootView nor getView() is available.
     */
    private View getAnchorView() {
        if (rootView != null) {
            return rootView;
        } else if (getView() != null) {
            return getView();
        } else {
            return null;
        }
    }

    @Override
    public void onScreenShown() {
        Logger.logDebug(this, "onFragmentResumed: " + getArguments());

        // Rereads the stored call blocker and SMS protection flags and the contacts permission
        // each time the screen is shown, so the switches match them even if they changed while the
        // screen was hidden.
        boolean isEnabled = AppPrefs.isCallBlockerEnabled();
        setCallBlockerEnabled(isEnabled);

        boolean smsProtect = AppPrefs.isSmsProtectionEnabled();
        setSmsProtection(smsProtect);

        boolean contactsReadable = PermissionChecks.hasContactsPermission();
        setContactsEnabled(contactsReadable);

        // Runs after setCallBlockerEnabled, so phoneNumberPref already has its current enabled
        // state before its dialog may open.
        checkPendingPhoneVerify();
    }

    @Override
    public void onScreenHidden() {
        // Only logs; nothing is saved or released when the screen is hidden.
        Logger.logDebug(this, "onFragmentPaused: " + getArguments());
    }

}
