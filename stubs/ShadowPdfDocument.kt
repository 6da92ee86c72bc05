// Stand-in, for Robolectric runs only: android.graphics.pdf.PdfDocument needs Android's native PDF
// writer, which Robolectric does not have (startPage throws "document is closed!"). This shadow,
// registered in src/test/resources/robolectric.properties, draws each page on a Bitmap canvas and
// writes the finished pages as a real PDF, one image a page, through Apache PDFBox.
package pl.dordaro.mojrejestrpolowow.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val finishedPages = mutableListOf<Bitmap>()
    private var currentBitmap: Bitmap? = null
    private var closed = false

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(currentBitmap == null) { "Previous page not finished!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(android.graphics.Color.WHITE)
        currentBitmap = bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        finishedPages += checkNotNull(currentBitmap) { "page does not belong to this document" }
        currentBitmap = null
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed && currentBitmap == null) { "document is closed or a page is open" }
        // Writes each page as one lossless bitmap image, unlike Android, whose canvas drawing is
        // kept as PDF content, so text here is only pixels.
        PDDocument().use { document ->
            finishedPages.forEach { bitmap ->
                val width = bitmap.width
                val height = bitmap.height
                val pixels = IntArray(width * height)
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, width, height, pixels, 0, width)
                val page = PDPage(PDRectangle(width.toFloat(), height.toFloat()))
                document.addPage(page)
                PDPageContentStream(document, page).use {
                    it.drawImage(LosslessFactory.createFromImage(document, image), 0f, 0f, width.toFloat(), height.toFloat())
                }
            }
            document.save(out)
        }
    }

    @Implementation
    fun close() {
        closed = true
        finishedPages.clear()
    }
}
