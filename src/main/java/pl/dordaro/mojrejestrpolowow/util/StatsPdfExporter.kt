/*
 * Builds a paged PDF report of catch statistics and writes it to a content URI. `export` keeps
 * only catches inside the optional time window and sorts them newest first. `aggregate` turns that
 * list, and each year's and month's slice of it, into counts and records. `PdfReportWriter` lays
 * these out top to bottom, moving a vertical cursor down each page and starting a new page, with a
 * page-number footer, whenever a block would not fit. The writer must be created first, which
 * opens page one. All drawing calls come next, and `finish` must come before `writeTo`.
 */
package pl.dordaro.mojrejestrpolowow.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri

import java.io.File

import pl.dordaro.mojrejestrpolowow.data.CatchWithSpot

object StatsPdfExporter {
    fun export(
        context: Context,
        destinationUri: Uri,
        catches: List<CatchWithSpot>,
        startMillis: Long?,
        endMillis: Long?
    ): String {
        // A null bound leaves that side open, and both bounds are inclusive. With startMillis null
        // and endMillis 1000, a timestamp of exactly 1000 is kept. Sorting newest first also fixes
        // the order of the catch rows and breaks ties for the longest and heaviest fish.
        val filtered = catches
            .filter { item -> startMillis?.let { item.catch.timestamp >= it } ?: true && endMillis?.let { item.catch.timestamp <= it } ?: true }
            .sortedByDescending { it.catch.timestamp }
        // The document is closed in `finally`, so it is released even when opening or writing the
        // stream throws. The exception still reaches the caller.
        val pdf = PdfDocument()
        try {
            val writer = PdfReportWriter(pdf)
            // One aggregate over the whole filtered list feeds the summary rows and both rankings.
            val summary = aggregate(filtered)

            writer.title("Statystyki połowów")
            writer.paragraph("Okres: ${DateTimeUtils.formatDateRange(startMillis, endMillis)}")
            writer.paragraph("Wygenerowano: ${DateTimeUtils.formatDateTime(System.currentTimeMillis())}")

            writer.section("Podsumowanie")
            writer.keyValue("Liczba połowów", summary.totalCatches.toString())
            writer.keyValue("Wypuszczone", summary.releasedCount.toString())
            writer.keyValue("Zabrane", summary.keptCount.toString())
            // `bestLength` is null only when no filtered catch has a length, and then a dash is
            // printed.
            writer.keyValue(
                "Najdłuższa ryba",
                summary.bestLength?.let { "${it.catch.species}, ${FormatUtils.formatNumber(it.catch.lengthCm)} cm" } ?: "—"
            )
            writer.keyValue(
                "Najcięższa ryba",
                summary.bestWeight?.let { "${it.catch.species}, ${FormatUtils.formatNumber(it.catch.weightKg, 2)} kg" } ?: "—"
            )

            // With no catches, the summary rows above still appear, showing zeros and dashes.
            if (filtered.isEmpty()) {
                writer.section("Brak danych")
                writer.paragraph("W wybranym okresie nie ma żadnych zapisanych połowów.")
            } else {
                writer.section("Gatunki")
                writer.ranking(summary.speciesCounts, summary.totalCatches)

                writer.section("Łowiska")
                writer.ranking(summary.spotCounts, summary.totalCatches)

                writer.section("Lata i miesiące")
                // Month keys are compared by their natural order, so the newest month comes first.
                // Grouping the sorted entries by year keeps that descending month order within
                // each year. The years are then sorted newest first.
                val byMonth = filtered.groupBy { DateTimeUtils.yearMonth(it.catch.timestamp) }
                val sortedMonths = byMonth.toSortedMap(compareByDescending { it })
                val byYear = sortedMonths.entries.groupBy { it.key.year }.toSortedMap(compareByDescending { it })

                byYear.forEach { (year, months) ->
                    val yearCatches = months.flatMap { it.value }
                    // The year header count is the sum of that year's month groups.
                    val yearSummary = aggregate(yearCatches)
                    writer.subheading("$year · ${yearSummary.totalCatches} połowów")
                    months.forEach { (month, monthCatches) ->
                        val monthSummary = aggregate(monthCatches)
                        // Rankings are sorted by count and then by name, so the first pair is the
                        // most frequent entry. Ties go to the name that sorts first
                        // alphabetically.
                        val topSpecies = monthSummary.speciesCounts.firstOrNull()?.let { "${it.first} (${it.second})" } ?: "—"
                        val topSpot = monthSummary.spotCounts.firstOrNull()?.let { "${it.first} (${it.second})" } ?: "—"
                        writer.paragraph(
                            "${DateTimeUtils.monthLabel(month.year, month.monthValue)}: ${monthSummary.totalCatches} połowów, " +
                                "wypuszczone ${monthSummary.releasedCount}, zabrane ${monthSummary.keptCount}, " +
                                "top gatunek: $topSpecies, top łowisko: $topSpot"
                        )
                    }
                }

                writer.section("Połowy w okresie")
                filtered.forEach { item -> writer.catchRow(item) }
            }

            // Closes the last open page. `PdfDocument` does not allow `writeTo` while a page is
            // still unfinished.
            writer.finish()
            // `openOutputStream` can return null. `error` then throws `IllegalStateException` with
            // this message, and the `finally` block still closes the document.
            val output = context.contentResolver.openOutputStream(destinationUri)
                ?: error("Nie udało się otworzyć wybranego pliku PDF.")
            output.use { pdf.writeTo(it) }
        } finally {
            pdf.close()
        }
        return "PDF zapisany. W raporcie uwzględniono ${filtered.size} połowów."
    }

