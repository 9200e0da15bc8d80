/*
 * A two-page home screen: a tab strip over a pager showing a call-log page and a blocked-numbers
 * page, plus a floating action button that opens a manual report. The button is visible only while
 * the second page is current. Each time the screen is shown, a one-shot screen argument can select
 * the page. A banner snackbar then names what is missing, either permissions or, once all are
 * granted, protections and country code, with an action that leads to the permission flow or to
 * settings. onScreenHidden dismisses the banner and hides the button.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.malwarebytes.antiscam.common.model.CallBlockerReportType;
import com.malwarebytes.antiscam.dashboard.MainScreen;
import com.malwarebytes.antiscam.dashboard.home.HomeScreen;
import com.malwarebytes.antiscam.intro.PermissionStage;
import com.malwarebytes.antiscam.intro.permission.PermissionActivity;
import com.malwarebytes.antiscam.report.CallBlockerReportActivity;

public class HomeFragment extends Fragment implements ScreenLifecycle {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HomePagerAdapter pagerAdapter;
    private FloatingActionButton fab;
    /**
     * Tracks the page on screen so selectScreen can skip a request for the page already showing;
     * onPageSelected keeps it current.
     */
    private HomeScreen currentScreen = HomeScreen.HISTORY;
    /**
     * Created once by showSnackbar and reused; later calls change only its message and action.
     */
    private CustomSnackbar snackbar;

    /**
     * Creates a new page fragment for each position on demand and names the two tabs with strings
     * read once at construction.
     */
    static class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * The same Bundle reference is handed to every page the adapter creates.
         */
        private Bundle arguments = null;
        private final String firstTabTitle;
        private final String secondTabTitle;

        HomePagerAdapter(FragmentManager fm, Bundle arguments, Context context) {
            super(fm);
            this.arguments = arguments;
            firstTabTitle = context.getString(R.string.tab_title_call_log);
            secondTabTitle = context.getString(R.string.tab_title_blocked);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // Position 0 is the call log; any other position, not just 1, yields the
            // blocked-numbers page.
            switch (position) {
                case 0:
                    fragment = new CallHistoryFragment();
                    break;
                default:
                    fragment = new BlockedNumbersFragment();
                    break;
            }

            fragment.setArguments(arguments);

            return fragment;
        }

        /**
         * This count must stay equal to the positions handled by getItem() and getPageTitle().
         */
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return firstTabTitle;
                case 1:
                    return secondTabTitle;
                default:
                    //this should never occur since there are only here two fragments
                    throw new IndexOutOfBoundsException("Here expected to be only two fragments");
            }
        }

        /**
         * This affects only fragments that getItem() creates after the call; existing pages keep their
         * old arguments.
         */
        public void setArguments(Bundle arguments) {
            this.arguments = arguments;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_parent, container, false);
        fab = view.findViewById(R.id.fab);
        viewPager = view.findViewById(R.id.homeViewPager);
        tabLayout = view.findViewById(R.id.homeTabLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When getActivity() is non-null, fab is replaced by the R.id.fab view found there, and only that
        // view gets the click handler.
        if (getActivity() != null) {
            fab = getActivity().findViewById(R.id.fab);
            fab.setOnClickListener(this::onFabClicked);
        }
        // Must exist before onScreenShown runs below, since that call passes arguments to it; it
        // starts with the fragment's arguments as they are at this point.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), getArguments(), getContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position indexes HomeScreen.values(), so the enum's first two constants must
                // stay in page order.
                currentScreen = HomeScreen.values()[position];
                // Any page but 0 asks to show the button, and updateFabVisibility then also
                // requires page 1.
                if (position != 0) {
                    updateFabVisibility(true);
                } else {
                    updateFabVisibility(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override public void onPageScrollStateChanged(int state) { }
        });
        // Tab titles come from the adapter's getPageTitle, so the adapter must be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
        // Runs the show logic once for the first display, applying any screen argument and the
        // banner.
        onScreenShown();
    }

    private void onFabClicked(View view) {
        openReportScreen();
    }

    private void openReportScreen() {
        // Opens the report screen with no number and the manual report type.
        CallBlockerReportActivity.launch(requireActivity(), null, CallBlockerReportType.MANUAL);
    }

    private void selectScreen(HomeScreen homeScreen) {
        // E.g. asking for REPORTED_NUMBER while on page 0 moves to page 1; any value other than
        // REPORTED_NUMBER moves to page 0 and is recorded as HISTORY.
        if (currentScreen == homeScreen) return;

        switch (homeScreen) {
            case REPORTED_NUMBER:
                viewPager.setCurrentItem(1);
                break;
            case HISTORY:
            default:
                viewPager.setCurrentItem(0);
                homeScreen = HomeScreen.HISTORY;
                break;
        }
        currentScreen = homeScreen;
    }

    /**
     * Results are forwarded to every fragment from getChildFragmentManager().getFragments() before the default handling, so the
     * pages can react to them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Propagate onActivityResult to all fragments attached
        for (final Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * fab.show() runs only when show is true and page 1 is showing. Every other case, including
     * page 0, takes fab.hide().
     */
    public void updateFabVisibility(boolean show) {
        if (show && viewPager.getCurrentItem() == 1) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    private void showSnackbar(View view) {
        // Each flag starts true and one counter tallies the gaps; the counter decides between a
        // combined message, when more than one item is missing, and a specific one.
        boolean callBlockerGranted = true;
        boolean smsGranted = true;
        boolean contactsGranted = true;
        int missingPermissions = 0;

        String sbText = null;
        View.OnClickListener sbListener = null;
        String sbAction = null;

        if (!PermissionChecks.hasCallPermissions()) {
            callBlockerGranted = false;
            missingPermissions++;
        }

        if (!PermissionChecks.hasSmsPermission()) {
            smsGranted = false;
            missingPermissions++;
        }

        if (!PermissionChecks.hasContactsPermission()) {
            contactsGranted = false;
            missingPermissions++;
        }

        // Permissions are checked first, and protections and country code only when all three
        // permissions are granted. E.g. only SMS missing shows the SMS text, while call and
        // contacts missing together show the combined text.
        if (missingPermissions > 0) {
            if (missingPermissions > 1) {
                sbText = getString(R.string.snackbar_missing_permissions);
                sbListener = this::onPermissionBannerClicked;
            } else if (!callBlockerGranted) {
                sbText = getString(R.string.snackbar_missing_call);
                sbListener = this::onMissingCallBlockerClicked;
            } else if (!smsGranted) {
                sbText = getString(R.string.snackbar_missing_sms);
                sbListener = this::onMissingSmsClicked;
            } else {
                sbText = getString(R.string.snackbar_missing_contacts);
                sbListener = this::onMissingContactsClicked;
            }
            // Every permission case uses the same grant action text.
            sbAction = getString(R.string.snackbar_grant_permission);
        } else {
            // Reached only with the counter at zero, so it is reused to tally disabled
            // protections.
            boolean callBlockerEnabled = true;
            boolean smsEnabled = true;
            boolean countryCodeSet = true;

            if (!AppPrefs.isCallBlockerEnabled()) {
                callBlockerEnabled = false;
                missingPermissions++;
            }

            if (!AppPrefs.isSmsProtectionEnabled()) {
                smsEnabled = false;
                missingPermissions++;
            }

            // A blank country code counts as one missing item, just like a disabled protection.
            if (TextChecks.isBlank(AppPrefs.RetrySettings.getCountryCode())) {
                countryCodeSet = false;
                missingPermissions++;
            }

            if (missingPermissions > 0) {
                if (missingPermissions > 1) {
                    sbText = getString(R.string.snackbar_missing_protections);
                    sbAction = getString(R.string.snackbar_action_visit_settings);
                    sbListener = this::onMissingProtectionsClicked;
                } else if (!callBlockerEnabled) {
                    sbText = getString(R.string.snackbar_missing_call_blocker);
                    sbAction = getString(R.string.snackbar_action_enable_in_settings);
                    sbListener = this::onCallBlockerDisabledClicked;
                } else if (!smsEnabled) {
                    sbText = getString(R.string.snackbar_missing_sms_protections);
                    sbAction = getString(R.string.snackbar_action_enable_in_settings);
                    sbListener = this::onSmsProtectionDisabledClicked;
                } else {
                    sbText = getString(R.string.snackbar_missing_country_code);
                    sbAction = getString(R.string.snackbar_action_add_now);
                    sbListener = this::onVerifyPhoneClicked;
                }
            }
        }

        // When nothing is missing all three stay null, and the bar is neither shown nor changed.
        if (sbText != null && sbAction != null && sbListener != null) {
            if (snackbar == null) {
                // The bar does not time out; it is styled here once, at creation.
                snackbar = CustomSnackbar.make(view, sbText, Snackbar.LENGTH_INDEFINITE)
                        .setAction(sbAction, sbListener)
                        .setActionTextColor(getResources().getColor(R.color.white))
                        .setActionTypeface(ResourcesCompat.getFont(getContext(), R.font.sf_semi_bold))
                        .setMessageTextColor(getResources().getColor(R.color.white))
                        .setMessageTypeface(ResourcesCompat.getFont(getContext(), R.font.sf_regular))
                        .setBarBackgroundColor(getResources().getColor(R.color.blue_live));
            } else {
                // Colors and typefaces from the first creation stay, and only the text and the
                // handler change.
                snackbar.setMessage(sbText);
                snackbar.setAction(sbAction, sbListener);
            }
            snackbar.show();
        }
    }

    private void onPermissionBannerClicked(View v) {
        // Every banner handler does nothing unless getActivity() is a MainScreenNavigator, even when it
        // launches an activity instead.
        if (getActivity() instanceof MainScreenNavigator) {
            PermissionStage pStage;
            // Call permission is offered first; otherwise the SMS stage is chosen even when
            // contacts is among the missing, e.g. SMS and contacts missing opens the SMS stage.
            if (!PermissionChecks.hasCallPermissions()) {
                pStage = PermissionStage.MISSING_CALL_BLOCKER;
            } else {
                pStage = PermissionStage.MISSING_SMS_PROTECTION;
            }
            PermissionActivity.launch(requireActivity(), pStage);
        }
    }

    private void onMissingCallBlockerClicked(View v) {
        if (getActivity() instanceof MainScreenNavigator) {
            PermissionActivity.launch(requireActivity(), PermissionStage.MISSING_CALL_BLOCKER);
        }
    }

    private void onMissingSmsClicked(View v) {
        if (getActivity() instanceof MainScreenNavigator) {
            PermissionActivity.launch(requireActivity(), PermissionStage.MISSING_SMS_PROTECTION);
        }
    }

    private void onMissingContactsClicked(View v) {
        if (getActivity() instanceof MainScreenNavigator) {
            PermissionActivity.launch(requireActivity(), PermissionStage.MISSING_CONTACTS);
        }
    }

    /**
     * The three settings handlers open the same settings tab and differ only in which banner case
     * chose them.
     */
    private void onMissingProtectionsClicked(View v) {
        if (getActivity() instanceof MainScreenNavigator) {
            ((MainScreenNavigator) getActivity()).openScreen(MainScreen.SETTINGS);
        }
    }

    private void onCallBlockerDisabledClicked(View v) {
        if (getActivity() instanceof MainScreenNavigator) {
            ((MainScreenNavigator) getActivity()).openScreen(MainScreen.SETTINGS);
        }
    }

    private void onSmsProtectionDisabledClicked(View v) {
        if (getActivity() instanceof MainScreenNavigator) {
            ((MainScreenNavigator) getActivity()).openScreen(MainScreen.SETTINGS);
        }
    }

    private void onVerifyPhoneClicked(View v) {
        final Bundle bundle = new Bundle();
        // The flag travels in the bundle given to openScreenWithArgs for the settings tab.
        bundle.putBoolean("extra_key_ask_phone_verify", true);
        if (getActivity() instanceof MainScreenNavigator) {
            ((MainScreenNavigator) getActivity()).openScreenWithArgs(MainScreen.SETTINGS, bundle);
        }
    }


    /**
     * Returns null when getView() is null; onScreenShown then skips the snackbar.
     */
    private View getBannerContainer() {
        if (getView() != null) {
            return getView().findViewById(R.id.main_view);
        } else {
            return null;
        }
    }

    @Override
    public void onScreenShown() {
        // step 1: selectScreen. we get our args for select screen
        if (getArguments() != null) {
            // The key is read once and then removed, so a later show keeps the current page
            // instead of jumping back.
            if (getArguments().containsKey("home_fragment_extra_screen")) {
                // The adapter gets the same arguments so any page it creates later sees them too.
                pagerAdapter.setArguments(getArguments());
                final HomeScreen screen = (HomeScreen) getArguments().getSerializable("home_fragment_extra_screen");
                selectScreen(screen);
                // don't forget to clear argument!!!
                getArguments().remove("home_fragment_extra_screen");
            }
        }

        // step 2: update snack bar and actualize view
        final View view = getBannerContainer();
        if (view != null) {
            showSnackbar(view);
        }
        // Passing true still shows the button only when page 1 is current.
        updateFabVisibility(true);
    }

    /**
     * The snackbar is shown indefinitely, so it has to be handled here when the screen goes away,
     * and the FAB is hidden.
     */
    @Override
    public void onScreenHidden() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        updateFabVisibility(false);
    }
}
