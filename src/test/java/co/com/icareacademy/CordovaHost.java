package co.com.icareacademy;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the app's MainActivity and gives its plugins as Cordova's PluginManager registers them.
 */
public final class CordovaHost {

    private CordovaHost() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static CordovaPlugin plugin(MainActivity activity, String feature) throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin(feature);
    }

    /** The callback a page's cordova.exec gets: it keeps every result a plugin sends. */
    public static class Answers extends CallbackContext {

        public final List<PluginResult> results = new CopyOnWriteArrayList<>();

        public Answers() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    }
}
