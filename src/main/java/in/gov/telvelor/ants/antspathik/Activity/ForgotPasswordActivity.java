/*
 * Full-screen WebView that loads the server's forgotPassword.aspx page under the mobApp_path base
 * URL. It answers any HTTP authentication challenge with credentials stored as string resources.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.os.Bundle;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.telvelor.ants.antspathik.R;

public class ForgotPasswordActivity extends AppCompatActivity {
    WebView webView;
    @Override
    public void onBackPressed() {

        // Back always closes the screen. It never steps back through the WebView's page history.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        try {
            webView = (WebView) findViewById(R.id.webviewForgotPassword);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    // Each HTTP auth challenge is answered with the same resource credentials,
                    // whatever host or realm asks.
                    handler.proceed(getResources().getString(R.string.credentialUserName),getResources().getString(R.string.credentialPassword));
                }
            });

            // The base path comes from a string resource, so the page address changes per build
            // without code edits.
            String page = getResources().getString(R.string.mobApp_path) + "/forgotPassword.aspx";
            webView.loadUrl(page);

        }
        catch(Exception e){
            // If WebView setup or loading throws, only this toast appears and the screen stays
            // blank.
            Toast toast = Toast.makeText(getApplicationContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT);
            toast.show();
        }


    }

}
