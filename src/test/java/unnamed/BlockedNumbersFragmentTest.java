package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.malwarebytes.antiscam.dashboard.MainScreen;
import com.malwarebytes.antiscam.report.CallBlockerReportActivity;
import com.malwarebytes.common.telemetry.sherlock.data.TelemetryType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Numbers reach the blocked list through the home screen's report button, and leave it from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedNumbersFragmentTest {

    @Rule
    public final StandInServerRule local = new StandInServerRule();

    @Before
    public void setUp() {
        CallBlockerDatabase.getInstance().clearCustomEntries();
    }

    @Test
    public void reportedNumberIsBlockedListedOnceAndRemoved() throws Exception {
        FragmentActivity activity = startOnBlockedTab().get();
        waitFor(() -> activity.findViewById(R.id.empty_list_layout).getVisibility() == View.VISIBLE);

        CallBlockerReportActivity report = openReport(activity);
        shadowOf(report).clickMenuItem(R.id.report_btn_menu);
        TextView error = report.findViewById(R.id.phone_editText_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Enter a valid phone number", error.getText().toString());

        submit(report, "(646) 555-0134");
        assertTrue(report.getSupportFragmentManager().findFragmentById(R.id.report_container) instanceof ReportSuccessFragment);
        waitFor(() -> local.server().records(TelemetryType.USER_ACTIONS.getStream()).size() == 1);
        assertTrue(CallBlockerFacade.getDbEntry(new PhoneNumberInfo("+16465550134")).isCustom());

        submit(openReport(activity), "(646) 555-0134");
        assertEquals("This number cannot be reported", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(1, local.server().records(TelemetryType.USER_ACTIONS.getStream()).size());

        FragmentActivity listed = startOnBlockedTab().get();
        RecyclerView list = listed.findViewById(R.id.call_entry_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.item_clear_image).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, CallBlockerFacade.getDbEntries().size());

        ActivityController<MainScreen> emptied = startOnBlockedTab();
        View emptyLayout = emptied.get().findViewById(R.id.empty_list_layout);
        RecyclerView shown = emptied.get().findViewById(R.id.call_entry_list);
        waitFor(() -> emptyLayout.getVisibility() == View.VISIBLE);

        // Coming back to the list shows what the database holds now, also when that is nothing.
        CallBlockerDatabase.getInstance().insertCustomEntry(new PhoneNumberInfo("+16465550134"));
        emptied.pause().resume();
        waitFor(() -> shown.getAdapter().getItemCount() == 1 && emptyLayout.getVisibility() == View.GONE);
        CallBlockerDatabase.getInstance().clearCustomEntries();
        emptied.pause().resume();
        waitFor(() -> shown.getAdapter().getItemCount() == 0 && emptyLayout.getVisibility() == View.VISIBLE);
    }

    private static ActivityController<MainScreen> startOnBlockedTab() {
        AppPrefs.putValueByRes(R.string.pref_name_intro_done, true);
        ActivityController<MainScreen> screen = Robolectric.buildActivity(MainScreen.class).setup();
        ((TabLayout) screen.get().findViewById(R.id.homeTabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static CallBlockerReportActivity openReport(FragmentActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        CallBlockerReportActivity report = Robolectric.buildActivity(CallBlockerReportActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return report;
    }

    private static void submit(CallBlockerReportActivity report, String number) {
        ((TextView) report.findViewById(R.id.phone)).setText(number);
        ((CheckBox) report.findViewById(R.id.report_robocall_sp)).setChecked(true);
        shadowOf(report).clickMenuItem(R.id.report_btn_menu);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
