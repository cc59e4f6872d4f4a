package com.lp.diary.time.lock.feature.backup

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.launch.BaseActivity
import com.lp.diary.time.lock.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Previews one entry as a PDF before it is exported: the entry (extra "pdf_preview_diary_uuid",
 * with "pdf_preview_paper", "pdf_preview_scale" and "pdf_preview_timestamp") is written to a PDF
 * in a private cache folder, shown a page at a time, and the folder is deleted on close.
 */
class PDFPreviewActivity : BaseActivity() {

    /** Held while the renderer is opened, used or closed. */
    val lock = Any()

    /** Set in onDestroy; no renderer is opened or used after it. */
    val destroyed = AtomicBoolean(false)

    var pdfRenderer: PdfRenderer? = null

    var pageCount = 0

    @JvmField
    var pageIndex = 0

    /** The page bitmap the image view shows; recycled when the next page replaces it. */
    var renderedBitmap: Bitmap? = null

    /** The private folder the preview PDF is written to. */
    val directory: File by lazy { File(File(cacheDir, "pdf_preview"), UUID.randomUUID().toString()) }

    lateinit var image: ImageView
    lateinit var progress: ProgressBar
    lateinit var message: TextView
    lateinit var status: TextView
    lateinit var previous: View
    lateinit var next: View

    private var pageJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutInflater.inflate(R.layout.activity_pdf_preview_screen, null, false))
        image = findViewById(R.id.pdf_preview_image)
        progress = findViewById(R.id.pdf_preview_progress)
        message = findViewById(R.id.pdf_preview_message)
        status = findViewById(R.id.pdf_preview_status)
        previous = findViewById(R.id.pdf_preview_previous)
        next = findViewById(R.id.pdf_preview_next)
        findViewById<View>(R.id.pdf_preview_close).setOnClickListener(PdfPreviewClickListener(this, 0))
        previous.setOnClickListener(PdfPreviewClickListener(this, 1))
        next.setOnClickListener(PdfPreviewClickListener(this, 2))
        previous.isEnabled = false
        next.isEnabled = false
        lifecycleScope.launch { loadPdfPreview() }
    }

    /** Shows page [index]; an index outside the document is ignored. */
    fun renderPage(index: Int) {
        if (index < 0 || index >= pageCount) return
        pageJob?.cancel()
        progress.visibility = View.VISIBLE
        val width = if (image.width > 0) image.width else resources.displayMetrics.widthPixels
        pageJob = lifecycleScope.launch { PageLoadCoroutine(this@PDFPreviewActivity, index, width).invoke(this) }
    }

    /** A page could not be drawn. */
    fun showBusyMessage() {
        progress.visibility = View.GONE
        message.setText(R.string.pdf_preview_page_failed)
        message.visibility = View.VISIBLE
    }

    /** The preview PDF could not be made or opened. */
    fun showLoadFailed() {
        progress.visibility = View.GONE
        message.setText(R.string.pdf_preview_load_failed)
        message.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        destroyed.set(true)
        pageJob?.cancel()
        image.setImageDrawable(null)
        renderedBitmap?.recycle()
        renderedBitmap = null
        CoroutineScope(Dispatchers.IO).launch { ClearPdfCacheAction(this@PDFPreviewActivity).clear() }
        super.onDestroy()
    }
}
