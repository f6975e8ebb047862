package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.shockwave.pdfium.PdfPasswordException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the PDF view, whose renderer is native code that cannot load here. load() opens the
 * file with PDFBox: a good file is loaded and its page count logged, a password-protected one reaches
 * the error listener as a PdfPasswordException, any other failure as the exception PDFBox threw.
 * Pages are not drawn.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public void load() {
            try (PDDocument document = Loader.loadPDF(file)) {
                Log.i(TAG, "loaded " + file + ": " + document.getNumberOfPages() + " pages");
            } catch (InvalidPasswordException e) {
                fail(new PdfPasswordException(e.getMessage()));
            } catch (IOException | RuntimeException e) {
                fail(e);
            }
        }

        private void fail(Throwable t) {
            if (onErrorListener != null) {
                onErrorListener.onError(t);
            } else {
                Log.e(TAG, "load failed", t);
            }
        }
    }
}
