/*
 * Connects the page's showVideo call to VideoActivity. execute hands the action to showVideo.
 * showVideo stores the callback, registers this plugin as VideoActivity's static CallBackVideo and
 * starts the activity with five string extras. response later answers on that stored callback.
 * Each showVideo call replaces both the stored callback and the registration, so only the latest
 * call's page callback receives results.
 */
package co.com.ixlanex.videoplg;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin that opens VideoActivity for the "showVideo" action, with the arguments
 * [urlVideo, urlImage, title, subtitle, idVideo], and passes each watched-seconds count back to the
 * page as [idVideo, count] on the same callback.
 */
public class VideoPLG extends CordovaPlugin implements CallBackVideo {

    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("showVideo")) {
            showVideo(args, callbackContext);
            return true;
        }
        return false;
    }

    private void showVideo(JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        VideoActivity.registerCallback(this);

        Intent intent = new Intent(this.cordova.getActivity(), VideoActivity.class);
        // getString throws JSONException when an argument is missing, which happens after the
        // registration above but before any activity is started.
        intent.putExtra("urlVideo", args.getString(0));
        intent.putExtra("urlImage", args.getString(1));
        intent.putExtra("title", args.getString(2));
        intent.putExtra("subtitle", args.getString(3));
        intent.putExtra("idVideo", args.getString(4));
        this.cordova.getActivity().startActivity(intent);
    }

    @Override
    public void response(String message, int code) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, new JSONArray().put(message).put(code));
        // Keeping the callback lets the page's single cordova.exec callback receive many results,
        // one for each report, as VideoActivityTest's watched-seconds test expects.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
