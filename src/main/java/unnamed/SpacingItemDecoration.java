package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space, in dp, above and below every list row.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacePx;

    public SpacingItemDecoration(Context context, int spaceDp) {
        spacePx = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacePx / 2;
        outRect.bottom = spacePx / 2;
    }
}
