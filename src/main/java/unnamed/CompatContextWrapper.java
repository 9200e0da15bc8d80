package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Wraps a base context to override its {@link android.content.res.Resources} and, where supported,
 * its {@link android.content.res.Resources.Theme} with the app's resource wrappers.
 */
public class CompatContextWrapper extends ContextWrapper {

    /**
     * Guards every read and write of wrapperCache.
     */
    private static final Object cacheLock = new Object();

    /**
     * Holds weak references, so cached wrappers do not keep their base contexts alive.
     */
    private static ArrayList<WeakReference<CompatContextWrapper>> wrapperCache;

    /**
     * Wrap the source base Context with CompatContextWrapper.
     *
     * @param context The original base Context that will be wrapped.
     * @return The wrapped CompatContextWrapper instance.
     */
    public static Context wrap(Context context) {
        // Returns the context unchanged when it needs no wrapping. Otherwise returns one wrapper
        // per base context, reused for as long as that wrapper is still reachable.
        if (shouldWrap(context)) {
            synchronized (cacheLock) {
                if (wrapperCache == null) {
                    wrapperCache = new ArrayList<>();
                } else {
                    // Clean up any empty weak references
                    for (int i = wrapperCache.size() - 1; i >= 0; i--) {
                        final WeakReference<CompatContextWrapper> ref = wrapperCache.get(i);
                        if (ref == null || ref.get() == null) {
                            wrapperCache.remove(i);
                        }
                    }
                    // Check if we have a wrapper which has the same base Context
                    for (int i = wrapperCache.size() - 1; i >= 0; i--) {
                        final WeakReference<CompatContextWrapper> ref = wrapperCache.get(i);
                        final CompatContextWrapper wrapper = ref != null ? ref.get() : null;
                        // Base contexts are matched by identity, not by equals.
                        if (wrapper != null && wrapper.getBaseContext() == context) {
                            return wrapper;
                        }
                    }
                }
                CompatContextWrapper wrapper = new CompatContextWrapper(context);
                wrapperCache.add(new WeakReference<>(wrapper));
                return wrapper;
            }
        }
        return context;
    }

    /**
     * @param context The original base Context that will be wrapped.
     * @return True if CompatContextWrapper needs to wrap the context.
     * False otherwise.
     * <ul>
     * <li>We should not wrap a context that is already wrapped.</li>
     * <li>We should not wrap a context whose Resources are already one of the wrappers.</li>
     * <li>If SDK >= 21, we should not wrap a context unless it can support themes.
     * See {@link ThemedResourcesWrapper#isThemeSupported()}</li>
     * </ul>
     */
    private static boolean shouldWrap(Context context) {
        // Below SDK 21 every unwrapped context is wrapped. From SDK 21 on, a context is wrapped
        // only when themes are supported.
        return !(context instanceof CompatContextWrapper) &&
            !(context.getResources() instanceof LegacyResourcesWrapper) &&
            !(context.getResources() instanceof ThemedResourcesWrapper) &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || ThemedResourcesWrapper.isThemeSupported());
    }

    private final Resources wrappedResources;

    private final Resources.Theme wrappedTheme;

    private CompatContextWrapper(Context base) {
        super(base);
        // The new theme is copied from the base theme so that styles already applied carry over.
        if (ThemedResourcesWrapper.isThemeSupported()) {
            wrappedResources = new ThemedResourcesWrapper(this, base.getResources());
            wrappedTheme = wrappedResources.newTheme();
            wrappedTheme.setTo(base.getTheme());
        } else {
            // Without theme support no theme of its own is kept, so getTheme and setTheme fall
            // through to the base context.
            wrappedResources = new LegacyResourcesWrapper(this, base.getResources());
            wrappedTheme = null;
        }
    }

    @Override
    public Resources.Theme getTheme() {
        return wrappedTheme == null ? super.getTheme() : wrappedTheme;
    }

    @Override
    public void setTheme(int resId) {
        if (wrappedTheme == null) {
            super.setTheme(resId);
        } else {
            wrappedTheme.applyStyle(resId, true);
        }
    }

    @Override
    public Resources getResources() {
        return wrappedResources;
    }

    @Override
    public AssetManager getAssets() {
        // Assets come from the wrapped resources so they match what getResources returns.
        return wrappedResources.getAssets();
    }
}
