/*
 * Collects a name, mobile number, email and password plus a terms agreement. It checks them in
 * order and sends a register request through Z1Service, showing a progress bar until a callback
 * arrives. On success it returns the typed email and password to the calling activity as result
 * extras and closes, so the caller can log in with them. On failure it shows the server message
 * and stays open.
 */
package com.rentalor.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ek.utils.Utils;
import com.z1.international.R;
import com.rentalor.app.api.VolleySingleton;
import com.rentalor.app.api.Z1Service;
import com.rentalor.app.api.Z1ServiceCallback;

public class SignUpActivity extends Activity implements Z1ServiceCallback.RegisterCallback {

    ProgressBar mProgressBar;
    /**
     * Kept as fields, unlike name and mobile, because onRegisterSuccess reads them again after the
     * request finishes.
     */
    private EditText mEmailEditText;
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        mProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);

        final EditText nameEditText = (EditText) this.findViewById(R.id.nameEditText);
        final EditText mobileEditText = (EditText) this.findViewById(R.id.mobileEditText);
        mEmailEditText = (EditText) this.findViewById(R.id.emailEditText);
        mPasswordEditText = (EditText) this.findViewById(R.id.passwordEditText);
        // Must be checked. This is the last check before the request is sent.
        final ToggleButton termsToggle = (ToggleButton) findViewById(R.id.signup_toggle_agree);

        TextView tncLink = (TextView) this.findViewById(R.id.tncLink);
        // LinkMovementMethod makes the anchor in the HTML text respond to taps.
        tncLink.setMovementMethod(LinkMovementMethod.getInstance());
        tncLink.setText(Html.fromHtml("I agree with the " + "<u><a href='" + "http://company.example/rc8/tnc/" + "'>" + "terms &amp; conditions" + "</ul>" + "</a>"));

        View signUpBtn = this.findViewById(R.id.signUpBtn);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = nameEditText.getText().toString();
                String mobile = mobileEditText.getText().toString();
                String email = mEmailEditText.getText().toString();
                String password = mPasswordEditText.getText().toString();

                // Stops at the first failing check. For example, an empty name with an invalid
                // email only shows the name toast. The request goes out only when all five checks
                // pass.
                if (name.length() < 1) {
                    Toast.makeText(SignUpActivity.this, "Name cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (mobile.length() < 1) {
                    Toast.makeText(SignUpActivity.this, "Mobile number cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (!Utils.isEmailValid(email)) {
                    Toast.makeText(SignUpActivity.this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 1) {
                    Toast.makeText(SignUpActivity.this, "Password cannot be empty", Toast.LENGTH_SHORT).show();
                } else if (!termsToggle.isChecked()) {
                    Toast.makeText(SignUpActivity.this, "You must agree to terms & conditions", Toast.LENGTH_SHORT).show();
                } else {
                    // This activity is the callback, so the outcome arrives in onRegisterSuccess
                    // or onError.
                    Z1Service z1Service = new Z1Service(SignUpActivity.this, VolleySingleton.mRequestQueue);
                    z1Service.register(name, mobile, email, password);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        View z1SiteName = this.findViewById(R.id.z1SiteName);
        z1SiteName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "http://www.company.example";
                // ACTION_VIEW hands the address to whatever external app handles it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    public void onRegisterSuccess() {
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        this.mProgressBar.setVisibility(View.GONE);
        Intent resultIntent = new Intent();
        // Extra keys must match what LoginActivity.onActivityResult reads.
        resultIntent.putExtra("email", email);
        resultIntent.putExtra("password", password);
        // RESULT_OK is what makes LoginActivity log in with these extras.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onError(String error) {
        this.mProgressBar.setVisibility(View.GONE);

        // Shows the server's message when it is non-empty, and the generic R.string.error text
        // otherwise.
        if (error.length() > 0) {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
