/*
 * Inflates the drawer layout and hands it to bind. MenuFragment uses bind too, so both screens
 * share one mapping from entry ids to SideBarCallback methods.
 */
package com.rentalor.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.z1.international.R;

/**
 * The drawer's menu. Each entry calls its method of the activity's SideBarCallback.
 */
public class SideBarFragment extends Fragment {

    /**
     * Implemented by the host activity, with one method for each entry.
     */
    public interface SideBarCallback {
        void profile();

        void info();

        void home();

        void share();

        void logout();

        void z1TV();

        void z1Live();

        void z1Training();

        void news();

        void social();

        void contactUs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_side_bar, container, false);
        // The host activity must implement SideBarCallback, or this cast throws
        // ClassCastException.
        bind(contentView, (SideBarCallback) getActivity());
        return contentView;
    }

    /**
     * Makes each entry under root, found by its id, call its method of callback.
     */
    static void bind(View root, final SideBarCallback callback) {
        // Each id here needs a matching branch in the listener below; an id that is listed but not
        // matched is clickable yet does nothing.
        final int[] ids = {R.id.side_profile, R.id.side_info, R.id.side_home, R.id.side_share, R.id.side_logout,
                R.id.side_tv, R.id.side_live, R.id.side_training, R.id.side_news, R.id.side_social, R.id.side_contact};
        // One listener is shared by every entry and picks the method by the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.side_profile) callback.profile();
                else if (id == R.id.side_info) callback.info();
                else if (id == R.id.side_home) callback.home();
                else if (id == R.id.side_share) callback.share();
                else if (id == R.id.side_logout) callback.logout();
                else if (id == R.id.side_tv) callback.z1TV();
                else if (id == R.id.side_live) callback.z1Live();
                else if (id == R.id.side_training) callback.z1Training();
                else if (id == R.id.side_news) callback.news();
                else if (id == R.id.side_social) callback.social();
                else if (id == R.id.side_contact) callback.contactUs();
            }
        };
        for (int id : ids) {
            View entry = root.findViewById(id);
            // A layout may hold only some of the entries, and absent ones are skipped rather than
            // failing.
            if (entry != null) {
                entry.setOnClickListener(listener);
            }
        }
    }
}
