package com.cynetor.stubs.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream

/**
 * Stand-in for the host's PDF renderer (android.graphics.pdf.PdfRenderer), which Robolectric cannot
 * run. It does the plain part that PdfRendererFragment calls: it opens the file, counts its pages
 * from the file's `/Type /Page` objects (at least one), opens a page of 612 by 792 points, renders it
 * as a plain white page, and closes the page and the document. Registered for every run in
 * src/test/resources/robolectric.properties.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var renderer: PdfRenderer
    private var pageCount = 0

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // Reads through the descriptor without closing it: the caller owns and closes it.
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        pageCount = maxOf(1, Regex("/Type\\s*/Page(?![A-Za-z])").findAll(text).count())
    }

    @Implementation
    fun getPageCount() = pageCount

    /**
     * No range check and no one-open-page rule here; PdfRenderer throws for a bad index or a
     * second open page.
     */
    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, renderer), ClassParameter.from(Int::class.javaPrimitiveType, index))

    @Implementation
    fun close() {
        pageCount = 0
    }
}

/** The page that [ShadowPdfRenderer.openPage] opens: a white page of 612 by 792 points. */
@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private var index = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        this.index = index
    }

    @Implementation
    fun getIndex() = index

    @Implementation
    fun getWidth() = 612

    @Implementation
    fun getHeight() = 792

    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        destination.eraseColor(Color.WHITE)
    }

    @Implementation
    fun close() {}
}
