/*
 * Fills the edit fields from Constants.USER and sends all four with updateProfile when Update is
 * pressed. On success, the returned member replaces Constants.USER, and the stored login name and
 * password follow the new details. An expired login finishes the activity; any other error hides
 * the progress bar and shows a message.
 */
package com.rentalor.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.z1.international.R;
import com.rentalor.app.Constants;
import com.rentalor.app.SharedPreferencesHelper;
import com.rentalor.app.api.VolleySingleton;
import com.rentalor.app.api.Z1Service;
import com.rentalor.app.api.Z1ServiceCallback;
import com.rentalor.app.data.User;

/**
 * Shows the logged-in member and sends the edited details with updateProfile.
 */
public class ProfileFragment extends Fragment implements Z1ServiceCallback.UpdateProfileCallback {
    ProgressBar mProgressBar;
    EditText mNameEditText;
    EditText mMobileEditText;
    EditText mEmailEditText;
    EditText mPasswordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_profile, container, false);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        mNameEditText = (EditText) contentView.findViewById(R.id.nameEditText);
        mMobileEditText = (EditText) contentView.findViewById(R.id.mobileEditText);
        mEmailEditText = (EditText) contentView.findViewById(R.id.emailEditText);
        mPasswordEditText = (EditText) contentView.findViewById(R.id.passwordEditText);
        // Requires Constants.USER to be set before the view is made.
        show(Constants.USER);

        contentView.findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Z1Service z1Service = new Z1Service(ProfileFragment.this, VolleySingleton.mRequestQueue);
                // Every field is sent as typed, the password included even when it is empty.
                z1Service.updateProfile(Constants.USER.getUserId(), Constants.USER.getApiKey(),
                        mNameEditText.getText().toString(), mMobileEditText.getText().toString(),
                        mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
        return contentView;
    }

    private void show(User user) {
        mNameEditText.setText(user.getName());
        mMobileEditText.setText(user.getMobile());
        mEmailEditText.setText(user.getEmail());
        // The password is never filled in from the record, so the field starts empty after each
        // show.
        mPasswordEditText.setText("");
    }

    @Override
    public void onUpdateProfileSuccess(User user) {
        mProgressBar.setVisibility(View.GONE);
        Constants.USER = user;
        // Automatic login goes on with the new details.
        SharedPreferencesHelper.getInstance().storeUserName(user.getEmail());
        // This must come before show(user) below, which clears the field; after that call, the new
        // password could no longer be read.
        if (mPasswordEditText.getText().length() > 0) {
            SharedPreferencesHelper.getInstance().storePassword(mPasswordEditText.getText().toString());
        }
        show(user);
        Toast.makeText(getActivity(), "Profile updated", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoAuthentication() {
        Toast.makeText(getActivity(), "Login Expired. Please relogin", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void onError(String error) {
        mProgressBar.setVisibility(View.GONE);
        if (error != null && error.length() > 0) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
