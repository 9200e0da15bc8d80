/*
 * Shows the stored call-blocker entries in a list and lets the user remove one. Each onResume runs
 * loadEntries, which reads the entries off the main thread through an Observable and hands them to
 * the adapter on the main thread. The empty-state views are shown while loading and after an
 * error. Tapping an entry's delete icon goes through the adapter's listener to a confirmation
 * dialog. Confirming removes the entry from storage, clears its history, tells CallHistoryFragment
 * to reload through a local broadcast and drops the row from the adapter. After a load or a
 * removal, list visibility follows adapter.isEmpty().
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BlockedNumbersFragment extends BaseFragment {

    /**
     * Built once in the constructor and kept for the life of the fragment, so it outlives any
     * single view; onViewCreated attaches it to each new RecyclerView.
     */
    private final CallBlockerEntryAdapter adapter;

    private RecyclerView list;
    private TextView emptyText;
    private ImageView emptyIcon;
    private LinearLayout emptyLayout;

    public BlockedNumbersFragment() {
        // The delete-icon listener routes each tapped entry to showRemoveDialog; nothing is
        // removed until the dialog is confirmed.
        adapter = new CallBlockerEntryAdapter(entry -> showRemoveDialog(entry));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blocked_numbers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These four views must be found before loadEntries or setListVisible run, since both use
        // them; onResume, which calls loadEntries, comes after onViewCreated in the fragment
        // lifecycle.
        list = view.findViewById(R.id.call_entry_list);
        emptyText = view.findViewById(R.id.empty_list_text);
        emptyIcon = view.findViewById(R.id.empty_list_icon);
        emptyLayout = view.findViewById(R.id.empty_list_layout);

        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.addItemDecoration(new DividerItemDecoration(view.getContext(), LinearLayoutManager.VERTICAL));
        list.addItemDecoration(new SpacingItemDecoration(view.getContext(), 8));
        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip a
        // full relayout when rows change.
        list.setHasFixedSize(true);

        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so entries added or removed while this screen was away show up
        // when it returns.
        loadEntries();
    }

    /**
     * The message puts numberInfo.getDisplayNumber() into the format string. Only the positive
     * button has a handler, so cancel just closes the dialog and leaves the entry in place.
     */
    private void showRemoveDialog(CallBlockerDbEntry entry) {
        PhoneNumberInfo numberInfo = new PhoneNumberInfo(entry);

        new MaterialDialog.Builder(getActivity())
                .title(R.string.blocked_numbers_remove_title)
                .negativeText(R.string.common_cancel)
                .positiveColor(getResources().getColor(R.color.holo_red))
                .positiveText(R.string.common_remove)
                .content(String.format(getString(R.string.blocked_numbers_remove_number_message), numberInfo.getDisplayNumber()))
                .onPositive((dialog, which) -> onRemoveConfirmed(entry, dialog, which))
                .show();
    }

    private void onRemoveConfirmed(CallBlockerDbEntry entry, MaterialDialog dialog, DialogAction which) {
        // Removal runs before dismiss, so the dialog stays up until storage, history and adapter
        // are updated.
        removeFromBlocklist(entry);
        dialog.dismiss();
    }

    /**
     * Order is: delete the stored entry, clear history for the preferred form of the number,
     * broadcast reload_history_items so a resumed CallHistoryFragment reloads, then remove the row
     * locally. The entry comes from the adapter's own list, so removeEntry finds it.
     */
    private void removeFromBlocklist(CallBlockerDbEntry entry) {
        PhoneNumberInfo numberInfo = new PhoneNumberInfo(entry);

        CallBlockerFacade.removeDbEntry(entry);
        CallBlockerFacade.clearHistoryFor(numberInfo.getPreferredNumber());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("reload_history_items"));
        adapter.removeEntry(entry);

        // Example: removing the only entry leaves the adapter empty, so the empty layout and icon
        // appear and the list hides.
        setListVisible(!adapter.isEmpty());
    }

    /**
     * Shows either the list or the empty layout with its icon, never both.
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
        // Shows the empty state first, so the screen reads as empty until onEntriesLoaded switches
        // to the list.
        setListVisible(false);

        // The query runs on the io scheduler and the result arrives on the main thread, where the
        // views may be touched. bindToLifecycle is applied before the scheduler operators.
        createEntriesObservable()
                .compose(this.<List<CallBlockerDbEntry>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entries -> onEntriesLoaded(entries), this::onLoadError);
    }

    private void onEntriesLoaded(List<CallBlockerDbEntry> entries) {
        adapter.setEntries(entries);
        // Visibility follows what the adapter holds, which is now the list that was just loaded.
        setListVisible(!adapter.isEmpty());
    }

    private void onLoadError(Throwable error) {
        // The error is logged and the empty state is shown; the adapter keeps whatever entries it
        // had before.
        Logger.logError(this, error);
        setListVisible(false);
    }

    private Observable<List<CallBlockerDbEntry>> createEntriesObservable() {
        // Observable.create runs fetchEntries again for each subscription, so each loadEntries
        // call queries storage anew.
        return Observable.create(emitter -> fetchEntries(emitter));
    }

    /**
     * An exception from getDbEntries is handed to emitter.onError(e) instead of propagating, so it ends
     * up in onLoadError.
     */
    private static void fetchEntries(Subscriber emitter) {
        try {
            emitter.onNext(CallBlockerFacade.getDbEntries());
            emitter.onCompleted();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

}
