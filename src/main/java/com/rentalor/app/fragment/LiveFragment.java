/*
 * Shows a single button that opens VideoListActivity with the "type" extra set to
 * Constants.VIDEO_TYPE.LIVE. Only the extra carries the choice, so the same list activity serves
 * other kinds of video.
 */
package com.rentalor.app.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.z1.international.R;
import com.rentalor.app.Constants;
import com.rentalor.app.VideoListActivity;

/**
 * Z1 Live: leads to the list of live videos.
 */
public class LiveFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_live, container, false);
        contentView.findViewById(R.id.watch_live_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can only happen while the view is shown, so getActivity() is the
                // attached host here.
                Intent intent = new Intent(getActivity(), VideoListActivity.class);
                intent.putExtra("type", Constants.VIDEO_TYPE.LIVE);
                startActivity(intent);
            }
        });
        return contentView;
    }
}
