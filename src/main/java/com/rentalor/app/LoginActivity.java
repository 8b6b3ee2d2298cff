/*
 * Shows a login screen with a credential panel that can be toggled open and shut. It checks typed
 * or stored credentials and sends them through Z1Service.login, showing a progress bar while
 * requests run. On a successful login callback it saves the credentials through
 * SharedPreferencesHelper, publishes the user in Constants.USER and requests that user's package.
 * The package callback stores Constants.PACKAGE and opens DrawerActivity. A finished sign-up
 * returns an email and password that go straight into the same login chain. VolleySingleton and
 * the SharedPreferencesHelper singleton are both set up in onCreate, before anything uses them.
 */
package com.rentalor.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ek.utils.Utils;
import com.z1.international.R;
import com.rentalor.app.api.VolleySingleton;
import com.rentalor.app.api.Z1Service;
import com.rentalor.app.api.Z1ServiceCallback;
import com.rentalor.app.data.User;

public class LoginActivity extends Activity implements Z1ServiceCallback.LoggedInCallback, Z1ServiceCallback.PackageCallback {

    /**
     * Credential panel. Tapping the background hides it, the toggle button flips it, and Back
     * hides it before it will close the activity.
     */
    View mLoginPopOut;
    ProgressBar mProgressBar;
    EditText mUserNameEditText;
    EditText mPasswordEditText;

    /**
     * Credentials of the login attempt in flight. onLoggedIn saves these rather than re-reading
     * the fields, so they must be set before callLoginAPI runs.
     */
    String mUsername;
    String mPassword;

    SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int DRAWER_ACTIVITY = 0;
    private final int SIGN_UP_ACTIVITY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any Z1Service is built, because those read the static
        // VolleySingleton.mRequestQueue. The returned instance itself is not kept.
        VolleySingleton.getInstance(this);

        setContentView(R.layout.activity_login);

        // initializeInstance only builds the helper on its first call, and getInstance throws if
        // it has never run.
        SharedPreferencesHelper.initializeInstance(this);
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance();

        mProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);

        mLoginPopOut = this.findViewById(R.id.loginPopOut);
        mUserNameEditText = (EditText) this.findViewById(R.id.loginEditText);
        mPasswordEditText = (EditText) this.findViewById(R.id.passwordEditText);
        View mainBg = this.findViewById(R.id.mainBg);
        mainBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mLoginPopOut.setVisibility(View.GONE);
            }
        });

        View showLoginPopOut = this.findViewById(R.id.showloginPopupBtn);
        showLoginPopOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!mLoginPopOut.isShown()) {
                    mLoginPopOut.setVisibility(View.VISIBLE);
                } else {
                    mLoginPopOut.setVisibility(View.GONE);
                }
            }
        });

        View loginBtn = this.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The checks run in order and stop at the first failure, so only one toast shows.
                // The fields are copied into mUsername and mPassword only when both checks pass.
                if (!Utils.isEmailValid(mUserNameEditText.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Please enter a valid email", Toast.LENGTH_SHORT).show();
                } else if (mPasswordEditText.getText().length() < 1) {
                    Toast.makeText(getApplicationContext(), "Password cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    mUsername = mUserNameEditText.getText().toString();
                    mPassword = mPasswordEditText.getText().toString();

                    callLoginAPI();
                }
            }
        });

        View signUpBtn = this.findViewById(R.id.signUpBtn);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                // Started for a result so that onActivityResult can log the new account in
                // automatically.
                startActivityForResult(intent, SIGN_UP_ACTIVITY);
            }
        });

        View forgotPasswordBtn = this.findViewById(R.id.forgotPassBtn);
        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        View z1SiteName = this.findViewById(R.id.z1SiteName);
        z1SiteName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "http://www.company.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Log in automatically with stored credentials
        if (sharedPreferencesHelper.getUserName() != null && sharedPreferencesHelper.getPassword() != null &&
                sharedPreferencesHelper.getUserName().length() > 0 && sharedPreferencesHelper.getPassword().length() > 0) {
            // Reached only when both stored values are non-empty. An unsaved key reads back as an
            // empty string, so a first launch falls through to the manual form.
            mUsername = sharedPreferencesHelper.getUserName();
            mPassword = sharedPreferencesHelper.getPassword();
            // The fields are filled so that the panel shows the credentials being used.
            mUserNameEditText.setText(mUsername);
            mPasswordEditText.setText(mPassword);
            callLoginAPI();
        }
    }

    /**
     * Each call builds a new Z1Service with this activity as its callback. The result arrives in
     * onLoggedIn or onError, and onError hides the progress bar shown here.
     */
    private void callLoginAPI() {
        Z1Service z1Service = new Z1Service(this, VolleySingleton.mRequestQueue);
        z1Service.login(mUsername, mPassword);

        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoggedIn(User user) {
        // Credentials are saved only after the server accepts them, so the next launch logs in
        // with them automatically.
        sharedPreferencesHelper.storeUserName(mUsername);
        sharedPreferencesHelper.storePassword(mPassword);

        // VideoListActivity reads the user id, api key and premium flag from here.
        Constants.USER = user;

        Z1Service z1Service = new Z1Service(this, VolleySingleton.mRequestQueue);
        // Second request of the chain. The progress bar stays visible until onGetPackage or
        // onError.
        z1Service.packages(user.getUserId(), user.getApiKey());
    }

    @Override
    public void onGetPackage(com.rentalor.app.data.Package pkg) {
        Constants.PACKAGE = pkg;

        Intent intent = new Intent(this, DrawerActivity.class);
        // A RESULT_OK from DRAWER_ACTIVITY makes onActivityResult finish this screen too.
        startActivityForResult(intent, DRAWER_ACTIVITY);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String error) {
        mProgressBar.setVisibility(View.GONE);

        // Shows the server's message when it is non-empty, and the generic R.string.error text
        // otherwise.
        if (error.length() > 0) {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other code, or a result that is not OK (for example backing out of sign-up), leaves
        // this screen as it is.
        if (requestCode == DRAWER_ACTIVITY && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == SIGN_UP_ACTIVITY && resultCode == RESULT_OK) {
            Toast.makeText(this, "Registration Successful.", Toast.LENGTH_SHORT).show();
            // Keys match the extras set in SignUpActivity.onRegisterSuccess. The edit texts are
            // not updated, but onLoggedIn will still store these new values.
            mUsername = data.getStringExtra("email");
            mPassword = data.getStringExtra("password");
            callLoginAPI();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the panel. Only a later press, with the panel hidden, closes the
        // activity.
        if (mLoginPopOut.isShown()) {
            mLoginPopOut.setVisibility(View.GONE);
        } else {
            finish();
        }
    }
}
