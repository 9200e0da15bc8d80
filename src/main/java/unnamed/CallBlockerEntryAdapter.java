/*
 * Adapter that shows one row per call-blocker entry, with the entry's display number and a delete
 * icon. The fragment pushes a full list through setEntries and removes single entries with
 * removeEntry, and both call notifyDataSetChanged. A tap on the delete icon passes the entry at
 * the bound position to the EntryClickListener given at construction. The adapter never changes
 * its list on a tap.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.malwarebytes.antiscam.common.model.CallBlockerDbEntry;

import java.util.ArrayList;
import java.util.List;

public class CallBlockerEntryAdapter extends RecyclerView.Adapter<CallBlockerEntryAdapter.EntryViewHolder> {

    public interface EntryClickListener {
        void onClick(CallBlockerDbEntry entry);
    }

    /**
     * Owned by the adapter: setEntries copies elements into it rather than keeping the caller's
     * list, so later changes to that list don't reach the rows.
     */
    private List<CallBlockerDbEntry> entries = new ArrayList<>();
    private final EntryClickListener listener;

    CallBlockerEntryAdapter(EntryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EntryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new EntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_call_blocker_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, final int position) {
        // A PhoneNumberInfo is built from the entry on each bind to get the text shown.
        PhoneNumberInfo numberInfo = new PhoneNumberInfo(entries.get(position));
        holder.numberText.setText(numberInfo.getDisplayNumber());
        // The listener captures the position from this bind. That position stays matched to the
        // list because every list change here calls notifyDataSetChanged, which rebinds the shown
        // rows.
        holder.deleteIcon.setOnClickListener(v -> {
            onEntryClicked(position, v);
        });
    }

    private void onEntryClicked(int position, View v) {
        listener.onClick(getEntry(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    private CallBlockerDbEntry getEntry(int position) {
        return entries.get(position);
    }

    /**
     * Removes the first element equal to entry. An entry that is not in the list leaves the list
     * unchanged, and notifyDataSetChanged() still runs.
     */
    void removeEntry(CallBlockerDbEntry entry) {
        entries.remove(entry);

        notifyDataSetChanged();
    }

    void setEntries(List<CallBlockerDbEntry> entries) {
        // clear then addAll keeps the same list object; a null argument throws from addAll after
        // the list has already been cleared.
        this.entries.clear();
        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Holds the two child views, found once per inflated row, so binding doesn't search the layout
     * again.
     */
    static class EntryViewHolder extends RecyclerView.ViewHolder {

        TextView numberText;
        ImageView deleteIcon;

        EntryViewHolder(View itemView) {
            super(itemView);

            numberText = itemView.findViewById(R.id.number_text);
            deleteIcon = itemView.findViewById(R.id.item_clear_image);
        }
    }
}
