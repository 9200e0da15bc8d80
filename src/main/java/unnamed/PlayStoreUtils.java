package unnamed;

import android.content.Context;

/**
 * The app's page in the store.
 */
public class PlayStoreUtils {

    public static String getStoreUrl(Context context) {
        return context.getString(R.string.store_url_prefix) + context.getPackageName();
    }

    public static void openLink(Context context) {
        if (!UiUtils.openUrl(context, context.getString(R.string.store_market_prefix) + context.getPackageName())) {
            UiUtils.openUrl(context, getStoreUrl(context));
        }
    }
}
