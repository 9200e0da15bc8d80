/*
 * Shows the call blocker and phishing history list and lets the user report warned calls. Each
 * onResume registers a local receiver for reload_history_items and calls loadHistory, and onPause
 * unregisters it. Broadcasts such as the one BlockedNumbersFragment sends after a removal
 * therefore reload the list only while this screen is resumed. loadHistory reads entries off the
 * main thread, and onHistoryLoaded fills the adapter, sets hasEntries and switches between the
 * list and the empty layout. Report taps from the adapter arrive at onReport, which opens the
 * report screen.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.malwarebytes.antiscam.common.model.CallBlockerHistoryEntry;
import com.malwarebytes.antiscam.common.model.CallBlockerReportType;
import com.malwarebytes.antiscam.common.model.HistoryEntry;
import com.malwarebytes.antiscam.report.CallBlockerReportActivity;

import java.util.List;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CallHistoryFragment extends BaseFragment implements CallHistoryAdapter.ReportClickListener {

    /**
     * Passing this makes onReport the adapter's listener; the adapter lives as long as the
     * fragment.
     */
    private final CallHistoryAdapter adapter = new CallHistoryAdapter(this);

    /**
     * True only after a load that returned a non-empty list; updateEmptyState reads it.
     */
    boolean hasEntries = false;

    private RecyclerView list;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);

        // Views are found here, before onViewCreated configures the list.
        list = view.findViewById(R.id.call_history_list);
        emptyLayout = view.findViewById(R.id.call_history_empty_list_layout);
        emptyIcon = view.findViewById(R.id.call_history_empty_list_icon);
        emptyText = view.findViewById(R.id.empty_list_text);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        list.addItemDecoration(new SpacingItemDecoration(getActivity(), 8));
    }

    @Override
    public void onResume() {
        super.onResume();

        // This registration must stay paired with the removal in onPause(), otherwise reloadReceiver is
        // registered again on each onResume().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloadReceiver, new IntentFilter("reload_history_items"));

        // Reloads each time the screen resumes, as well as on each broadcast.
        loadHistory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the receiver removed here, broadcasts sent while paused are not received; the
        // reload in onResume covers them.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloadReceiver);
    }

    private void loadHistory() {
        // fromCallable runs getHistoryEntries on the io scheduler; the result or any error arrives
        // on the main thread, where the views are updated. bindToLifecycle is adapted for Single
        // with forSingle.
        Single
                .fromCallable(CallBlockerFacade::getHistoryEntries)
                .compose(this.<List<HistoryEntry>>bindToLifecycle().forSingle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(foundItems -> onHistoryLoaded(foundItems), t -> onLoadError(t));
    }

    private void onHistoryLoaded(List<HistoryEntry> foundItems) {
        adapter.setEntries(foundItems);

        // True only for a non-null list with at least one element.
        hasEntries = foundItems != null && foundItems.size() > 0;

        updateEmptyState();
    }

    private static void onLoadError(Throwable t) {
        // Only logs; the views and hasEntries keep their previous state.
        Logger.logError(CallHistoryFragment.class, t);
    }

    private void updateEmptyState() {
        if (hasEntries) {
            list.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
            // The empty text is set only when the empty layout is shown.
            emptyText.setText(R.string.empty_list_call_history);
        }
    }

    @Override
    public void onReport(CallBlockerHistoryEntry item) {
        // The entry goes to CallBlockerReportActivity with CALL_HISTORY as its report type.
        CallBlockerReportActivity.launch(getActivity(), item, CallBlockerReportType.CALL_HISTORY);
    }

    /**
     * Registered only between onResume and onPause; each received broadcast starts a new
     * loadHistory.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHistory();
        }
    };
}
