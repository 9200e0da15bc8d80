/*
 * First intro screen: a pager with one page per AppFeature value, dot tabs tied to it, and a get
 * started button. The button passes control to the hosting activity through
 * IntroNavigationListener.onNextPressed. FeaturePagerAdapter inflates each page on demand and uses
 * the page view itself as the key that isViewFromObject compares and destroyItem removes. Back
 * presses are never claimed, since isBackHandled returns false.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.malwarebytes.antiscam.intro.features.AppFeature;

public class IntroFeaturesFragment extends Fragment implements BackPressHandler {

    private ViewPager pager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.introduction_features, container, false);

        // Both views are found here so onViewCreated can wire them together.
        pager = view.findViewById(R.id.intro_features_pager);
        tabLayout = view.findViewById(R.id.tabDots);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.intro_get_started_btn)
                .setOnClickListener(v -> onGetStartedClicked(v));

        pager.setAdapter(new FeaturePagerAdapter());
        // setupWithViewPager builds one tab per pager page from the adapter, so the dots match the
        // feature count.
        tabLayout.setupWithViewPager(pager);
    }

    private void onGetStartedClicked(View v) {
        // Advances only when getActivity() implements IntroNavigationListener. Otherwise the tap does
        // nothing.
        if (getActivity() instanceof IntroNavigationListener) {
            ((IntroNavigationListener) getActivity()).onNextPressed();
        }
    }

    @Override
    public boolean isBackHandled() {
        // Always false, so back handling is left to whoever asks.
        return false;
    }

    static class FeaturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per AppFeature constant.
            return AppFeature.values().length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem. That view is also the page key checked
            // by isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.introduction_page, container, false);
            // The position maps to the AppFeature constant at that index, in declaration order.
            AppFeature feature = getFeature(position);

            final ImageView imageView = view.findViewById(R.id.image_view);
            final TextView titleText = view.findViewById(R.id.title);
            final TextView descriptionText = view.findViewById(R.id.message);

            imageView.setImageResource(feature.getFeatureIcon());

            titleText.setText(feature.getFeatureTitle());
            descriptionText.setText(feature.getFeatureDescription());

            // The adapter must add the view to the container itself; a view returned without being
            // added would leave the page blank.
            container.addView(view);

            return view;
        }

        AppFeature getFeature(int position) {
            // Positions outside 0 to getCount() - 1 throw ArrayIndexOutOfBoundsException.
            return AppFeature.values()[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, since instantiateItem returns the page view as its key.
            return view == object;
        }

    }
}
