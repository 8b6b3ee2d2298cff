/*
 * Hosts a side drawer whose callbacks swap one content fragment and set the custom header to
 * either the logo or a title. onCreate finds the header views, wires the drawer toggle and the
 * header button, then shows the home menu. Every menu callback goes through inflate, which empties
 * the back stack before it replaces content_frame, so screens never pile up. Most callbacks pass
 * the header title as the fragment tag, so that tag string is what identifies a screen later. Back
 * presses close the drawer first, then leave from home, then drop a premium overlay, and otherwise
 * return home.
 */
package com.rentalor.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.z1.international.R;
import com.rentalor.app.api.VolleySingleton;
import com.rentalor.app.api.Z1Service;
import com.rentalor.app.fragment.LiveFragment;
import com.rentalor.app.fragment.MenuFragment;
import com.rentalor.app.fragment.PremiumFragment;
import com.rentalor.app.fragment.ProfileFragment;
import com.rentalor.app.fragment.SideBarFragment;
import com.rentalor.app.fragment.TVFragment;
import com.rentalor.app.fragment.TrainingFragment;
import com.rentalor.app.fragment.WebviewFragment;

public class DrawerActivity extends AppCompatActivity
        implements SideBarFragment.SideBarCallback
{
    DrawerLayout mDrawerLayout;
    View mDrawerList;
    View mActionBarBtn;
    View mActionBarLogo;
    TextView mActionBarText;
    private ActionBarDrawerToggle mDrawerToggle;
    private boolean mDoubleTaptoExit;
    public static final int VIDEO_LIST_ACTIVITY = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_with_action_bar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.sideBarView);
        mActionBarBtn = findViewById(R.id.action_bar_action);
        mActionBarLogo = findViewById(R.id.action_bar_logo);
        mActionBarText = (TextView)findViewById(R.id.action_bar_title);

        // The toggle tracks the drawer's open and closed state. Opening the drawer calls
        // invalidateOptionsMenu so the options menu is rebuilt while the drawer is showing.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string
                .drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        // The layout's own header button opens the drawer from the left, because the standard
        // action bar is hidden below.
        mActionBarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().hide();
        // home runs last because inflate needs mDrawerLayout and mDrawerList to be assigned
        // already.
        home();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after the restored state is applied, so the drawer indicator matches
        // whether the drawer is actually open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. The replace itself is
     * never added to the back stack, so Back is handled by onBackPressed and not by the fragment
     * manager. commitAllowingStateLoss lets the switch happen even after the activity state has
     * been saved, at the risk of the change being lost on restore.
     */
    public void inflate(Fragment fragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, fragment, tag);
        ft.commitAllowingStateLoss();
        // The drawer is closed so a menu choice reveals the new screen at once.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void profile() {
        mActionBarLogo.setVisibility(View.GONE);
        mActionBarText.setVisibility(View.VISIBLE);
        mActionBarText.setText("PROFILE");
        // The tag here is "PROFILE". onBackPressed only looks up the "HOME" and "PREMIUM" tags, so
        // any other tag sends Back to home().
        inflate(new ProfileFragment(), mActionBarText.getText().toString());
    }

    @Override
    public void info() {
        mActionBarLogo.setVisibility(View.GONE);
        mActionBarText.setVisibility(View.VISIBLE);
        mActionBarText.setText("INFO");
        WebviewFragment webviewFragment = new WebviewFragment();
        // page picks which web page the fragment shows. It is set before the fragment is
        // committed.
        webviewFragment.page=WebviewFragment.PAGES.INFO;
        inflate(webviewFragment,mActionBarText.getText().toString());
    }

    @Override
    public void home() {
        mActionBarLogo.setVisibility(View.VISIBLE);
        mActionBarText.setVisibility(View.GONE);
        // Only this screen shows the logo instead of a title. Its fixed "HOME" tag is what
        // onBackPressed checks to decide whether to finish.
        inflate(new MenuFragment(), "HOME");
    }

    @Override
    public void share() {
        // Opens the system chooser with a plain-text store link and a subject line.
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.z1.international");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Z1 Muay Thai");
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    @Override
    public void logout() {
        Z1Service z1Service = new Z1Service(this, VolleySingleton.mRequestQueue);
        // Constants.USER must be non-null here. Its id and key are read before the field is
        // cleared on the next line.
        z1Service.logout(Constants.USER.getUserId(), Constants.USER.getApiKey());
        Constants.USER = null;

        // The helper may not be set up yet, for example after the process was recreated, so it is
        // created on demand before use.
        if (SharedPreferencesHelper.getInstance() == null) {
            SharedPreferencesHelper.initializeInstance(this);
        }

        // Saved user name and password are overwritten with empty strings.
        SharedPreferencesHelper.getInstance().storeUserName("");
        SharedPreferencesHelper.getInstance().storePassword("");

        // Unlike leaving from home in onBackPressed, logout finishes without setting a result.
        finish();
    }

    @Override
    public void z1TV() {
        mActionBarLogo.setVisibility(View.GONE);
        mActionBarText.setVisibility(View.VISIBLE);
        mActionBarText.setText("Z1 TV");
        TVFragment tvFragment= new TVFragment();
        tvFragment.mVideoType= Constants.VIDEO_TYPE.TV;
        inflate(tvFragment,mActionBarText.getText().toString());
    }

    @Override
    public void z1Live() {
        mActionBarLogo.setVisibility(View.GONE);
        mActionBarText.setVisibility(View.VISIBLE);
        mActionBarText.setText("Z1 LIVE");
        inflate(new LiveFragment(),mActionBarText.getText().toString());
    }

    @Override
    public void z1Training() {
        mActionBarLogo.setVisibility(View.GONE);
        mActionBarText.setVisibility(View.VISIBLE);
        mActionBarText.setText("Z1 TRAINING");
        // A signed-in user gets the video list, which reuses TVFragment with the TRAINING type.
        // Without a user, TrainingFragment is shown instead.
        if(Constants.USER!=null) {
            TVFragment tvFragment = new TVFragment();
            tvFragment.mVideoType=Constants.VIDEO_TYPE.TRAINING;
            inflate(tvFragment, mActionBarText.getText().toString());
        } else {
            inflate(new TrainingFragment(), mActionBarText.getText().toString());
        }
    }

    @Override
    public void news() {
        mActionBarLogo.setVisibility(View.GONE);
        mActionBarText.setVisibility(View.VISIBLE);
        mActionBarText.setText("NEWS & UPDATES");
        WebviewFragment webviewFragment = new WebviewFragment();
        webviewFragment.page=WebviewFragment.PAGES.NEWS;
        inflate(webviewFragment,mActionBarText.getText().toString());
    }

    @Override
    public void social() {
        mActionBarLogo.setVisibility(View.GONE);
        mActionBarText.setVisibility(View.VISIBLE);
        mActionBarText.setText("SOCIAL FEEDS");
        WebviewFragment webviewFragment = new WebviewFragment();
        webviewFragment.page=WebviewFragment.PAGES.FEEDS;
        inflate(webviewFragment,mActionBarText.getText().toString());
    }

    @Override
    public void contactUs() {
        mActionBarLogo.setVisibility(View.GONE);
        mActionBarText.setVisibility(View.VISIBLE);
        mActionBarText.setText("CONTACT US");
        WebviewFragment webviewFragment = new WebviewFragment();
        webviewFragment.page=WebviewFragment.PAGES.CONTACT;
        inflate(webviewFragment,mActionBarText.getText().toString());
    }

    @Override
    public void onBackPressed()
    {
        // Checks run in order: open drawer, visible home, visible premium, anything else. For
        // example, on NEWS with the drawer closed, Back calls home(), and a second Back finishes
        // with RESULT_OK.
        MenuFragment homeFragment = (MenuFragment) getFragmentManager().findFragmentByTag("HOME");
        PremiumFragment premium_fragment = (PremiumFragment)getFragmentManager().findFragmentByTag("PREMIUM");
        if(mDrawerLayout.isDrawerOpen(mDrawerList))
        {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
        else if(homeFragment!=null && homeFragment.isVisible())
        {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        else if(premium_fragment!=null&&premium_fragment.isVisible())
        {
            // Only the premium fragment is removed, which leaves whatever sits under it in
            // content_frame.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(premium_fragment);
            ft.commitAllowingStateLoss();
        }
        else {
            home();
        }
    }
}
