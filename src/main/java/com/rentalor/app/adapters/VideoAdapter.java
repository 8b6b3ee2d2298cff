/*
 * Binds a list of Video objects to rows built from the adapter_video layout. getView reuses a
 * recycled row when one is passed in, fills its image, title and caption from the video at that
 * position, and loads the image through the shared ImageLoader from VolleySingleton. The premium
 * banner depends only on the video type given to the constructor, so every row in one adapter
 * shows it or every row hides it.
 */
package com.rentalor.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.z1.international.R;
import com.rentalor.app.Constants;
import com.rentalor.app.api.VolleySingleton;
import com.rentalor.app.data.Video;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<Video> mVideos;
    /**
     * Fixed for the whole list at construction; getView compares it against LIVE and TRAINING to
     * decide the banner for every row.
     */
    private Constants.VIDEO_TYPE mVideoType;

    public VideoAdapter(Activity activity, List<Video> videos, Constants.VIDEO_TYPE type) {
        mActivity = activity;
        mVideos = videos;
        mVideoType = type;
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so the count reflects items added to the caller's list
        // once the adapter is told to refresh.
        return mVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);

        // Inflates only when no recycled row is offered, so scrolling reuses existing row views
        // instead of building new ones.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_video, null);
        }

        NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.image);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView caption = (TextView) convertView.findViewById(R.id.caption);
        View premiumBanner = convertView.findViewById(R.id.premium_banner);

        // mImageLoader is a static field that VolleySingleton.getInstance creates, so getInstance
        // must have run before any row is drawn.
        image.setImageUrl(mVideos.get(position).getImage(), VolleySingleton.mImageLoader);
        title.setText(mVideos.get(position).getTitle());
        caption.setText(mVideos.get(position).getCaption());
        // Both branches set visibility because a recycled row keeps whatever state its previous
        // binding left it in.
        if (mVideoType == Constants.VIDEO_TYPE.LIVE || mVideoType == Constants.VIDEO_TYPE.TRAINING) {
            premiumBanner.setVisibility(View.VISIBLE);
        } else {
            premiumBanner.setVisibility(View.GONE);
        }

        return convertView;
    }
}
