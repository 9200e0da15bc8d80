package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * Resources that load drawables with the theme of the context they belong to.
 */
public class ThemedResourcesWrapper extends Resources {
    private final WeakReference<Context> contextRef;

    public ThemedResourcesWrapper(Context context, Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        contextRef = new WeakReference<>(context);
    }

    public static boolean isThemeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        final Context context = contextRef.get();
        return context != null ? getDrawable(id, context.getTheme()) : super.getDrawable(id);
    }
}
