/*
 * Lets a user request a temporary password by email. The reset button checks the address, shows a
 * progress bar and starts the forgotPassword request. The result comes back through the
 * ForgotPasswordCallback methods, which hide the progress bar and show either a success dialog or
 * a toast. A second view opens a website in the browser.
 */
package com.rentalor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class ForgotPasswordActivity extends Activity implements Z1ServiceCallback.ForgotPasswordCallback{
    /**
     * Assigned only inside the reset click handler. Both callbacks use it, so they depend on that
     * click having happened first.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        View btnResetPassword = findViewById(R.id.resetBtn);
        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar = (ProgressBar) findViewById(R.id.progress_bar);

                EditText emailEditText = (EditText) findViewById(R.id.emailEditText);
                // An invalid address only shows a toast, and no request is sent.
                if (Utils.isEmailValid(emailEditText.getText().toString())) {
                    progressBar.setVisibility(View.VISIBLE);
                    Z1Service z1Service = new Z1Service(ForgotPasswordActivity.this,
                            VolleySingleton.mRequestQueue);
                    z1Service.forgotPassword(emailEditText.getText().toString());
                }else {
                    Toast.makeText(ForgotPasswordActivity.this,"Email address is not valid",Toast.LENGTH_SHORT).show();
                }
            }
        });

        View z1SiteName = findViewById(R.id.z1SiteName);
        z1SiteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.company.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    public void onForgotPasswordSuccess() {
        progressBar.setVisibility(View.GONE);
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage("An email containing temporary password has been sent to your email");
        dlgAlert.setTitle("Success");
        dlgAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ForgotPasswordActivity.this.finish();
                    }
                });
        // Cancelling dismisses the dialog but leaves this screen open. Only OK finishes the
        // activity.
        dlgAlert.setCancelable(true);

        dlgAlert.create().show();
    }

    @Override
    public void onError(String error) {
        progressBar.setVisibility(View.GONE);
        // A non-empty message is shown as given. An empty one falls back to the generic
        // R.string.error text.
        if(error.length()>0) {
            Toast.makeText(getApplicationContext(), ""+error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
