/*
 * Shows one of the WebviewFragment pages, chosen by the "page" string extra. It sets the
 * action-bar title to the enum name and places the fragment in the webview container.
 */
package com.rentalor.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.TextView;

import com.z1.international.R;
import com.rentalor.app.fragment.WebviewFragment;

public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String page = this.getIntent().getStringExtra("page");
        TextView title = (TextView) this.findViewById(R.id.action_bar_title);

        WebviewFragment webviewFragment = new WebviewFragment();

        // page must be non-null. A value matching neither REFUND nor TNC leaves the container
        // empty and the title unchanged.
        if (page.equals(WebviewFragment.PAGES.REFUND.name())) {
            webviewFragment.page = WebviewFragment.PAGES.REFUND;
            title.setText(WebviewFragment.PAGES.REFUND.name());
            inflate(webviewFragment, "REFUND");
        } else if (page.equals(WebviewFragment.PAGES.TNC.name())) {
            webviewFragment.page = WebviewFragment.PAGES.TNC;
            title.setText(WebviewFragment.PAGES.TNC.name());
            inflate(webviewFragment, "TNC");
        }
    }

    /**
     * Clears the whole fragment back stack, then replaces whatever the container holds. The
     * transaction is not added to the back stack, so Back leaves the activity.
     * commitAllowingStateLoss avoids an exception if state has already been saved.
     */
    public void inflate(Fragment fragment, String tag) {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.webview, fragment, tag);
        ft.commitAllowingStateLoss();
    }
}
