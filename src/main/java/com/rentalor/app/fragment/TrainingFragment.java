/*
 * Shows the training screen and wires two of its views: one lays a PremiumFragment over the
 * content frame, and the other opens a fixed web address in the browser.
 */
package com.rentalor.app.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.z1.international.R;

public class TrainingFragment extends Fragment {
	View contentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The base Fragment returns no view, so the training layout is inflated instead.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		
		if(contentView == null){
			contentView = inflater.inflate(R.layout.activity_training, null);
		}
		
		View view  = contentView.findViewById(R.id.watch_recent_text);
    	view.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			FragmentTransaction ft = getFragmentManager().beginTransaction();
    			// add rather than replace, so the premium view sits on top of whatever
    			// content_frame already holds, under the tag PREMIUM.
    			ft.add(R.id.content_frame, new PremiumFragment(), "PREMIUM");
    			// Allowing state loss avoids an exception if the click lands after the activity
    			// saved its state, but the change may then not be restored.
    			ft.commitAllowingStateLoss();
    		}
    	});
		
		view  = contentView.findViewById(R.id.z1SiteName);
    	view.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			String url = "http://www.corporate-site.example";
    	    	Intent i = new Intent(Intent.ACTION_VIEW);
    	    	i.setData(Uri.parse(url));
    	    	startActivity(i);
    		}
    	});
		return contentView;
	}
}
