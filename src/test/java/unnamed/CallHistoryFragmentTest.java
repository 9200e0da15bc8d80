package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.malwarebytes.antiscam.common.model.CallBlockerHistoryEntry;
import com.malwarebytes.antiscam.common.model.CallBlockerReportType;
import com.malwarebytes.antiscam.common.service.CallBlockerService;
import com.malwarebytes.antiscam.report.CallBlockerReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryFragmentTest {

    @Test
    public void historyTabListsAFlaggedCallAndItsReportButtonOpensTheReport() throws Exception {
        HistoryDatabase.getInstance().clearHistory();
        CallBlockerFacade.addHistoryEntry(new CallBlockerHistoryEntry("+12125550100", CallBlockerService.TYPE_WARNED_SCAM, System.currentTimeMillis()));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallHistoryFragment()).commitNow();

        RecyclerView list = activity.findViewById(R.id.call_history_list);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Received: 0 minutes ago", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.item_details_text)).getText().toString());
        list.getChildAt(0).findViewById(R.id.item_action).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(CallBlockerReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(CallBlockerReportType.CALL_HISTORY, report.getSerializableExtra("extra_report_type"));
    }
}
