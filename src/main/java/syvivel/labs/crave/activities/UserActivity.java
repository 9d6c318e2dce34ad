/*
 * Shows activity lists for the user named in the "username" extra. For the signed-in user, a
 * ViewPager with a tab strip shows two lists built by TabsPagerAdapter. For any other user, the
 * pager and tabs are hidden and a single ActivityListFragment of type ME goes into the container.
 * An empty or missing name closes the screen.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.ClickablePagerSlidingTabStrip;
import syvivel.labs.crave.fragments.ActivityListFragment;
import syvivel.labs.crave.fragments.BaseFragment;

public class UserActivity extends CraveBaseActivity {

    private ViewPager pager;
    private ClickablePagerSlidingTabStrip tabStrip;

    public static Intent createIntent(Context context, String username) {
        // Returns null for a null or empty name, so callers must check the result before starting
        // it.
        Intent intent = null;
        if (!TextUtils.isEmpty(username)) {
            intent = new Intent(context, UserActivity.class);
            intent.putExtra("username", username);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_activities);
        String username = getIntent().getStringExtra("username");
        if (TextUtils.isEmpty(username)) {
            finish();
        } else {
            findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            pager = (ViewPager) findViewById(R.id.pager);
            tabStrip = (ClickablePagerSlidingTabStrip) findViewById(R.id.tabs);
            // Needs a current profile. A name equal to the signed-in user's name gets the tabbed
            // view, and any other name gets the single list.
            if (CraveApplication.getCurrentProfile().getUsername().equals(username)) {
                pager.setAdapter(new TabsPagerAdapter(this, getSupportFragmentManager(), username));
                // The tab text color comes from the master color resource.
                tabStrip.setTextTabColor(getResources().getColor(R.color.master));
                tabStrip.setViewPager(pager);
                // All three page-change callbacks are empty, so page changes trigger nothing here.
                tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

            } else {
                pager.setVisibility(View.GONE);
                tabStrip.setVisibility(View.GONE);
                ActivityListFragment fragmentStream = ActivityListFragment.newInstance(ActivityListFragment.ActivityType.ME, "", username);
                // The list goes into R.id.container, which remains visible while the pager and tab
                // strip are gone.
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentStream).commit();
            }
        }

    }

    @Override
    protected String getScreenName() {
        return "UserActivity";
    }

    /**
     * Creates both fragments up front: position 0 is type YOU and position 1 is type ME, both for
     * the same user. The titles match by index, and getCount returns the array length of 2, which
     * keeps getPageTitle and getItem within range.
     */
    private class TabsPagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles;
        private BaseFragment[] fragments;

        public TabsPagerAdapter(Context context, FragmentManager fm, String username) {
            super(fm);
            fragments = new BaseFragment[2];
            fragments[0] = ActivityListFragment.newInstance(ActivityListFragment.ActivityType.YOU, "", username);
            fragments[1] = ActivityListFragment.newInstance(ActivityListFragment.ActivityType.ME, "", username);

            titles = new String[2];
            titles[0] = context.getString(R.string.activity_tab_others);
            titles[1] = context.getString(R.string.you);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }


    }

}
