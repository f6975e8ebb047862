/*
 * Cordova plugin with a single action, "showPdf", which opens PDFViewerActivity on the path given
 * as the first argument. Any other action returns false so Cordova treats it as unknown.
 */
package co.com.ixlanex.pdfviewerplg;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PDFViewerPLG extends CordovaPlugin {

    private Context context;
    private static String deviceId;

    @Override
    protected void pluginInitialize() {
        context =  this.cordova.getActivity().getApplicationContext();
    }

    @Override
    public boolean execute (String action, JSONArray args, CallbackContext callbackContext)  {
        // The action name match is case-sensitive.
        if(action.equals("showPdf")){
            showPdf(args, callbackContext);
            return true;
        }
        return false;
    }

    private void showPdf(JSONArray args,CallbackContext callbackContext){
        String filePath = "";
        try {
            // An empty args array or a null path gives null, which is rejected below.
            filePath = args.isNull(0) ? null : (String)args.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error("Error getting path");
            return;
        }
        // An empty string is rejected the same way as a null or missing path.
        if(filePath == null || filePath.equals("")){
            callbackContext.error("Error getting path");
            return;
        }
        Intent intent = new Intent(this.cordova.getActivity(), PDFViewerActivity.class);
        intent.putExtra("pathPdf", filePath);
        this.cordova.getActivity().startActivity(intent);
        // Success is reported as soon as the activity is launched, before the viewer has opened or
        // read the file.
        callbackContext.success();
    }
}
