package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources for contexts without theme support: drawables come unthemed from the base resources.
 */
public class LegacyResourcesWrapper extends Resources {
    private final Resources base;

    public LegacyResourcesWrapper(Context context, Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.base = base;
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        return base.getDrawable(id, null);
    }
}
