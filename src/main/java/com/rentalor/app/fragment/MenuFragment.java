/*
 * Inflates the home menu and reuses SideBarFragment.bind, so its entries route to the same
 * callback methods as the drawer.
 */
package com.rentalor.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.z1.international.R;

/**
 * The home screen: one entry for each section, each calling the activity's SideBarCallback as the
 * drawer's entries do.
 */
public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_menu, container, false);
        // The cast requires the host activity to implement SideBarCallback; otherwise building the
        // view throws ClassCastException.
        SideBarFragment.bind(contentView, (SideBarFragment.SideBarCallback) getActivity());
        return contentView;
    }
}
