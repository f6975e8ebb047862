package com.shockwave.pdfium;

import java.io.IOException;

/**
 * Stand-in for the native renderer's exception (see PDFView): the document needs a password.
 */
public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}
