/*
 * Lists videos of one type, taken from the "type" extra, and for training and TV also of the year
 * in the "year" extra. It fetches them through Z1Service using the signed-in user's id and api key
 * from Constants.USER. The result fills a ListView through VideoAdapter. Tapping an item either
 * opens a player or, for non-premium users outside TV, overlays a PremiumFragment that Back
 * removes first. An expired login closes the screen with RESULT_OK.
 */
package com.rentalor.app;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prirono.android.demo.PrironoPlayer;
import com.z1.international.R;
import com.rentalor.app.adapters.VideoAdapter;
import com.rentalor.app.api.VolleySingleton;
import com.rentalor.app.api.Z1Service;
import com.rentalor.app.api.Z1ServiceCallback;
import com.rentalor.app.data.Video;
import com.rentalor.app.fragment.PremiumFragment;

import java.util.ArrayList;

public class VideoListActivity extends Activity implements Z1ServiceCallback.TVByYearCallback {

    ProgressBar mProgressBar;
    ListView listView;
    /**
     * Read from the "type" extra. It decides both which request is sent and which taps may play a
     * video.
     */
    Constants.VIDEO_TYPE mVideoType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        String year = this.getIntent().getStringExtra("year");
        mVideoType = (Constants.VIDEO_TYPE) this.getIntent().getSerializableExtra("type");

        mProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        listView = (ListView) this.findViewById(R.id.listView);

        Z1Service z1Service = new Z1Service(this, VolleySingleton.mRequestQueue);

        // A type matching none of the branches sends no request and leaves the list empty with no
        // progress bar.
        if (mVideoType == Constants.VIDEO_TYPE.TRAINING) {
            z1Service.trainingByYear(year, Constants.USER.getUserId(), Constants.USER.getApiKey());
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (mVideoType == Constants.VIDEO_TYPE.TV) {
            z1Service.tvByYear(year, Constants.USER.getUserId(), Constants.USER.getApiKey());
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (mVideoType == Constants.VIDEO_TYPE.LIVE) {
            // LIVE takes no year, so the "year" extra is unused for this type.
            z1Service.live(Constants.USER.getUserId(), Constants.USER.getApiKey());
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetVideo(final ArrayList<Video> videos) {
        this.mProgressBar.setVisibility(View.GONE);

        VideoAdapter videoAdapter = new VideoAdapter(this, videos, mVideoType);
        listView.setAdapter(videoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Taps do nothing while no user is set or the type is null.
                if (Constants.USER != null && mVideoType != null) {
                    // Premium users may watch everything, others only TV
                    if (Constants.USER.getPremium() == 1 || mVideoType == Constants.VIDEO_TYPE.TV) {
                        // Urls containing "prirono" go to PrironoPlayer and all others to
                        // VideoActivity. Both receive the address as the "url" extra.
                        if (videos.get(position).getUrl().contains("prirono")) {
                            Intent intent = new Intent(VideoListActivity.this, PrironoPlayer.class);
                            intent.putExtra("url", videos.get(position).getUrl());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(VideoListActivity.this, VideoActivity.class);
                            intent.putExtra("url", videos.get(position).getUrl());
                            startActivity(intent);
                        }
                    } else {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // Added over the whole content view with tag "PREMIUM", which
                        // onBackPressed uses to find it.
                        ft.add(android.R.id.content, new PremiumFragment(), "PREMIUM");
                        ft.commit();
                    }
                }
            }
        });
    }

    @Override
    public void onNoAuthentication() {
        Toast.makeText(this, "Login Expired. Please relogin", Toast.LENGTH_SHORT).show();
        Intent resultIntent = new Intent();
        // The result carries an empty intent. Reacting to the expired login is left to the
        // activity that started this one.
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    @Override
    public void onError(String error) {
        this.mProgressBar.setVisibility(View.GONE);

        if (error.length() > 0) {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        PremiumFragment premiumFragment = (PremiumFragment) getFragmentManager().findFragmentByTag("PREMIUM");
        // Back removes a visible premium overlay first and finishes only when none is showing.
        // commitAllowingStateLoss avoids an exception if state has already been saved.
        if (premiumFragment != null && premiumFragment.isVisible()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(premiumFragment);
            ft.commitAllowingStateLoss();
        } else {
            finish();
        }
    }
}
