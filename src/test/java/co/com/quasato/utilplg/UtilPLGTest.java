/*
 * Exercises the UtilPLG plugin through the plugin manager of a started MainActivity and collects
 * each answer in a CordovaHost.Answers list. It covers getUniqueId, which answers from another
 * thread, echo with a valid, an empty and a missing argument, and an unknown action.
 */
package co.com.quasato.utilplg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.Settings;

import co.com.icareacademy.CordovaHost;
import co.com.icareacademy.MainActivity;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilPLGTest {

    private MainActivity activity;
    private CordovaPlugin plugin;
    private final CordovaHost.Answers answers = new CordovaHost.Answers();

    @Before
    public void setUp() throws Exception {
        activity = CordovaHost.start();
        plugin = CordovaHost.plugin(activity, "UtilPLG");
    }

    @Test
    public void getUniqueIdAnswersTheAndroidIdFromTheThreadPool() throws Exception {
        // Robolectric's Settings lets the test choose the ANDROID_ID the plugin will read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");

        assertTrue(plugin.execute("getUniqueId", new JSONArray(), answers));

        // getUniqueId answers off the calling thread, so the test waits up to 100 × 20 ms, 2 s in
        // all, for the first result. The CopyOnWriteArrayList makes the add from the pool visible
        // here.
        for (int i = 0; i < 100 && answers.results.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Exactly one answer is expected, so the id is sent only once.
        assertEquals(1, answers.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), answers.results.get(0).getStatus());
        assertEquals("a1b2c3d4e5f6", answers.results.get(0).getStrMessage());
    }

    @Test
    public void echoLogsTheEventAndAnswersTheVersionName() throws Exception {
        assertTrue(plugin.execute("echo", new JSONArray().put("version"), answers));

        assertEquals(PluginResult.Status.OK.ordinal(), answers.results.get(0).getStatus());
        // echo with "version" answers the app's version name, 1.0.0 here.
        assertEquals("1.0.0", answers.results.get(0).getStrMessage());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("select_content")));
    }

    @Test
    public void echoRejectsAnEmptyMessageAndMissingArguments() throws Exception {
        assertTrue(plugin.execute("echo", new JSONArray().put(""), answers));
        assertEquals(PluginResult.Status.ERROR.ordinal(), answers.results.get(0).getStatus());
        assertEquals("Empty message!", answers.results.get(0).getStrMessage());

        try {
            // With no argument, reading index 0 throws a JSONException out of execute instead of
            // producing an answer, so the list still holds only the earlier empty-message error.
            plugin.execute("echo", new JSONArray(), answers);
            fail("an empty argument list must give a JSON error");
        } catch (JSONException expected) {
            assertEquals(1, answers.results.size());
        }
    }

    @Test
    public void unknownActionIsNotHandled() throws Exception {
        // Returning false tells Cordova the action is unknown, and nothing is sent.
        assertFalse(plugin.execute("unknown", new JSONArray(), answers));
        assertTrue(answers.results.isEmpty());
    }
}
