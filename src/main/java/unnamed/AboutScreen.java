/*
 * An about screen that fills in version captions and values, including the SMS and call-blocker
 * database versions read from AppPrefs.Versioning, and wires each button to a handler. Copy
 * buttons first try to open their text as a link and otherwise ask before copying it to the
 * clipboard. The share and store buttons hand off to other activities. The reset button opens a
 * bottom sheet whose two buttons send support mail, one with a diagnostic report built in the
 * background and one with device details. The show and hide callbacks do nothing here.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AboutScreen extends BaseFragment implements ScreenLifecycle {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.versionCaption)).setText(getString(R.string.about_version) + ":");
        ((TextView) view.findViewById(R.id.version)).setText("1.0.0.2");

        ((TextView) view.findViewById(R.id.databaseVersionCaption)).setText(getString(R.string.about_cb_database_version) + ":");
        ((TextView) view.findViewById(R.id.databaseVersion)).setText(AppPrefs.Versioning.CallBlockerDatabaseVersion.getCallBlockerDatabaseVersion());

        ((TextView) view.findViewById(R.id.smsDatabaseVersionCaption)).setText(getString(R.string.about_sms_database_version) + ":");
        ((TextView) view.findViewById(R.id.smsDatabaseVersion)).setText(AppPrefs.Versioning.SmsDatabaseVersion.getDatabaseVersion());

        // Each button gets a method reference; the copy handlers pass the value to copy first and
        // the clipboard label second.
        view.findViewById(R.id.licenseCopy).setOnClickListener(this::onCopyLicenseClicked);
        view.findViewById(R.id.resetOnBoarding).setOnClickListener(this::onResetClicked);
        view.findViewById(R.id.siteCopy).setOnClickListener(this::onOpenSiteClicked);
        view.findViewById(R.id.menu_share).setOnClickListener(this::onShareAppClicked);
        view.findViewById(R.id.phoneNumberCopy).setOnClickListener(this::onCopyPhoneClicked);
        view.findViewById(R.id.emailAddressCopy).setOnClickListener(this::onCopyEmailClicked);
        view.findViewById(R.id.websiteCopy).setOnClickListener(this::onCopyWebsiteClicked);
    }

    private void onCopyLicenseClicked(View view) {
        showCopyConfirmation(getString(R.string.about_menu_license_code), getString(R.string.about_menu_license));
    }

    private void onResetClicked(View view) {
        showResetDialog();
    }

    private void onOpenSiteClicked(View view) {
        PlayStoreUtils.openLink(getContext());
    }

    private void onShareAppClicked(View view) {
        shareApp();
    }

    private void onCopyPhoneClicked(View view) {
        showCopyConfirmation(getString(R.string.about_menu_phone_number), getString(R.string.about_menu_phone));
    }

    private void onCopyEmailClicked(View view) {
        showCopyConfirmation(getString(R.string.about_menu_email_address), getString(R.string.about_menu_email));
    }

    private void onCopyWebsiteClicked(View view) {
        showCopyConfirmation(getString(R.string.about_menu_website_url), getString(R.string.about_menu_website));
    }

    private void showResetDialog() {
        // The sheet is built on requireActivity(), so opening it after the fragment has detached
        // throws instead of showing.
        BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
        dialog.setContentView(R.layout.dialog_reset_onboarding);
        // The sheet's update-check button builds a diagnostic report and mails it; the send-log
        // button mails device details at once.
        dialog.findViewById(R.id.updateCheckButton).setOnClickListener(view -> onCheckUpdateClicked(view));
        dialog.findViewById(R.id.sendLogButton).setOnClickListener(view -> onSendLogClicked(view));
        dialog.show();
    }

    @Override public void onScreenShown() { }

    @Override public void onScreenHidden() { }

    private void onCheckUpdateClicked(View view) {
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null,
                getString(R.string.shared_plz_wait), true, false);
        progressDialog.show();
        // The report is built on the io scheduler and handled on the main thread, where dialog and
        // mail calls must run; the stream is composed with this fragment's lifecycle binding.
        DiagnosticReport.getReport().compose(this.<String>bindToLifecycle().forSingle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new AppSubscriber<String>() {
                @Override
                public void onSuccess(String report) {
                    // Both the success path and the error path dismiss the wait dialog, so it does
                    // not stay up after the report finishes.
                    progressDialog.dismiss();
                    SupportMail.send(AboutScreen.this.requireActivity(), AboutScreen.this.getString(R.string.about_update_check_title),
                            AboutScreen.this.getString(R.string.support_caption),
                            AboutScreen.this.getString(R.string.about_update_check_msg), report);
                }

                @Override
                public void onError(Throwable error) {
                    // Base handling runs first, then the error is logged under this class before
                    // the wait dialog closes.
                    super.onError(error);

                    Logger.logError(AboutScreen.class, error);
                    progressDialog.dismiss();
                }
            });
    }

    private void onSendLogClicked(View view) {
        // Any exception from gathering details or sending is only logged, so a failed send leaves
        // the sheet open with no message to the user.
        try {
            SupportMail.send(requireActivity(), getString(R.string.about_send_log_title),
                    getString(R.string.support_caption), getString(R.string.about_send_log_msg),
                    DiagnosticReport.getDeviceDetails());
        } catch (Exception e) {
            Logger.logError(this, e);
        }
    }

    private void shareApp() {
        // Shares a plain-text message formatted with the store URL, shown through a system chooser
        // titled with the share caption.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.about_share_text, PlayStoreUtils.getStoreUrl(getContext()))), getResources().getString(R.string.about_share_app)));
    }

    private void showCopyConfirmation(final String copyMessage, final String copyKey) {
        // When openUrl returns true nothing else happens; otherwise a dialog with only a positive
        // button asks first, and closing it any other way copies nothing.
        if (!UiUtils.openUrl(requireActivity(), copyMessage)) {

            // The listener captures both strings so the clip gets the label and text chosen by the
            // caller.
            DialogInterface.OnClickListener copyListener = (dialog, which) -> copyToClipboard(copyKey, copyMessage, dialog, which);

            new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.import_settings_result_title)
                .setMessage(getString(R.string.about_copy_to_clipboard_sure, copyMessage))
                .setPositiveButton(R.string.shared_ok, copyListener)
                .show();
        }
    }

    private void copyToClipboard(String key, String text, DialogInterface dialog, int which) {
        // If no clipboard service comes back the copy is skipped, but the dialog is still
        // dismissed either way.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(key, text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        dialog.dismiss();

    }
}
