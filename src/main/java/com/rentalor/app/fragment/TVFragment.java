/*
 * Shows a list of year buttons for either training videos or TV videos, and opens the video list
 * for the year tapped. The caller sets mVideoType before the view is created. onCreateView then
 * sends the years request with this fragment as its callback. The service answers through
 * onGetYear, onNoAuthentication or onError, and each of these returns early once the fragment has
 * no activity. When the opened list activity reports success, the host activity is finished too.
 */
package com.rentalor.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ek.utils.Utils;
import com.z1.international.R;
import com.rentalor.app.Constants;
import com.rentalor.app.DrawerActivity;
import com.rentalor.app.VideoListActivity;
import com.rentalor.app.api.VolleySingleton;
import com.rentalor.app.api.Z1Service;
import com.rentalor.app.api.Z1ServiceCallback;

import java.util.ArrayList;

public class TVFragment extends Fragment implements Z1ServiceCallback.TVYearsCallback {
	View contentView;
	ProgressBar mProgressBar;
	/**
	 * Must be set before onCreateView runs, because it picks the request sent there and is passed
	 * on to the video list; any value other than TRAINING requests TV years.
	 */
	public Constants.VIDEO_TYPE mVideoType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The base Fragment supplies no view here, so the layout is inflated below.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
				
		if(contentView == null){
			contentView = inflater.inflate(R.layout.activity_select_year, null);
		}
		
		mProgressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
		
		// The request goes out on the shared request queue, and its answer arrives later in one of
		// the callback methods.
		Z1Service z1Service = new Z1Service(this, VolleySingleton.mRequestQueue);
		if(mVideoType == Constants.VIDEO_TYPE.TRAINING) {
			z1Service.trainingYears(Constants.USER.getUserId(), Constants.USER.getApiKey());
		} else {
			z1Service.tvYears(Constants.USER.getUserId(), Constants.USER.getApiKey());
		}
		mProgressBar.setVisibility(ProgressBar.VISIBLE);
		return contentView;
	}

	@Override
	public void onGetYear(final ArrayList<String> years) {
		// An answer that arrives after the screen was left has no activity to show it in.
		if(getActivity() == null) return;
		mProgressBar.setVisibility(ProgressBar.GONE);
		
		ScrollView scrollView = (ScrollView)contentView.findViewById(R.id.scrollView);
		// All year buttons go into one vertical layout, which becomes the scroll view's content.
		LinearLayout linearLayout = new LinearLayout(getActivity());
	    linearLayout.setOrientation(LinearLayout.VERTICAL);
	    
	    for(int i = 0; i < years.size(); i++){
	    	View view = getActivity().getLayoutInflater().inflate(R.layout.button_year, null);
	    	TextView button = (TextView) view.findViewById(R.id.btn_year);
	    	button.setText(String.valueOf(years.get(i)));
	    	// Each button spans the width and is 45 dp tall, with 30 dp margins on the left, top
	    	// and right, so buttons sit 30 dp apart with no bottom margin.
	    	int margin = Utils.dpToPx(30, getActivity());
	    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(45, getActivity()));
            lp.setMargins(margin, margin, margin, 0);
            button.setLayoutParams(lp);
            
            // The index is copied into a final local so each click listener reads the year of its
            // own button.
            final int finalI = i;
        	button.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			Intent intent = new Intent(getActivity(), VideoListActivity.class);
            		intent.putExtra("type", mVideoType);
        			intent.putExtra("year", years.get(finalI));
        			// Started for a result so that onActivityResult can close this screen when the
        			// list reports success.
        			startActivityForResult(intent, DrawerActivity.VIDEO_LIST_ACTIVITY);
        		}
        	});
        	
	        linearLayout.addView(button);
	    }
	    
	    scrollView.addView(linearLayout);
	    
	    View view  = contentView.findViewById(R.id.z1SiteName);
    	// Opens a fixed web address in the browser through an ACTION_VIEW intent.
    	view.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			String url = "http://www.corporate-site.example";
    	    	Intent i = new Intent(Intent.ACTION_VIEW);
    	    	i.setData(Uri.parse(url));
    	    	startActivity(i);
    		}
    	});
	}

	@Override
	public void onNoAuthentication() {
		if(getActivity() == null) return;
		Toast.makeText(getActivity(), "Login Expired. Please relogin", Toast.LENGTH_SHORT).show();
		getActivity().finish();
	}

	@Override
	public void onError(String error) {
		if(getActivity() == null) return;
		// A null error shows no message, and an empty one shows the generic error string.
		mProgressBar.setVisibility(ProgressBar.GONE);
		if(error != null) {
			if(error.length() > 0) {
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the video list finishes the host activity.
		if(requestCode == DrawerActivity.VIDEO_LIST_ACTIVITY && resultCode == Activity.RESULT_OK){
			getActivity().finish();
		}
	}
}
