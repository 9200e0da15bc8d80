package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.malwarebytes.antiscam.dashboard.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BlockedNumbersFragmentTest {

    private FragmentActivity activity;

    @Test
    public void numbersAreAddedThroughTheDialogListedRemovedAndKept() throws Exception {
        CallBlockerDatabase.getInstance().clearCustomEntries();
        activity = startOnBlockedTab();
        waitFor(() -> activity.findViewById(R.id.empty_list_layout).getVisibility() == View.VISIBLE);

        AlertDialog dialog = openAddDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextInputLayout inputLayout = dialog.findViewById(R.id.inputLayoutNumber);
        assertEquals(activity.getString(R.string.snackbar_invalid_phone_number), String.valueOf(inputLayout.getError()));
        assertTrue("an empty number keeps the dialog open", dialog.isShowing());
        enter(dialog, "+1 212 555 0100");
        enter(openAddDialog(), "(202) 555-0147");

        RecyclerView list = activity.findViewById(R.id.call_entry_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.item_clear_image).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, CallBlockerFacade.getDbEntries().size());

        activity = startOnBlockedTab();
        RecyclerView newList = activity.findViewById(R.id.call_entry_list);
        waitFor(() -> newList.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, newList.getVisibility());
    }

    private static FragmentActivity startOnBlockedTab() {
        AppPrefs.putValueByRes(R.string.pref_name_intro_done, true);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ((TabLayout) screen.findViewById(R.id.homeTabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private AlertDialog openAddDialog() {
        activity.findViewById(R.id.add_number_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void enter(AlertDialog dialog, String number) {
        ((android.widget.TextView) dialog.findViewById(R.id.etPhone)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a valid number closes the dialog", !dialog.isShowing());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
