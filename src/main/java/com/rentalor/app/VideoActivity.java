/*
 * Plays the video whose address arrives in the "url" string extra, starting as soon as the screen
 * is created. Tapping the site name opens the company site in an external viewer.
 */
package com.rentalor.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.z1.international.R;

public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        VideoView videoView = (VideoView) this.findViewById(R.id.videoView);
        // VideoListActivity sets this extra before starting the activity.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();

        View z1SiteName = this.findViewById(R.id.z1SiteName);
        z1SiteName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "http://www.company.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }
}
