/*
 * Cordova plugin with two actions. "getUniqueId" reads the device's Android ID on Cordova's thread
 * pool and returns it. "echo" logs a fixed Firebase select-content event and returns the app's
 * version name, or an error if the message is empty. Any other action returns false.
 */
package co.com.quasato.utilplg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UtilPLG extends CordovaPlugin {

    private Context context;
    private static String deviceId;

    @Override
    protected void pluginInitialize() {
        // Uses the application context, which the background task in getUniqueId later relies on.
        context =  this.cordova.getActivity().getApplicationContext();
    }

    @Override
    public boolean execute (String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("getUniqueId")){

            this.getUniqueId(callbackContext);

            return true;
        }else if ("echo".equals(action)) {
            try {
                // A missing first argument makes getString throw JSONException out of execute. A
                // failed package lookup is only printed here, and the callback then receives
                // neither success nor error.
                this.echo(args.getString(0), callbackContext);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        }

        return false;
    }
    /*
    * GET UNIQUE ID
    * String
    * Android ID of the device
    */
    private void getUniqueId(CallbackContext callbackContext) {

        Log.i(null," getUniqueId11111111111111 ");

        // Runs the lookup off the calling thread, so the callback is answered from a pool thread
        // after execute has already returned true.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {

                Log.i(null," getUniqueId22222222222222222 ");

                try {
                    // Stored in a static field, so every plugin instance shares it and each call
                    // overwrites it.
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                    Log.i(null,"device id: " + deviceId);

                    callbackContext.success(deviceId);

                } catch (Exception e) {
                    Log.i(null,"error unique id" + e.getMessage());

                    callbackContext.error(e.getMessage());
                }
            }
        });

    }
    /*
    * GET VERSION NAME
    * String
    * version name of the app
    */
    private void echo(String message, CallbackContext callbackContext) throws PackageManager.NameNotFoundException {

        PackageManager pm = cordova.getActivity().getPackageManager();

        // The message is only checked for being non-empty; its text is never used.
        if (message != null && message.length() > 0) {

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.cordova.getActivity());

            Bundle bundle = new Bundle();

            // These event parameters are constants, so every echo call logs an identical event.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "01");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "image");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // Flags 0 request only basic package info, which includes versionName.
            callbackContext.success(pm.getPackageInfo(cordova.getActivity().getPackageName(), 0).versionName);
        } else {
            callbackContext.error("Empty message!");
        }
    }
}
