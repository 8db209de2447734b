/*
 * Shows two VideoTabFragment pages in a ViewPager, with a tab strip whose icons come from
 * createTabView. It also manages a banner view that it gets from MainActivity's ad manager.
 * onCreate builds the tabs, which installs the static urlListener. It then attaches the banner
 * invisibly, and refreshBannerState either shows the container or tears the banner down depending
 * on whether the main activity is running or a broadcast is active. hideBanner is the single
 * teardown path, reached from back navigation, the arrow button and onDestroy. The YouTube button
 * and back handling both act on the page at currentTab.
 */
package com.dradalia.camerafi.liveice;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import unnamed.AppUtils;
import unnamed.VaultAdView;
import unnamed.FragmentBaseActivity;
import unnamed.PagerItemFactory;
import unnamed.PagerItemList;
import unnamed.RunState;
import unnamed.StreamPrefs;
import unnamed.TabPagerAdapter;
import unnamed.DebugLog;
import unnamed.UrlListener;
import unnamed.VideoTabFragment;

public class ViewerPageActivity extends FragmentBaseActivity implements SmartTabLayout.TabProvider
{
    /**
     * Static so pages can report to it. Each new instance replaces it in setupTabs and clears it in
     * onDestroy, and a received URL is what makes the banner visible.
     */
    public static UrlListener urlListener;
    /**
     * Read from the launching intent's extras, defaulting to 0 when absent.
     */
    private int fromSource; //Activity가 실행된 곳
    private int	activityType;

    private TabPagerAdapter pagerAdapter;

    private RelativeLayout bannerContainer;
    private VaultAdView bannerView;

    /**
     * Index of the selected page. It starts at 0, matching the pager's first page, and is updated
     * only by the tab strip's page-change listener.
     */
    private int currentTab;

    private ImageView youtubePlayerView;
    private ImageView leftArrowView;

