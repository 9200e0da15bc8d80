/*
 * A snackbar built on the material library's transient-bar base, with its own content layout
 * holding a message and an action button. make() finds a parent by walking up from the given view,
 * inflates the content, and passes a SnackbarViews callback that fades those two views in and out.
 * The setters change the message, action, colors and typefaces on the inflated view and return
 * this for chaining. Clicking the action runs the listener and then dismisses the bar.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {

    protected CustomSnackbar(ViewGroup parent, View content, SnackbarViews contentViewCallback) {
        super(parent, content, contentViewCallback);
    }

    public static CustomSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        // Throws when neither the view itself nor anything above it is a CoordinatorLayout or
        // FrameLayout.
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with the parent for layout params but not attached to it.
        final View content = inflater.inflate(R.layout.layout_snackbar_content, parent, false);
        final SnackbarViews contentViewCallback = new SnackbarViews(content);

        final CustomSnackbar customSnackbar = new CustomSnackbar(parent, content, contentViewCallback);
        // The duration goes straight to the base class, so Snackbar length constants such as
        // LENGTH_INDEFINITE apply.
        customSnackbar.setDuration(duration);
        customSnackbar.setMessage(text);
        return customSnackbar;
    }

    public CustomSnackbar setMessage(CharSequence message) {
        TextView messageView = getView().findViewById(R.id.design_snackbar_message);
        messageView.setText(message);
        return this;
    }

    public CustomSnackbar setAction(@NonNull final CharSequence text, @NonNull final View.OnClickListener listener) {
        // Calling this again replaces the text and listener on the same button and sets it visible
        // again.
        final Button actionView = getView().findViewById(R.id.design_snackbar_action);

        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(view -> onActionClicked(listener, view));

        return this;
    }

    private void onActionClicked(@NonNull final View.OnClickListener listener, View view) {
        // If the listener throws, dismiss() is never reached and the bar stays up.
        listener.onClick(view);
        // Now dismiss the Snackbar
        dismiss();
    }

    public CustomSnackbar setActionTextColor(int color) {
        final Button actionView = getView().findViewById(R.id.design_snackbar_action);
        actionView.setTextColor(color);
        return this;
    }

    public CustomSnackbar setMessageTextColor(int color) {
        final TextView messageView = getView().findViewById(R.id.design_snackbar_message);
        messageView.setTextColor(color);
        return this;
    }

    public CustomSnackbar setMessageTypeface(Typeface typeface) {
        final TextView messageView = getView().findViewById(R.id.design_snackbar_message);
        messageView.setTypeface(typeface);
        return this;
    }

    public CustomSnackbar setActionTypeface(Typeface typeface) {
        final Button actionView = getView().findViewById(R.id.design_snackbar_action);
        actionView.setTypeface(typeface);
        return this;
    }

    public CustomSnackbar setBarBackgroundColor(int color) {
        getView().setBackgroundColor(color);
        return this;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            // A CoordinatorLayout wins at once, including when it is the starting view itself.
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                // The walk stops when the parent is not a View, leaving fallback as the outermost
                // non-content FrameLayout passed on the way up.
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return fallback;
    }

    /**
     * Holds the content's message and action views so the base class can drive their fades; both
     * are looked up once, at construction.
     */
    static class SnackbarViews implements BaseTransientBottomBar.ContentViewCallback {
        private View snackbarView;
        private View messageView;
        private View actionView;

        SnackbarViews(View view) {
            snackbarView = view;
            messageView = snackbarView.findViewById(R.id.design_snackbar_message);
            actionView = snackbarView.findViewById(R.id.design_snackbar_action);
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            // Alpha is reset first so the fade always starts from fully transparent, even if an
            // earlier animation stopped part-way.
            messageView.setAlpha(0f);

            ViewPropertyAnimator propertyAnimator = messageView.animate().alpha(1f);
            propertyAnimator.setDuration(duration)
                .setStartDelay(delay)
                .start();

            // The action fades only while visible, with the same delay and duration, so both views
            // move together.
            if (actionView.getVisibility() == View.VISIBLE) {
                actionView.setAlpha(0f);

                actionView.animate().alpha(1f)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .start();
            }
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            // Mirrors animateContentIn: both views are forced opaque, then faded to zero with the
            // same delay and duration.
            messageView.setAlpha(1f);

            ViewPropertyAnimator propertyAnimator = messageView.animate().alpha(0f);
            propertyAnimator.setDuration(duration)
                .setStartDelay(delay)
                .start();

            if (actionView.getVisibility() == View.VISIBLE) {
                actionView.setAlpha(1f);

                actionView.animate().alpha(0f)
                    .setDuration(duration)
                    .setStartDelay(delay)
                    .start();
            }
        }
    }
}
