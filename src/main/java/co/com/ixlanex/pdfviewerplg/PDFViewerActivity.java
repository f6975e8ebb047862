package co.com.ixlanex.pdfviewerplg;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import co.com.icareacademy.R;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.shockwave.pdfium.PdfPasswordException;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PDFViewerActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    PDFView pdfView;
    /**
     * Holds the path after prefix removal, so the permission callbacks can reload the same file
     * without the intent.
     */
    String file;
    ImageButton btnClose;

    Context mContext;
    Bundle args;
    AppCompatActivity appCompatActivity;
    /**
     * Starts false for each new activity instance, so a recreated screen may ask for permissions
     * again.
     */
    boolean permissionsRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        mContext = this;
        appCompatActivity = this;

        pdfView = findViewById(R.id.pdfView);
        btnClose = findViewById(R.id.btnClosePdf);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        args = getIntent().getExtras();
        // A missing "pathPdf" extra gives an empty path; File("").exists() is false, so nothing is
        // rendered and no message is shown.
        loadPDF(args.getString("pathPdf", ""));

    }

    public void loadPDF(String path) {
        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

        // Replaces every occurrence of the prefix, not only a leading one; calling this again on
        // an already stripped path changes nothing.
        file = path.replace("file:///","");

        // The request is asynchronous and made once per screen. Loading below goes ahead at once,
        // and both permission callbacks call loadPDF again without asking a second time.
        if (!EasyPermissions.hasPermissions(mContext, perms) && !permissionsRequested) {
            permissionsRequested = true;
            // Request code 125 comes back in the callbacks below, which ignore it.
            EasyPermissions.requestPermissions(appCompatActivity, mContext.getString(R.string.pdfviewer_permission_request_storage), 125, perms);
        }

        try {
            File file = new File(this.file);
            // A missing or unreadable file is skipped silently; the catch only sees exceptions
            // thrown while the load is being set up.
            if (file.exists() && file.canRead()) {
                Log.e("", "loadPDF: READING FILE");
                pdfView.fromFile(file)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onError(errorListener).load();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "Ha ocurrido un error al abrir el archivo, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
            Log.e("", "loadPDF: ", e.fillInStackTrace());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * Built at construction, before onCreate, but it only reads mContext when a load fails, by
     * which time onCreate has set it.
     */
    OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(Throwable t) {
            if (t instanceof PdfPasswordException) {
                Toast.makeText(mContext, "El archivo no se ha podido abrir debido a que esta protegido por contraseña", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "Ha ocurrido un error al abrir el archivo", Toast.LENGTH_LONG).show();
            }
            Log.e("", "onError: ON LOAD PDF " + t.getClass().getSimpleName(), t.fillInStackTrace());
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.e("PDF", "onPermissionsGranted: ");
        // Reloads even if the first attempt already rendered the file, so the document is loaded a
        // second time.
        loadPDF(file);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.e("PDF", "onPermissionsDenied: ");
        // A denial still retries the load, the same as a grant, but does not ask again.
        loadPDF(file);
    }
}
