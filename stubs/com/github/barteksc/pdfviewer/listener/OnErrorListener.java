package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in (see PDFView): told when a document cannot be opened.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
