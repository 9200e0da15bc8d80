/*
 * Adapter for a mixed history list of call blocker and phishing entries, filled as a whole by
 * setEntries. Binding picks a branch by the entry's category. Call blocker rows show their type
 * label and, for the three warned types, an action button whose click goes to the
 * ReportClickListener. Every other entry is treated as a phishing row with a fixed type label and
 * no button. Both branches show the source and a relative time.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.malwarebytes.antiscam.common.model.CallBlockerHistoryEntry;
import com.malwarebytes.antiscam.common.model.HistoryEntry;
import com.malwarebytes.antiscam.common.model.PhishingHistoryEntry;
import com.malwarebytes.antiscam.common.service.CallBlockerService;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.HistoryViewHolder> {

    public interface ReportClickListener {
        void onReport(CallBlockerHistoryEntry entry);
    }

    /**
     * Final and owned by the adapter; setEntries replaces its contents, never the reference.
     */
    private final List<HistoryEntry> entries = new ArrayList<>();
    private final ReportClickListener listener;

    public CallHistoryAdapter(ReportClickListener listener) {
        this.listener = listener;
    }

    public final void setEntries(List<HistoryEntry> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_history_list_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(HistoryViewHolder holder, int position) {
        final HistoryEntry item = entries.get(position);

        // Any category other than CALL_BLOCKER is cast to PhishingHistoryEntry, so an entry of
        // another class would throw ClassCastException.
        if (item.getCategory() == HistoryEntry.Category.CALL_BLOCKER) {
            final CallBlockerHistoryEntry callBlockerItem = (CallBlockerHistoryEntry) item;
            holder.nameText.setText(callBlockerItem.getFormattedSource());
            holder.typeText.setText(callBlockerItem.getTypeLabelRes());
            // The button shows only for TYPE_WARNED_SCAM, TYPE_WARNED_INVALID or
            // TYPE_WARNED_SPOOF; item and callBlockerItem are the same object, so the mixed
            // getType calls read one value.
            holder.actionButton.setVisibility(callBlockerItem.getType() == CallBlockerService.TYPE_WARNED_SCAM ||
                    item.getType() == CallBlockerService.TYPE_WARNED_INVALID ||
                    item.getType() == CallBlockerService.TYPE_WARNED_SPOOF ? View.VISIBLE : View.GONE);
            // formatRelative gets the timestamp and the localized ago text, read through the row's
            // context.
            holder.detailText.setText(DateFormatter.formatRelative(callBlockerItem.getTimestamp(), holder.detailText.getContext().getString(R.string.ago)));
            // The listener is set even when the button is hidden; a tap reports this row's entry
            // object.
            holder.actionButton.setOnClickListener(v -> onReportClicked(callBlockerItem, v));
        } else {
            final PhishingHistoryEntry phishingItem = (PhishingHistoryEntry) item;
            holder.nameText.setText(phishingItem.getFormattedSource());
            holder.typeText.setText(R.string.call_history_type_phishing);
            holder.actionButton.setVisibility(View.GONE);
            holder.detailText.setText(DateFormatter.formatRelative(phishingItem.getTimestamp(), holder.detailText.getContext().getString(R.string.ago)));
            // A no-op listener replaces any report listener left on a recycled holder from a call
            // blocker row.
            holder.actionButton.setOnClickListener(v -> onPhishingClicked(v));
        }
    }

    private void onReportClicked(CallBlockerHistoryEntry item, View v) {
        listener.onReport(item);
    }

    private static void onPhishingClicked(View v) {
    }

    /**
     * Holds the four row views, found once per inflated row.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView typeText;
        Button actionButton;
        TextView detailText;

        HistoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_primary_text);
            typeText = itemView.findViewById(R.id.item_secondary_text);
            actionButton = itemView.findViewById(R.id.item_action);
            detailText = itemView.findViewById(R.id.item_details_text);
        }
    }
}