    private float alpha = 0.0f;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_page);

        DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "ViewerPageActivity", new Object[0]);
        fromSource = getIntent().getIntExtra("from", 0);
        activityType = getIntent().getIntExtra("activityType", 0);
        getIntent();

        ((ImageView) findViewById(R.id.imageViewLeftArrow)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tears the banner down here only when the main activity is running or a broadcast
                // is active; otherwise teardown waits for onDestroy.
                hideBannerIfBlocked();
                finish();
            }
        });


        bannerContainer = (RelativeLayout) findViewById(R.id.rLayout_BannerMain);

        youtubePlayerView = (ImageView)findViewById(R.id.imageViewYoutubePlayer);
        youtubePlayerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The cast holds because setupTabs fills every page with VideoTabFragment; the
                // page's URL is handed to whatever app handles ACTION_VIEW.
                VideoTabFragment videoTabFragment = (VideoTabFragment)pagerAdapter.getPage(currentTab);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoTabFragment.getUrl()));
                startActivity(intent);
            }
        });

        // Tabs come first so urlListener exists before the banner is attached invisibly;
        // refreshBannerState then decides whether the container is shown at all.
        setupTabs();
        showBanner();
        refreshBannerState();
    }

    private void setupTabs() {
        ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
        tab.addView(LayoutInflater.from(this).inflate(R.layout.custom_tab_icon_and_notification_tab, tab, false));

        final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        // Set before setViewPager, which builds the tab views through this provider.
        viewPagerTab.setCustomTabView(this);

        PagerItemList tabItems = new PagerItemList(this);

        // Exactly two pages, matching the two cases in createTabView; a third page would make that
        // method throw. Each page's title is its index as a string.
        for(int i=0;i<2;i++)
        {
            tabItems.add(PagerItemFactory.of(String.valueOf(i), VideoTabFragment.class));
        }

        urlListener = new UrlListener(){
            @Override
            public void onUrlReceived(String url) {
                DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "url:%s", new Object[]{url});
                // The banner stays invisible after showBanner until a page reports a URL. A failed
                // load leaves no banner to show.
                if (bannerView != null)
                    bannerView.setVisibility(View.VISIBLE);
            }
        };

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabItems);
        pager.setAdapter(pagerAdapter);

        viewPagerTab.setViewPager(pager);
        // Keeps currentTab in step with swipes and tab taps.
        viewPagerTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
                currentTab = i;
            }
        });
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        Resources resources = container.getContext().getResources();

        View tab = inflater.inflate(R.layout.custom_tab_icon_and_notification_item, container, false);
        ImageView icon = (ImageView) tab.findViewById(R.id.custom_tab_icon);
        // Tab 0 gets the week icon and tab 1 the live icon; any other position is rejected.
        switch (position) {
            case 0:
                icon.setImageDrawable(resources.getDrawable(R.drawable.list_week));
                break;
            case 1:
                icon.setImageDrawable(resources.getDrawable(R.drawable.list_live));
                break;
            default:
                throw new IllegalStateException("Invalid position: " + position);
        }
        return tab;
    }

    @Override
    public void onDestroy()
    {
        DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "ViewerPageActivity", new Object[0]);
        // Pages no longer report to this screen, and the shared banner is detached from it
        // however it was left.
        urlListener = null;
        hideBanner();
        super.onDestroy();
    }

    public void showBanner()
    {
        DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "ViewerPageActivity", new Object[0]);
        loadBannerView();
        // Attaches the banner only when it has no parent, since the shared view may still be
        // attached elsewhere and adding a parented view throws. INVISIBLE keeps its space in the
        // layout until a page reports a URL.
        bannerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        if ((this.bannerView != null) && (bannerView.getParent() == null))
        {
            bannerContainer.addView(bannerView);
            bannerView.setAutorefreshEnabled(true);
            bannerView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideBannerIfBlocked()
    {
        DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "ViewerPageActivity", new Object[0]);
        // Teardown happens only when the main activity is running or a broadcast is active, the
        // reverse of the condition in refreshBannerState.
        if ((AppUtils.isMainActivityRunning()) || (RunState.broadcastActive))
        {
            disableBannerAd();
        }
    }

    private void disableBannerAd()
    {
        DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "ViewerPageActivity", new Object[0]);
        hideBanner();
    }

    private void loadBannerView()
    {
        DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "ViewerPageActivity", new Object[0]);

        // Any failure is printed and swallowed. If getBannerView returns null, setOwnerTag throws
        // and bannerView ends up null, so callers check bannerView before using it.
        try
        {
            this.bannerView = MainActivity.getAdManager(this).getBannerView();
            bannerView.setOwnerTag("ViewerPageActivity");
            DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "getNameView:%s", new Object[]{bannerView.getNameView()});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void hideBanner()
    {
        DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "ViewerPageActivity", new Object[0]);
        // Hides the container, detaches the banner, marks it not loaded and stops its autorefresh.
        // It forces a refresh only when StreamPrefs.defaultEnabled is set and the main activity is
        // not running.
        if (this.bannerContainer != null)
        {
            this.bannerContainer.setVisibility(View.GONE);
            if (this.bannerView != null)
            {
                this.bannerContainer.removeView(this.bannerView);
                this.bannerView.setBannerLoaded(false);
                this.bannerView.setAutorefreshEnabled(false);
                if ((StreamPrefs.defaultEnabled) && (!AppUtils.isMainActivityRunning()))
                {
                    this.bannerView.forceRefresh();
                }
            }
        }
    }

    void refreshBannerState()
    {
        // With neither the main activity running nor a broadcast active, the container is shown
        // and the banner attached. A cached banner is reused rather than fetched again, and a
        // banner already placed by showBanner is not added twice. Otherwise everything goes
        // through hideBanner.
        if ((!AppUtils.isMainActivityRunning()) && (!RunState.broadcastActive))
        {
            if (this.bannerContainer != null)
            {
                this.bannerContainer.setVisibility(View.VISIBLE);
                this.bannerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                if (this.bannerView == null) {
                    loadBannerView();
                }
                if ((this.bannerView != null) && (this.bannerView.getParent() == null))
                {
                    this.bannerContainer.addView(this.bannerView);
                    this.bannerView.setAutorefreshEnabled(true);
                }
            }
        }
        else {
            hideBanner();
        }
    }

    @Override
    public void onBackPressed() {
        DebugLog.logDebug(DebugLog.getCallerMethodName());

        // Page history is used first; only when the current page cannot go back does the screen
        // close, after the conditional banner teardown.
        VideoTabFragment videoTabFragment = (VideoTabFragment)pagerAdapter.getPage(currentTab);
        if(videoTabFragment.canGoBack())
        {
            videoTabFragment.goBack();
        }
        else
        {
            hideBannerIfBlocked();
            super.onBackPressed();
        }

        DebugLog.logError(DebugLog.getCallerMethodName());
    }
}
