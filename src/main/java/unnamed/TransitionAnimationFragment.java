/*
 * Fragment whose layout holds a content row between two separator views. animateIn moves the row
 * to its top margin and sets the separators' margins under a two-second fade-and-bounds
 * transition. animateIn works on the views cached in onCreateView, so it must only be called after
 * the view exists. It re-reads its dimensions from resources on every call.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

public class TransitionAnimationFragment extends Fragment {
    private LinearLayout contentLayout;
    private ConstraintLayout rootLayout;
    private View leftSpacer;
    private View rightSpacer;

    /**
     * Takes no arguments, so every instance starts in the state its layout file defines.
     */
    public static TransitionAnimationFragment newInstance() {
        return new TransitionAnimationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View returnView = inflater.inflate(R.layout.fragment_transition_animation, container, false);
        rootLayout = returnView.findViewById(R.id.root_layout);
        contentLayout = returnView.findViewById(R.id.row_content);
        leftSpacer = returnView.findViewById(R.id.separator_left);
        rightSpacer = returnView.findViewById(R.id.separator_right);

        return returnView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void animateIn() {
        // The new top margin is the difference of these two dimensions. For example, 64px and 24px
        // give 40px, and a fractional result is truncated toward zero by the int cast.
        float contentTopMarginAnimationTo = getResources().getDimension(R.dimen.screen_content_top_margin);
        float contentTopMarginAnimationFrom = getResources().getDimension(R.dimen.screen_margin_from_for_centering);
        float separatorReducedSize = getResources().getDimension(R.dimen.screen_separator_size_reduced);

        // These casts require all three views to sit directly in a ConstraintLayout; any other
        // parent throws ClassCastException.
        ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        ConstraintLayout.LayoutParams separatorLayoutParamsLeft = (ConstraintLayout.LayoutParams) leftSpacer.getLayoutParams();
        ConstraintLayout.LayoutParams separatorLayoutParamsRight = (ConstraintLayout.LayoutParams) rightSpacer.getLayoutParams();

        // Transition applied to the layout changes made below on the root layout
        final TransitionSet rowMovementTransition =
                new TransitionSet()
                        .addTransition(new Fade(Fade.IN))
                        .addTransition(new ChangeBounds())
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .setDuration(2000L);

        // This must come before the changes below. The framework records the current layout now
        // and animates to the layout that results from them.
        TransitionManager.beginDelayedTransition(rootLayout, rowMovementTransition);

        contentLayout.setVisibility(View.VISIBLE);
        // Alpha is forced to 1 so that the row ends fully opaque, whatever alpha it had before.
        contentLayout.setAlpha(1);
        contentLayoutParams.topMargin = (int) (contentTopMarginAnimationTo - contentTopMarginAnimationFrom);
        // Setting the params again requests a new layout, and that layout change is what
        // ChangeBounds animates.
        contentLayout.setLayoutParams(contentLayoutParams);

        // Both separators get the reduced size as their margin on the side named here: right for
        // the left one, left for the right one.
        separatorLayoutParamsLeft.rightMargin = (int) separatorReducedSize;
        leftSpacer.setLayoutParams(separatorLayoutParamsLeft);
        separatorLayoutParamsRight.leftMargin = (int) separatorReducedSize;
        rightSpacer.setLayoutParams(separatorLayoutParamsRight);
    }
}
