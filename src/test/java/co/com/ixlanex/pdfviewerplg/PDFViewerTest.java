/*
 * Tests the PDF plugin and PDFViewerActivity under Robolectric. The plugin's showPdf is reached
 * through the plugin manager, and the test checks the intent it starts. The viewer is instead
 * built directly from an intent carrying pathPdf. Real PDFs are written with PDFBox into a
 * temporary folder, and PDFView opens them with PDFBox, so load failures show up as toasts. The
 * tests also cover the permission request with code 125 and the close button.
 */
package co.com.ixlanex.pdfviewerplg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import co.com.icareacademy.CordovaHost;
import co.com.icareacademy.MainActivity;
import co.com.icareacademy.R;

import org.apache.cordova.PluginResult;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PDFViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CordovaHost.Answers answers = new CordovaHost.Answers();

    /**
     * Writes a one-page PDF to a fresh temporary file. A non-null password encrypts it with that
     * user password and the owner password "owner", so opening it without a password fails. Null
     * gives an unprotected file.
     */
    private File pdf(String password) throws Exception {
        File file = folder.newFile();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            if (password != null) {
                document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            document.save(file);
        }
        return file;
    }

    /**
     * Takes the viewer through create, start and resume with only pathPdf in its intent, so the
     * file is loaded and the permissions are requested during setup.
     */
    private PDFViewerActivity open(String path) {
        Intent intent = new Intent().putExtra("pathPdf", path);
        return Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
    }

    @Test
    public void showPdfStartsTheViewerWithThePath() throws Exception {
        MainActivity main = CordovaHost.start();

        CordovaHost.plugin(main, "PDFViewerPLG").execute("showPdf", new JSONArray().put("/sdcard/doc.pdf"), answers);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/doc.pdf", started.getStringExtra("pathPdf"));
        // The plugin answers OK right away, without waiting for the viewer.
        assertEquals(PluginResult.Status.OK.ordinal(), answers.results.get(0).getStatus());
    }

    @Test
    public void showPdfRejectsAnEmptyPath() throws Exception {
        MainActivity main = CordovaHost.start();

        CordovaHost.plugin(main, "PDFViewerPLG").execute("showPdf", new JSONArray().put(""), answers);

        assertEquals("Error getting path", answers.results.get(0).getStrMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void goodFileLoadsWithoutToast() throws Exception {
        open(pdf(null).getPath());

        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void protectedFileGetsThePasswordToastAgainOnEachPermissionAnswer() throws Exception {
        PDFViewerActivity activity = open("file:///" + pdf("secret").getPath());
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

        assertEquals("El archivo no se ha podido abrir debido a que esta protegido por contraseña",
                ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(125, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(125, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Three toasts in all: one from the load during setup, then one more for each permission
        // answer, granted or denied, so every answer leads to another load attempt.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void deniedPermissionsAreNotAskedForAgain() throws Exception {
        PDFViewerActivity activity = open(pdf(null).getPath());
        // This is the request made during setup, and its code, 125, is the one the answer below
        // must carry.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(125, asked.requestCode);

        activity.onRequestPermissionsResult(125, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // assertSame shows that no new request was recorded after the denial, because the same
        // request object is still the latest.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void fileThatIsNotAPdfGetsTheGeneralToast() throws Exception {
        File file = folder.newFile();
        // Plain text bytes make PDFBox fail to parse the file, and the expected result is the
        // general error toast rather than the password one.
        Files.write(file.toPath(), "not a pdf".getBytes());

        open(file.getPath());

        assertEquals("Ha ocurrido un error al abrir el archivo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonFinishes() {
        // An empty path is enough here, since the test only needs the layout and the button.
        PDFViewerActivity activity = open("");

        // performClick returns true only when a click listener is attached, so this also proves
        // the button has one.
        assertTrue(activity.findViewById(R.id.btnClosePdf).performClick());
        assertTrue(activity.isFinishing());
    }
}