    /**
     * Released and kept counts split the list, so together they equal `totalCatches`. Blank
     * species and catches without a spot get placeholder names and are counted together under
     * them. Ranking example: A=2, B=2, C=3 sorts to C, A, B. Null lengths and weights are filtered
     * out first, so the `0.0` fallback is never used. `maxByOrNull` keeps the first maximum in
     * list order.
     */
    private fun aggregate(catches: List<CatchWithSpot>): PdfAggregate = PdfAggregate(
        totalCatches = catches.size,
        releasedCount = catches.count { it.catch.released },
        keptCount = catches.count { !it.catch.released },
        speciesCounts = catches
            .groupingBy { it.catch.species.ifBlank { "Nieznany gatunek" } }
            .eachCount()
            .toList()
            .sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { it.first }),
        spotCounts = catches
            .groupingBy { it.spot?.name ?: "Bez łowiska" }
            .eachCount()
            .toList()
            .sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { it.first }),
        bestLength = catches.filter { it.catch.lengthCm != null }.maxByOrNull { it.catch.lengthCm ?: 0.0 },
        bestWeight = catches.filter { it.catch.weightKg != null }.maxByOrNull { it.catch.weightKg ?: 0.0 }
    )

    /**
     * Holds one set of statistics for a list of catches. Both ranking lists arrive already sorted
     * by descending count, then by name.
     */
    private data class PdfAggregate(
        val totalCatches: Int,
        val releasedCount: Int,
        val keptCount: Int,
        val speciesCounts: List<Pair<String, Int>>,
        val spotCounts: List<Pair<String, Int>>,
        val bestLength: CatchWithSpot?,
        val bestWeight: CatchWithSpot?
    )

    /**
     * Draws onto one open page at a time. It keeps the page, its canvas and the cursor `y`, which
     * measures points from the top edge. Every public block method reserves its height first, so a
     * block is never split across pages.
     */
    private class PdfReportWriter(private val document: PdfDocument) {
        private val pageWidth = 595
        private val pageHeight = 842
        private val margin = 40f
        // 595 − 2 × 40 = 515 points available for text.
        private val contentWidth = pageWidth - margin * 2
        // Content must end at 814 points. The footer text sits lower, at 828.
        private val footerTop = pageHeight - 28f

        private var pageNumber = 0
        private var page: PdfDocument.Page? = null
        private lateinit var canvas: Canvas
        private var y = margin

        private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(20, 70, 50)
            textSize = 22f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        private val sectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(20, 70, 50)
            textSize = 15f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        private val subheadingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(50, 50, 50)
            textSize = 12.5f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        private val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(35, 35, 35)
            textSize = 10.5f
        }
        private val smallPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(95, 95, 95)
            textSize = 8.5f
        }
        private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(95, 95, 95)
            textSize = 10f
        }
        private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(35, 35, 35)
            textSize = 10f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(220, 220, 220)
            strokeWidth = 1f
        }
        private val photoPlaceholderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(235, 239, 236)
            style = Paint.Style.FILL
        }
        private val photoBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(205, 210, 207)
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }

        // Opens page one here so that `canvas` is initialised before any drawing call.
        init {
            newPage()
        }

        // Must be the last call on the writer. It adds the footer to the open page and finishes
        // it.
        fun finish() {
            finishPage()
        }

        fun title(text: String) {
            // The baseline sits 22 points below the cursor, matching the 22-point title size.
            ensureSpace(42f)
            canvas.drawText(text, margin, y + 22f, titlePaint)
            y += 42f
        }

        fun section(text: String) {
            ensureSpace(34f)
            y += 10f
            canvas.drawText(text, margin, y + 14f, sectionPaint)
            y += 22f
            canvas.drawLine(margin, y, pageWidth - margin, y, linePaint)
            y += 8f
        }

        fun subheading(text: String) {
            ensureSpace(24f)
            canvas.drawText(text, margin, y + 12f, subheadingPaint)
            y += 20f
        }

        // Wraps the text at 14 points per line and adds 2 points of space after the paragraph.
        fun paragraph(text: String) {
            drawWrappedText(text, margin, contentWidth, bodyPaint, 14f)
            y += 2f
        }

        fun keyValue(label: String, value: String) {
            ensureSpace(18f)
            canvas.drawText(label, margin, y + 11f, labelPaint)
            // Values start in a column 170 points from the margin. They are cut with an ellipsis
            // to the remaining 345 points.
            drawSingleLine(value, margin + 170f, y + 11f, contentWidth - 170f, valuePaint)
            y += 18f
        }

        // The percentage is truncated, so 1 of 3 shows 33%. The zero check keeps the division from
        // running on an empty total.
        fun ranking(items: List<Pair<String, Int>>, total: Int) {
            if (items.isEmpty()) {
                paragraph("Brak danych.")
                return
            }
            items.forEach { (name, count) ->
                val percent = if (total == 0) 0 else ((count.toDouble() / total) * 100).toInt()
                keyValue(name, "$count · $percent%")
            }
        }

        fun catchRow(item: CatchWithSpot) {
            // Each row is 64 points tall. A 48-point thumbnail sits 4 points below the row top,
            // and the text lines have baselines at 15, 29, 43 and 56. The note line is drawn only
            // when the note is not blank.
            val rowHeight = 64f
            val thumbSize = 48f
            ensureSpace(rowHeight)
            val rowTop = y

            val imageRect = RectF(margin, rowTop + 4f, margin + thumbSize, rowTop + 4f + thumbSize)
            drawPhoto(item.catch.photoPath, imageRect)

            val textX = margin + thumbSize + 12f
            val textWidth = contentWidth - thumbSize - 12f
            drawSingleLine(item.catch.species, textX, rowTop + 15f, textWidth, valuePaint)
            drawSingleLine(
                "${DateTimeUtils.formatDateTime(item.catch.timestamp)} · ${item.spot?.name ?: "Bez łowiska"}",
                textX,
                rowTop + 29f,
                textWidth,
                bodyPaint
            )
            drawSingleLine(
                "${FormatUtils.formatNumber(item.catch.lengthCm)} cm · ${FormatUtils.formatNumber(item.catch.weightKg, 2)} kg · ${if (item.catch.released) "wypuszczona" else "zabrana"}",
                textX,
                rowTop + 43f,
                textWidth,
                smallPaint
            )
            if (item.catch.note.isNotBlank()) {
                drawSingleLine("Notatka: ${item.catch.note}", textX, rowTop + 56f, textWidth, smallPaint)
            }

            y += rowHeight
            canvas.drawLine(margin, y - 1f, pageWidth - margin, y - 1f, linePaint)
        }

        private fun drawPhoto(photoPath: String?, rect: RectF) {
            // The thumbnail is decoded against the rectangle width, 48 points for catch rows.
            val bitmap = loadThumbnail(photoPath, rect.width().toInt())
            if (bitmap != null) {
                // With a null source rectangle, the whole bitmap is scaled into `rect`. The bitmap
                // is recycled immediately because it is needed only for this draw.
                canvas.drawBitmap(bitmap, null, rect, null)
                bitmap.recycle()
            } else {
                // Shown when there is no path, the file is missing, or decoding fails.
                canvas.drawRoundRect(rect, 6f, 6f, photoPlaceholderPaint)
                canvas.drawRoundRect(rect, 6f, 6f, photoBorderPaint)
                val label = "foto"
                canvas.drawText(label, rect.centerX() - smallPaint.measureText(label) / 2f, rect.centerY() + 3f, smallPaint)
            }
        }

        private fun loadThumbnail(photoPath: String?, targetSize: Int): Bitmap? {
            if (photoPath.isNullOrBlank()) return null
            val file = File(photoPath)
            if (!file.exists() || !file.isFile) return null

            // This first pass reads only the image dimensions, without allocating pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            // Dimensions of zero or less mean the file could not be read as an image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

            // Halve the sample size until the decoded image is at most three times the target size
            var sampleSize = 1
            // Example with a target of 144: a 4000×3000 photo needs a sample size of 32, since
            // 4000/16 = 250 is still too large and 4000/32 = 125 fits. Height 3000/32 gives 93.
            val target = targetSize * 3
            while (bounds.outWidth / sampleSize > target || bounds.outHeight / sampleSize > target) {
                sampleSize *= 2
            }
            // Can return null, and the caller then draws the placeholder instead.
            return BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        }

        private fun drawWrappedText(text: String, x: Float, maxWidth: Float, paint: Paint, lineHeight: Float) {
            val safeText = text.trim()
            // Blank text still uses one line of vertical space.
            if (safeText.isBlank()) {
                ensureSpace(lineHeight)
                y += lineHeight
                return
            }
            var remaining = safeText
            while (remaining.isNotEmpty()) {
                ensureSpace(lineHeight)
                // `breakText` returns how many characters fit in `maxWidth`.
                var count = paint.breakText(remaining, true, maxWidth, null)
                if (count < remaining.length) {
                    // When text remains beyond the break, the line is cut at the last space before
                    // the limit so words stay whole. If there is no space after index 0, the line
                    // is cut at the width limit, mid-word.
                    val space = remaining.lastIndexOf(' ', startIndex = count.coerceAtLeast(1) - 1)
                    if (space > 0) count = space
                }
                val line = remaining.substring(0, count).trim()
                // The cursor is the line's top, so the baseline is one text size lower.
                canvas.drawText(line, x, y + paint.textSize, paint)
                y += lineHeight
                // Drops the spaces at the break so the next line does not start with one.
                remaining = remaining.substring(count).trimStart()
            }
        }

        private fun drawSingleLine(text: String, x: Float, baseline: Float, maxWidth: Float, paint: Paint) {
            canvas.drawText(ellipsize(text, maxWidth, paint), x, baseline, paint)
        }

        // Text that fits is returned unchanged. Otherwise, enough characters are kept to leave
        // room for the ellipsis, and trailing spaces are trimmed before it is added.
        private fun ellipsize(text: String, maxWidth: Float, paint: Paint): String {
            if (paint.measureText(text) <= maxWidth) return text
            val ellipsis = "…"
            val ellipsisWidth = paint.measureText(ellipsis)
            val count = paint.breakText(text, true, (maxWidth - ellipsisWidth).coerceAtLeast(0f), null)
            return text.take(count).trimEnd() + ellipsis
        }

        private fun ensureSpace(height: Float) {
            // Space is checked only from the current cursor against `footerTop`.
            if (y + height > footerTop) {
                newPage()
            }
        }

        // Finishes the current page before starting another, because `PdfDocument` allows only one
        // open page. Page numbers start at 1.
        private fun newPage() {
            finishPage()
            pageNumber += 1
            page = document.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
            canvas = page!!.canvas
            y = margin
        }

        private fun finishPage() {
            val current = page
            if (current != null) {
                // A right-aligned copy of `smallPaint` makes the footer end at the right margin
                // without changing the shared paint.
                val footer = Paint(smallPaint).apply { textAlign = Paint.Align.RIGHT }
                canvas.drawText("strona $pageNumber", pageWidth - margin, pageHeight - 14f, footer)
                document.finishPage(current)
            }
            page = null
        }
    }
}
