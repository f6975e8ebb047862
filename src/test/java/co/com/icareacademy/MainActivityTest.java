/*
 * Checks that after MainActivity starts, Cordova's plugin manager returns each of the three
 * plugins under its feature name as the expected class.
 */
package co.com.icareacademy;

import static org.junit.Assert.assertTrue;

import co.com.ixlanex.pdfviewerplg.PDFViewerPLG;
import co.com.ixlanex.videoplg.VideoPLG;
import co.com.quasato.utilplg.UtilPLG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersThePluginsByFeatureName() throws Exception {
        MainActivity activity = CordovaHost.start();

        // A feature missing from config.xml gives null, and null is never an instance, so the
        // assertion fails.
        assertTrue(CordovaHost.plugin(activity, "UtilPLG") instanceof UtilPLG);
        assertTrue(CordovaHost.plugin(activity, "PDFViewerPLG") instanceof PDFViewerPLG);
        assertTrue(CordovaHost.plugin(activity, "VideoPLG") instanceof VideoPLG);
    }
}
