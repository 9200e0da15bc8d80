/*
 * Screen for reporting a phone number. It shows a number field, four reason checkboxes, a date
 * line and a comment box, and adds a report item to the options menu. When the arguments carry a
 * history entry, the number is prefilled and locked; otherwise the user types one and the report
 * type defaults to MANUAL. Tapping report validates an editable number, records it through
 * CallBlockerFacade and sends a telemetry report when a network is available. It then asks the
 * hosting FragmentHost to show the success fragment. A matching call in the device call log adds
 * call type, duration and sometimes time to the report.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.malwarebytes.antiscam.common.model.CallBlockerCallType;
import com.malwarebytes.antiscam.common.model.CallBlockerHistoryEntry;
import com.malwarebytes.antiscam.common.model.CallBlockerReportType;
import com.malwarebytes.antiscam.common.model.CallBlockerTimeSource;
import com.malwarebytes.antiscam.common.service.CallBlockerService;
import com.malwarebytes.antiscam.common.view.PhoneEditText;

import java.util.HashMap;
import java.util.Map;

public class ReportCallFragment extends Fragment {

    private PhoneEditText phoneInput;
    private TextView introText;
    private CheckBox robocallCheckBox;
    private CheckBox hungupCheckBox;
    private CheckBox otherCheckBox;
    private CheckBox phishingCheckBox;
    private TextView dateText;
    private EditText descriptionInput;
    private TextView errorText;

    /**
     * Set only when the attaching context implements FragmentHost; while it is null, no success
     * screen is shown.
     */
    private FragmentHost host;

    /**
     * Comes from the arguments and stays null for a manual report. saveReport uses its timestamp
     * as the call time.
     */
    private CallBlockerHistoryEntry entry = null;
    /**
     * When an entry is present, onViewCreated returns before the MANUAL default is applied, so
     * this keeps the argument's value, which may be null.
     */
    private CallBlockerReportType reportType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would never get onCreateOptionsMenu and the report item
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_call, container, false);
        phoneInput = view.findViewById(R.id.phone);
        introText = view.findViewById(R.id.report_call_intro);
        robocallCheckBox = view.findViewById(R.id.report_robocall_sp);
        hungupCheckBox = view.findViewById(R.id.report_hungup_sp);
        otherCheckBox = view.findViewById(R.id.report_other_sp);
        phishingCheckBox = view.findViewById(R.id.report_phishing_sp);
        dateText = view.findViewById(R.id.call_date);
        descriptionInput = view.findViewById(R.id.user_comment);
        errorText = view.findViewById(R.id.phone_editText_error);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_report, menu);
        if (menu.findItem(R.id.report_btn_menu) != null) {
            menu.findItem(R.id.report_btn_menu).setTitle(getString(R.string.spam_report_btn).toUpperCase());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.report_btn_menu) {
            String localNumber;

            // A null text becomes the empty string, which PhoneNumberInfo then validates like any
            // other input.
            if (phoneInput.getText() != null) {
                localNumber = phoneInput.getText().toString().trim();
            } else {
                localNumber = "";
            }

            final PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(localNumber);

            // Only an editable number is checked. A locked number taken from a history entry is
            // submitted even when PhoneNumberInfo rejects it.
            if (phoneInput.isEnabled() && !phoneNumberInfo.isValid()) {
                // Clearing focus means the next tap on the field fires onFocusChanged with
                // hasFocus true, and that hides the error again.
                phoneInput.clearFocus();
                errorText.setVisibility(View.VISIBLE);
                // Returning true marks the item as handled; nothing is submitted while the error
                // is shown.
                return true;
            }

            submitReport(phoneNumberInfo);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentHost) {
            this.host = (FragmentHost) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the validation error as soon as the field gains focus.
        phoneInput.setOnFocusChangeListener(this::onFocusChanged);

        // fromHtml turns the markup in the string resource into styled text.
        introText.setText(Html.fromHtml(getString(R.string.report_call_intro)));

        Bundle arguments = getArguments();
        if (arguments != null) {

            reportType = (CallBlockerReportType) getArguments().getSerializable("extra_report_type");
            entry = (CallBlockerHistoryEntry) getArguments().getSerializable("extra_entry");

            if (entry != null) {
                PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(entry.getSource());
                // The formatter is enabled only for a number that parses as valid, so an
                // unparsable source is shown as stored.
                phoneInput.setFormatterEnabled(phoneNumberInfo.isValid());
                phoneInput.setText(entry.getSource());
                // Locks the number so that the report stays tied to the history entry.
                phoneInput.setEnabled(false);
                // Prechecked only for a spoof warning.
                robocallCheckBox.setChecked(entry.getType() == CallBlockerService.TYPE_WARNED_SPOOF);
                dateText.setText(DateFormatter.formatRelative(entry.getTimestamp(), getString(R.string.data_source)));
                // Returns early and skips the manual-mode setup below: the field stays disabled,
                // unfocused, and dated from the entry.
                return;
            }

        }

        if (reportType == null) {
            reportType = CallBlockerReportType.MANUAL;
        }

        // Manual mode: the field is editable and focused, and the date shown is the current time.
        phoneInput.setFormatterEnabled(true);
        phoneInput.setEnabled(true);
        phoneInput.requestFocus();
        dateText.setText(DateFormatter.formatRelative(System.currentTimeMillis(), getString(R.string.data_source)));

    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Either argument may be null; onViewCreated then falls back to manual mode or to the MANUAL
     * type.
     */
    public static ReportCallFragment newInstance(CallBlockerHistoryEntry entry, CallBlockerReportType reportType) {
        ReportCallFragment fragment = new ReportCallFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_entry", entry);
        args.putSerializable("extra_report_type", reportType);
        fragment.setArguments(args);
        return fragment;
    }

    private void submitReport(PhoneNumberInfo phoneNumberInfo) {
        String message = descriptionInput.getText().toString();

        // All four reason keys are always present, each mapped to true or false.
        Map<String, Boolean> reportReasons = new HashMap<>();
        reportReasons.put("robo", robocallCheckBox.isChecked());
        reportReasons.put("hungup", hungupCheckBox.isChecked());
        reportReasons.put("phishing", phishingCheckBox.isChecked());
        reportReasons.put("other", otherCheckBox.isChecked());

        // A number already on the user's blocked list is refused with a toast. Sending needs a network, but
        // marking history, the reload broadcast and the success screen run either way.
        if (CallBlockerFacade.addDbEntry(phoneNumberInfo)) {
            if (NetworkUtils.isNetworkAvailable()) {
                saveReport(phoneNumberInfo, message, reportReasons);
            } else {
                Toast.makeText(requireContext(), R.string.spam_reporting_no_internet, Toast.LENGTH_SHORT).show();
            }

            CallBlockerFacade.setHistoryAction(phoneNumberInfo.getPreferredNumber(), 2);

            // Goes through LocalBroadcastManager, so only receivers registered in this app process
            // get the reload request.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("reload_history_items"));

            // Hides the keyboard before the host swaps in the success fragment.
            KeyboardUtils.hideKeyboard(getActivity());
            showSuccessScreen();
        } else {
            Toast.makeText(requireContext(), R.string.spam_reporting_failed_invalid_number, Toast.LENGTH_SHORT).show();
        }
    }

    private void showSuccessScreen() {
        if (host != null) {
            host.showFragment(new ReportSuccessFragment());
        }
    }

    private void saveReport(PhoneNumberInfo phoneNumberInfo, String message, Map<String, Boolean> reportReasons) {

        // The report always carries the comment, the plain number, the validity flag and the entry
        // method, even when the number is invalid.
        CallBlockerReport.Builder reportBuilder = new CallBlockerReport.Builder()
                .setComment(message)
                .setPhoneNumber(phoneNumberInfo.getPlainNumber())
                .setReasons(reportReasons)
                .setValidity(phoneNumberInfo.isValid())
                .setEntryMethod(reportType);

        // Without the contacts permission, the inContacts value is never set on the report.
        if (PermissionChecks.hasContactsPermission()) {
            boolean inContacts = PermissionChecks.isNumberInContacts(phoneNumberInfo.getPreferredNumber());
            reportBuilder.setInContacts(inContacts);
        }

        // A history entry with a positive timestamp gives the call time with source HISTORY.
        // Otherwise the time is now with source AUTO; for example, a zero timestamp falls to AUTO.
        if (entry != null && entry.getTimestamp() > 0) {
            reportBuilder.setTimeOfCall(entry.getTimestamp())
                    .setTimeSource(CallBlockerTimeSource.HISTORY);
        } else {
            reportBuilder.setTimeOfCall(System.currentTimeMillis())
                    .setTimeSource(CallBlockerTimeSource.AUTO);
        }

        // Retrieve current user country code
        PhoneNumberInfo userNumberInfo = new PhoneNumberInfo(AppPrefs.RetrySettings.getCountryCode());

        // The country code and mask are added only for a valid number. The mask is added only when
        // the stored user country code also parses and matches; for example, a reported number and
        // user code in the same country get a mask, while different countries get only the country
        // code.
        if (phoneNumberInfo.isValid()) {
            if (userNumberInfo.isValid() && userNumberInfo.getCountryCode().equals(phoneNumberInfo.getCountryCode())) {
                // Note that we are using International number if masks are to be compared
                final String mask = MaskUtils.createMask(phoneNumberInfo.getInternationalNumber(), userNumberInfo.getInternationalNumber(), true);
                reportBuilder.setMask(mask);
            }

            reportBuilder.setCountryCode(phoneNumberInfo.getCountryCode());
        }

        // The call log is matched by exact string, so the national form is tried when the
        // preferred form finds nothing. This local variable hides the entry field for the rest of
        // the method.
        CallLogEntry entry = findCallLogEntry(phoneNumberInfo.getPreferredNumber());
        if (entry == null) {
            entry = findCallLogEntry(phoneNumberInfo.getNationalNumber());
        }

        if (entry != null) {
            // A manual report takes the time from the call log, with source SYSTEM, replacing the
            // time chosen above. Any other type keeps that time and adds only the call type and
            // duration.
            if (CallBlockerReportType.MANUAL.equals(reportType)) {
                reportBuilder
                        .setCallType(CallBlockerCallType.fromCallLogType(entry.type))
                        .setDurationSecs(entry.duration)
                        .setTimeOfCall(entry.date)
                        .setTimeSource(CallBlockerTimeSource.SYSTEM);
            } else {
                reportBuilder
                        .setCallType(CallBlockerCallType.fromCallLogType(entry.type))
                        .setDurationSecs(entry.duration);
            }
        }

        // The report is sent as a user action with the category "behaviour" and the action
        // "report".
        TelemetryReports.sendUserAction("behaviour", "report", reportBuilder.build());
    }

    /**
     * Returns the newest matching call log row, since rows are sorted by date descending. It
     * returns null when nothing matches or the query throws, for example a SecurityException
     * without call log permission; the exception is logged, not rethrown.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @SuppressLint("MissingPermission")
    private CallLogEntry findCallLogEntry(String source) {
        try {
            Cursor cursor = getContext().getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    null,
                    CallLog.Calls.NUMBER + "=?",
                    new String[]{source},
                    CallLog.Calls.DATE + " DESC");

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return new CallLogEntry(cursor);
                }
            } finally {
                if (cursor != null) {
                    // Runs even when reading the row throws, so the cursor is never left open.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.error(this, e);
        }

        return null;
    }

    /**
     * Copies three columns from the cursor's current row: type is the raw call log type code,
     * duration is in seconds, and date is epoch milliseconds.
     */
    static class CallLogEntry {
        private int type;
        private long duration;
        private long date;

        CallLogEntry(Cursor cursor) {
            type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
            date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
        }
    }
}
