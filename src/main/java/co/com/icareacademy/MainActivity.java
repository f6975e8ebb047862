package co.com.icareacademy;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Start of the app: Cordova reads res/xml/config.xml, registers the plugins and loads the launch URL.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
