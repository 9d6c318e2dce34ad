/*
 * Hosts three stream sections in a ViewPager with tabs, a promo banner above them and a filter
 * overlay for the fan section. The sections are built once per fragment instance and reused
 * whenever setUpSections runs again, and the pager opens on the middle page. A fan filter choice
 * goes from the overlay's listener into the fan section, the fan tab's title and shared
 * preferences under "fan_filter", and is read back from those preferences on every setup. The
 * banner is fetched on resume, whenever the chat manager reports a banner change, and whenever a
 * section asks for a refresh. The chat listener is cleared on pause, and the back key closes the
 * overlay first while it is shown.
 */
package syvivel.labs.crave.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.MainActivity;
import syvivel.labs.crave.adapters.TitledFragmentPagerAdapter;
import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.customviews.BannerView;
import syvivel.labs.crave.customviews.CraveStreamsTabs;
import syvivel.labs.crave.customviews.StreamFiltersView;
import syvivel.labs.crave.customviews.TabItemView;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.StreamScope;
import syvivel.labs.crave.entities.StreamType;
import syvivel.labs.crave.network.request.StreamBannersRequest;
import syvivel.labs.crave.network.responses.BannerParser;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.Logger2;

/**
 * Each section registers this fragment as its refresh listener, and a refresh request only reloads
 * the banner.
 */
public class StreamPagerFragment extends BaseFragment implements StreamFragment.RefreshListener {


    private Context context;
    private View rootView;
    private ViewPager pager;
    private TitledFragmentPagerAdapter pagerAdapter;
    /**
     * The order sets the page index: 0 is the exclusive section, 1 the official stream and 2 the
     * fan section.
     */
    private List<StreamFragment> sections;

    private BannerView banner;
    private Typeface regularFont;
    private Typeface boldFont;
    private CraveStreamsTabs tabs;
    private StreamFiltersView filterOverlay;
    /**
     * Refers to the fan section that filter choices are pushed into. It is re-read from the last
     * slot of sections on every setup.
     */
    private FanStreamFragment fanFilter;

    /**
     * Takes no arguments, because the fan filter is read from shared preferences when the sections
     * are set up.
     */
    public static StreamPagerFragment newInstance() {
        StreamPagerFragment pager = new StreamPagerFragment();
        return pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_streampager, null);

        context = inflater.getContext();
        banner = (BannerView) rootView.findViewById(R.id.bannerView);

        regularFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_regular));
        boldFont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_bold));

        filterOverlay = (StreamFiltersView) rootView.findViewById(R.id.filter_overlay);
        // Restores the overlay's checks from the value onSaveInstanceState stored. setUpSections
        // below sets the checks again from the stored preference.
        if (savedInstanceState != null && savedInstanceState.containsKey("fan_filter")) {
            filterOverlay.updateFilterChecks(savedInstanceState.getString("fan_filter"));
        }

        // Must run after rootView and filterOverlay are assigned, because it looks up the pager
        // and tabs in rootView and registers a listener on the overlay.
        setUpSections();

        // Focus to get the back key click working
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Back is consumed only while the overlay is visible. Otherwise false is returned,
                // so the back press goes on to the activity as usual.
                if (isFilterVisible() && keyCode == KeyEvent.KEYCODE_BACK) {
                    hideFilters();
                    consumed = true;
                }
                return consumed;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        CraveApplication app = (CraveApplication) getActivity().getApplication();
        // The banner reloads whenever the chat manager reports a change. onPause clears this
        // listener, so changes are not handled while the fragment is paused.
        CraveApplication.getChatManager().setBannerListener(new FirebaseChatManager.BannerListener() {
            @Override
            public void onBannerChanged() {
                loadBanner();
            }
        });
        // Also loads the banner once right away, without waiting for a change event.
        loadBanner();

        // When the shared content state asks for a refresh, the adapter, tabs and listeners are
        // rebuilt through loadContent.
        if (CraveApplication.getContentState().isRefreshRequired()) {
            loadContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        CraveApplication app = (CraveApplication) getActivity().getApplication();
        // Clears the listener set in onResume.
        CraveApplication.getChatManager().setBannerListener((FirebaseChatManager.BannerListener) null);
    }

    @Override
    protected void loadContent() {
        setUpSections();
    }

    private void setUpSections() {
        StreamFragment exclusive = null;
        StreamFragment stream = null;
        // Sections are created only on the first call for this fragment instance. Later calls,
        // including after the view is recreated, reuse the same list.
        if (sections == null) {
            exclusive = ExclusiveStreamFragment.newInstance(getString(R.string.stream_header_exclusive));
            stream = StreamFragment.newInstance(StreamType.Main, StreamScope.ALL, getString(R.string.stream_header_official), 0, 0);
            // The fan section gets two arrow drawables and its starting filter from preferences,
            // which is "all" when nothing is stored.
            fanFilter = FanStreamFragment.newInstance(getString(R.string.stream_header_fan), R.drawable.header_icons_fan_feed_filter_arrow_btn_flip,
                    R.drawable.header_icons_fan_feed_filter_arrow_btn,
                    CraveApplication.getPreferences().getString("fan_filter", "all"));
            exclusive.setRefreshListener(this);
            stream.setRefreshListener(this);
            fanFilter.setRefreshListener(this);
            // Adding in this order makes the official stream index 1, which setCurrentItem below
            // opens on.
            sections = new ArrayList<StreamFragment>();
            sections.add(exclusive);
            sections.add(stream);
            sections.add(fanFilter);
        }
        // A new adapter is built on every call over the same section list, using the child
        // fragment manager so the sections are nested in this fragment.
        pagerAdapter = new TitledFragmentPagerAdapter(getChildFragmentManager(), sections);
        // Taken from the last slot so the field points at the list's fan section even on calls
        // that skipped creation.
        fanFilter = (FanStreamFragment) sections.get(sections.size() - 1);
        // Each choice pushes its key to the fan section, retitles the fan tab, persists the key
        // and closes the overlay. The keys "all", "following" and "memberlikes" must match the
        // ones that applyFilterTitle checks.
        filterOverlay.setOnFilterClickListener(new StreamFiltersView.OnFilterClickListener() {

            @Override
            public void onAllSelected() {
                if (fanFilter != null) {
                    fanFilter.setFilter("all");
                }
                applyFilterTitle("all");
                saveFilter("all");
                hideFilters();
            }

            @Override
            public void onFollowingSelected() {
                if (fanFilter != null) {
                    fanFilter.setFilter("following");
                }
                applyFilterTitle("following");
                saveFilter("following");
                hideFilters();
            }

            @Override
            public void onArtistLikesSelected() {
                if (fanFilter != null) {
                    fanFilter.setFilter("memberlikes");
                }
                applyFilterTitle("memberlikes");
                saveFilter("memberlikes");
                hideFilters();
            }

            @Override
            public void onFilterGroupClicked() {
                hideFilters();
            }
        });
        pager = (ViewPager) rootView.findViewById(R.id.streamsPager);
        pager.setAdapter(pagerAdapter);
        // With three sections, a limit of three keeps every section's fragment alive while it is
        // offscreen.
        pager.setOffscreenPageLimit(3);

        tabs = (CraveStreamsTabs) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the tab at the new position is marked selected. Every other tab is
                // deselected and has its on state cleared.
                for (int i = 0; i < tabs.getTabs().size(); i++) {
                    if (i == position) {
                        ((TabItemView) tabs.getTabs().get(i)).setSelected(true);
                    } else {
                        ((TabItemView) tabs.getTabs().get(i)).setSelected(false);
                        ((TabItemView) tabs.getTabs().get(i)).setOn(false);
                    }
                }
                hideFilters();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Sections are told about visibility only once scrolling settles. For example, in
                // a swipe from page 1 to 2, index 2 gets true and indexes 0 and 1 get false when
                // the state reaches idle.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }

                updateSelectedTab();
            }
        });
        tabs.setOnTabClickedListener(new CraveStreamsTabs.TabClickListener() {

            @Override
            public boolean onTabClicked(TabItemView tab, int position) {
                // 86 is the fan feed tab
                if (tab.getTabId() == 86) {
                    // Tapping the fan tab toggles the overlay and keeps the tab's on state in step
                    // with it. Other tabs only change the page.
                    if (isFilterVisible()) {
                        hideFilters();
                        tab.setOn(false);
                    } else {
                        showFilters();
                        tab.setOn(true);
                    }
                }
                return true;
            }
        });

        tabs.setTextColor(getResources().getColor(R.color.feed_pager_indicator_color));
        // Title and checks both come from the stored preference, with "all" as the default, so
        // they agree with the fan section's starting filter.
        applyFilterTitle(CraveApplication.getPreferences().getString("fan_filter", "all"));
        filterOverlay.updateFilterChecks(CraveApplication.getPreferences().getString("fan_filter", "all"));
        // Opens on the official stream. updateSelectedTab is then called directly, so the sections
        // learn the current page without waiting for a scroll to settle.
        pager.setCurrentItem(1);
        updateSelectedTab();
    }

    /**
     * Retitles the fan tab for a filter key. A null or empty key does nothing. An unknown key
     * returns before the title or invalidate is touched, leaving the old title.
     */
    private void applyFilterTitle(String filter) {
        if (TextUtils.isEmpty(filter)) {
            return;
        }
        for (int i = 0; i < tabs.getTabs().size(); i++) {
            TabItemView tab = (TabItemView) tabs.getTabs().get(i);
            if (tab.getTabId() == 86) {
                if (filter.equals("all")) {
                    tab.setTitle(context.getString(R.string.fan_feed_title_all));
                } else if (filter.equals("following")) {
                    tab.setTitle(context.getString(R.string.fan_feed_title_following));
                } else if (filter.equals("memberlikes")) {
                    String artistNamePluralized = context.getString(R.string.artist_short_name);
                    // The "%s" in the title resource is replaced as literal text with the artist
                    // short name, not passed through String.format.
                    tab.setTitle(context.getString(R.string.fan_feed_title_artist_likes).replace("%s", artistNamePluralized));
                } else {
                    return;
                }
                // Redraws the tabs so the new title shows.
                tabs.invalidate();
            }
        }
    }

    private void saveFilter(String filter) {
        // commit() writes the preference synchronously on the calling thread. Its boolean result
        // is ignored.
        CraveApplication.getPreferences().edit().putString("fan_filter", filter).commit();
    }

    /**
     * Tells exactly one section, the one at the pager's current index, that it is visible, and
     * tells every other section that it is not.
     */
    private void updateSelectedTab() {
        // Tell each section whether it is the current page
        for (int i = 0; i < sections.size(); i++) {
            sections.get(i).onVisibilityChanged(pager.getCurrentItem() == i);
        }
    }


    /**
     * On error, or when the parser yields no banner entity, the banner view is hidden. Otherwise
     * the entity is put into EntityStore, bound to the view and shown.
     */
    private void loadBanner() {
        send(StreamBannersRequest.create(), new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                Logger2.log(e);
                banner.hide();
            }

            @Override
            public void onSuccess(JSONObject json) {
                BannerParser parser = new BannerParser(json);
                StreamEntity banners = parser.getResult();
                if (banners != null) {
                    EntityStore.put(banners);
                    banner.setStreamEntity(banners);
                    banner.show();
                    banner.setOnBannerJoinClickListener(new BannerView.JoinListener() {
                        @Override
                        public void onJoinClick(StreamEntity item) {
                            // A join click asks the activity services to dismiss the banner by the
                            // clicked entity's id.
                            getActivityServices().dismissBanner(item.getId());
                        }
                    });

                } else {
                    banner.hide();
                }

            }
        });
    }

    public boolean isFilterVisible() {
        // Only VISIBLE counts as shown, so both GONE and INVISIBLE count as hidden.
        return (filterOverlay.getVisibility() == View.VISIBLE);
    }

    public void showFilters() {
        // The upload button is hidden only when the fragment is attached and hosted by
        // MainActivity.
        if (isAdded() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideUploadButton();
        }
        filterOverlay.show();
    }

    public void hideFilters() {

        // This method is public and is also reached from the key and page listeners. Before the
        // views are assigned it returns without doing anything.
        if (filterOverlay == null || tabs == null) {
            return;
        }
        if (isAdded() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showUploadButton();
        }
        // Hides the overlay by setting GONE directly, while showFilters goes through the overlay's
        // own show().
        filterOverlay.setVisibility(View.GONE);
        // Clears the on state of every tab, including the fan tab that opened the overlay.
        for (int i = 0; i < tabs.getTabs().size(); i++) {
            ((TabItemView) tabs.getTabs().get(i)).setOn(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saves the overlay's current filter, which onCreateView reads back under the same key.
        state.putString("fan_filter", filterOverlay.getFilter());
        super.onSaveInstanceState(state);
    }

    @Override
    protected String getLogsTag() {
        return "StreamPagerFragment";
    }

    @Override
    public void onRefreshRequested() {
        loadBanner();
    }

}
