package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;

import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Shows blocked numbers and asks for confirmation before any of them is removed.
 */
public class BlockedNumbersFragment extends cmd {

    private final CallBlockerEntryAdapter adapter;

    private RecyclerView list;
    private TextView emptyText;
    private ImageView emptyIcon;
    private LinearLayout emptyLayout;

    public BlockedNumbersFragment() {
        // Created once per fragment instance, so the adapter and its entries outlive any recreated
        // view.
        adapter = new CallBlockerEntryAdapter(entry -> showRemoveDialog(entry));
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blocked_numbers, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        list = (RecyclerView) view.findViewById(R.id.call_entry_list);
        emptyText = (TextView) view.findViewById(R.id.empty_list_text);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_list_icon);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_list_layout);

        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.a(new ls(view.getContext(), LinearLayoutManager.VERTICAL));
        list.a(new SpacingItemDecoration(view.getContext(), 8));
        list.setHasFixedSize(true);

        list.setAdapter(adapter);
        list.setAdapter(adapter);
    }

    @Override
    public void B() {
        super.B();
        loadEntries();
    }

    private void showRemoveDialog(CallBlockerDbEntry entry) {
        PhoneNumberInfo numberInfo = new PhoneNumberInfo(entry);

        // The display number fills the first format placeholder of the message resource.
        new MaterialDialog.a(q())
                .a(R.string.blocked_numbers_remove_title)
                .f(R.string.common_cancel)
                .d(r().getColor(R.color.holo_red))
                .b(R.string.common_remove)
                .b(String.format(a(R.string.blocked_numbers_remove_number_message), numberInfo.getDisplayNumber()))
                .a((dialog, which) -> onRemoveConfirmed(entry, dialog, which))
                .c();
    }

    private void onRemoveConfirmed(CallBlockerDbEntry entry, MaterialDialog dialog, DialogAction which) {
        removeFromBlocklist(entry);
        dialog.dismiss();
    }

    /**
     * History for the number is cleared before "reload_history_items" is sent. CallHistoryFragment
     * reloads on that action, so it reads the already cleared history.
     */
    private void removeFromBlocklist(CallBlockerDbEntry entry) {
        PhoneNumberInfo numberInfo = new PhoneNumberInfo(entry);

        CallBlockerFacade.addDbEntry(entry);
        CallBlockerFacade.clearHistoryFor(numberInfo.getPreferredNumber());
        kp.a(o()).a(new Intent("reload_history_items"));
        adapter.removeEntry(entry);

        // Once the last entry is removed, the empty state is shown.
        setListVisible(!adapter.isEmpty());
    }

    /**
     * The list and the empty layout are never visible at the same time.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            list.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
            emptyText.setText(R.string.empty_list_blocked_numbers);
        } else {
            list.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
        }
    }

    private void loadEntries() {
        // The empty state is shown first, so it is what stays on screen if loading fails.
        setListVisible(false);

        // The fetch runs on Schedulers.io(). Results reach onEntriesLoaded, and failures reach
        // onLoadError.
        createEntriesSingle()
                .a(c())
                .b(Schedulers.io())
                .a(czc.a())
                .a(entries -> onEntriesLoaded(entries), this::onLoadError);
    }

    private void onEntriesLoaded(List<CallBlockerDbEntry> entries) {
        if (!entries.isEmpty()) {
            adapter.setEntries(entries);
        }
        // Visibility follows what the adapter holds rather than the list that was just loaded.
        setListVisible(!adapter.isEmpty());
    }

    private void onLoadError(Throwable error) {
        Logger.logError(this, error);
        setListVisible(false);
    }

    private cyt<List<CallBlockerDbEntry>> createEntriesSingle() {
        return cyt.a(emitter -> fetchEntries(emitter));
    }

    /**
     * An exception from getDbEntries is handed to emitter.a(e) instead of propagating, so it ends
     * up in onLoadError.
     */
    private static void fetchEntries(cyy emitter) {
        try {
            emitter.a(CallBlockerFacade.getDbEntries());
            emitter.a();
        } catch (Exception e) {
            emitter.a(e);
        }
    }

}
