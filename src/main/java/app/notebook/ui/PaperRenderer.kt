package app.notebook.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import app.notebook.ui.NotebookDialog.Placement
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The notebook screens' shared helpers: their message dialogs and their localized strings. */
class PaperRenderer {
    companion object {
        // Parsed strings.json per language tag; the asset is read once per tag.
        private val tables = HashMap<String, JSONObject>()

        /**
         * Shows the Pro offer: the primary button ("pdfProUnlock") closes the dialog and runs
         * [primaryAction] (the premium screen); the secondary one only closes it. [onDismiss] runs
         * whenever the dialog goes away.
         */
        @JvmStatic
        internal fun showProDialog(activity: Activity, appName: String, offer: ProUpgradeDialog.Offer, isDark: Boolean, primaryAction: () -> Any?, onDismiss: () -> Unit): Dialog {
            var dialog: Dialog? = null
            val shown = ProUpgradeDialog(
                activity, null, isDark, offer, appName,
                { dialog?.dismiss(); primaryAction() },
                { dialog?.dismiss() },
                onDismiss,
            )
            dialog = shown
            shown.show()
            return shown
        }

        /** Shows a centred dialog with [title], an optional [message] and a close button. */
        @JvmStatic
        fun showMessageDialog(activity: Activity, title: String, message: String, buttonText: String, isDark: Boolean, icon: String?): Dialog {
            // An empty message leaves the card with the title alone.
            val dialog = NotebookDialog(activity, title, buttonText, message.ifEmpty { null }, isDark, Placement.CENTER, icon)
            dialog.show()
            return dialog
        }

        /**
         * Shows every page of the PDF [pdfFile] in a full-screen scrolling dialog, titled [target]
         * when one is given. Pages render off the main thread; dismissing stops the rendering.
         */
        @JvmStatic
        fun showPreviewDialog(context: Activity, strings: androidx.work.impl.model.l_2, pdfFile: java.io.File, target: String? = null): Dialog {
            val dialog = Dialog(context, android.R.style.Theme_Material_Light_NoActionBar)
            val pages = android.widget.LinearLayout(context).apply { orientation = android.widget.LinearLayout.VERTICAL }
            pages.addView(android.widget.TextView(context).apply { text = target?.takeIf { it.isNotEmpty() } ?: strings.A("pdfPreview"); textSize = 18f })
            val scroll = android.widget.ScrollView(context)
            scroll.addView(pages)
            dialog.setContentView(scroll)
            val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main.immediate + kotlinx.coroutines.CoroutineExceptionHandler { _, e -> pages.addView(android.widget.TextView(context).apply { text = e.localizedMessage ?: e.toString() }) })
            dialog.setOnDismissListener { scope.cancel() }
            val width = context.resources.displayMetrics.widthPixels
            scope.launch {
                val descriptor = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    android.os.ParcelFileDescriptor.open(pdfFile, android.os.ParcelFileDescriptor.MODE_READ_ONLY)
                }
                val renderer = try { android.graphics.pdf.PdfRenderer(descriptor) } catch (e: Exception) { descriptor.close(); throw e }
                try {
                    for (index in 0 until renderer.pageCount) {
                        val bitmap = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                            renderer.openPage(index).use { page ->
                                val height = (width.toLong() * page.height / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                                android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888).also {
                                    it.eraseColor(android.graphics.Color.WHITE)
                                    page.render(it, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                }
                            }
                        }
                        pages.addView(android.widget.ImageView(context).apply { setImageBitmap(bitmap); adjustViewBounds = true })
                    }
                } finally {
                    renderer.close()
                    descriptor.close()
                }
            }
            dialog.show()
            return dialog
        }

        /**
         * Shows the laid-out pages of [plan] one at a time, starting at [currentPage]; a tap on the
         * left or right half turns back or forward. [pageNumbers] shows the page number above the page.
         */
        @JvmStatic
        fun showPreviewDialog(context: Activity, strings: androidx.work.impl.model.l_2, plan: PageRenderer, palette: PaperPalette, pageNumbers: Boolean, currentPage: Int): Dialog {
            val dialog = Dialog(context, android.R.style.Theme_Material_Light_NoActionBar)
            val image = android.widget.ImageView(context)
            val label = android.widget.TextView(context)
            val column = android.widget.LinearLayout(context).apply { orientation = android.widget.LinearLayout.VERTICAL }
            column.addView(label)
            column.addView(image, android.widget.LinearLayout.LayoutParams(-1, 0, 1f))
            dialog.setContentView(column)
            val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main.immediate)
            var shown: android.graphics.Bitmap? = null
            var index = currentPage.coerceIn(0, (plan.pages.size - 1).coerceAtLeast(0))
            var job: kotlinx.coroutines.Job? = null
            fun show() {
                label.text = if (pageNumbers) strings.A("pdfPreview") + "  " + (index + 1) + " / " + plan.pages.size else strings.A("pdfPreview")
                job?.cancel()
                job = scope.launch {
                    val bitmap = plan.renderPage(index, palette, false)
                    image.setImageBitmap(bitmap)
                    shown?.recycle()
                    shown = bitmap
                }
            }
            image.setOnTouchListener { view, event ->
                if (event.action == android.view.MotionEvent.ACTION_UP && plan.pages.isNotEmpty()) {
                    index = if (event.x < view.width / 2) (index - 1).coerceAtLeast(0) else (index + 1).coerceAtMost(plan.pages.size - 1)
                    show()
                }
                true
            }
            dialog.setOnDismissListener {
                scope.cancel()
                image.setImageDrawable(null)
                shown?.recycle()
                shown = null
            }
            if (plan.pages.isNotEmpty()) show()
            dialog.show()
            return dialog
        }

        /** Shows [message] as a short piece of information under [title]. */
        @JvmStatic
        fun showInfoDialog(activity: Activity, title: String, message: String, closeText: String, isDark: Boolean, icon: String?): Dialog =
            showMessageDialog(activity, title, message, closeText, isDark, icon)

        /** The notebook text for [key] in the language of [context]'s first locale. */
        @JvmStatic
        fun getLocalizedString(context: Context, key: String): String =
            loadLocalizedString(context, key, context.resources.configuration.locales.get(0).toLanguageTag())

        /**
         * The notebook text for [key] in [languageTag], read from the strings.json asset: English is
         * the base and the language's own entries override it; a key with no text gives the key.
         */
        @JvmStatic
        fun loadLocalizedString(context: Context, key: String, languageTag: String): String {
            val table = synchronized(tables) {
                tables.getOrPut(languageTag) { readTable(context, languageTag) }
            }
            return table.optString(key, key)
        }

        /** Uploads [bitmap] into the bound GL_TEXTURE_2D, filtered linearly and clamped at the edges. */
        @JvmStatic
        fun uploadTexture(bitmap: android.graphics.Bitmap) {
            val target = android.opengl.GLES20.GL_TEXTURE_2D
            android.opengl.GLES20.glTexParameteri(target, android.opengl.GLES20.GL_TEXTURE_MIN_FILTER, android.opengl.GLES20.GL_LINEAR)
            android.opengl.GLES20.glTexParameteri(target, android.opengl.GLES20.GL_TEXTURE_MAG_FILTER, android.opengl.GLES20.GL_LINEAR)
            android.opengl.GLES20.glTexParameteri(target, android.opengl.GLES20.GL_TEXTURE_WRAP_S, android.opengl.GLES20.GL_CLAMP_TO_EDGE)
            android.opengl.GLES20.glTexParameteri(target, android.opengl.GLES20.GL_TEXTURE_WRAP_T, android.opengl.GLES20.GL_CLAMP_TO_EDGE)
            android.opengl.GLUtils.texImage2D(target, 0, bitmap, 0)
        }

        /**
         * An RGBA8888 window config for OpenGL ES 2 with a 16-bit depth buffer, multisampled with
         * [samples] samples when the display offers it, otherwise without multisampling.
         */
        @JvmStatic
        fun chooseConfig(display: android.opengl.EGLDisplay, samples: Int): android.opengl.EGLConfig {
            fun attributes(sampleCount: Int) = intArrayOf(
                android.opengl.EGL14.EGL_RED_SIZE, 8, android.opengl.EGL14.EGL_GREEN_SIZE, 8,
                android.opengl.EGL14.EGL_BLUE_SIZE, 8, android.opengl.EGL14.EGL_ALPHA_SIZE, 8,
                android.opengl.EGL14.EGL_DEPTH_SIZE, 16,
                android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
                android.opengl.EGL14.EGL_SAMPLE_BUFFERS, if (sampleCount > 0) 1 else 0,
                android.opengl.EGL14.EGL_SAMPLES, sampleCount,
                android.opengl.EGL14.EGL_NONE,
            )
            for (sampleCount in if (samples > 0) intArrayOf(samples, 0) else intArrayOf(0)) {
                val configs = arrayOfNulls<android.opengl.EGLConfig>(1)
                val count = IntArray(1)
                if (android.opengl.EGL14.eglChooseConfig(display, attributes(sampleCount), 0, configs, 0, 1, count, 0) && count[0] > 0) {
                    configs[0]?.let { return it }
                }
            }
            throw IllegalStateException("no EGL config for OpenGL ES 2")
        }

        /**
         * The right-hand sheet of the reader's spread, in dp, for a view of [width] x [height] dp.
         * Pages are A5 (148 x 210). The left page mirrors the sheet to the left of its left edge:
         * with [centerSpread] both pages show in full, centred on the spine; otherwise only
         * [spacing]'s leftPaperWidth of the left page shows and the sheet takes the rest, keeping
         * [rightGap] free on the right and above and below.
         */
        @JvmStatic
        fun computeReaderPaperRect(width: Float, height: Float, rightGap: Float, spacing: dev.obtafen.ui.ReaderSpacing, centerSpread: Boolean): android.graphics.RectF {
            val ratio = 148f / 210f
            val gap = rightGap.coerceAtLeast(0f)
            val heightLimit = (height - 2 * gap).coerceAtLeast(0f) * ratio
            val sheetWidth: Float
            val left: Float
            if (centerSpread) {
                sheetWidth = minOf((width - 2 * gap).coerceAtLeast(0f) / 2f, heightLimit)
                left = width / 2f
            } else {
                val leftVisible = if (spacing == dev.obtafen.ui.ReaderSpacing.HALF) 20f else 40f
                sheetWidth = minOf((width - leftVisible - gap).coerceAtLeast(0f), heightLimit)
                // The visible part of the left page and the sheet are centred together.
                left = (width - gap - leftVisible - sheetWidth) / 2f + leftVisible
            }
            val sheetHeight = sheetWidth / ratio
            val top = (height - sheetHeight) / 2f
            return android.graphics.RectF(left, top, left + sheetWidth, top + sheetHeight)
        }

        /**
         * The reader's sheet rectangle with the default spacing (ReaderSpacing.ORIGINAL) and [gap]
         * dp kept free, for a [width] x [height] dp area: what the shelf sizes its covers from.
         */
        @JvmStatic
        fun computeDefaultPaperRect(width: Float, height: Float, centerSpread: Boolean, gap: Int): android.graphics.RectF =
            computeReaderPaperRect(width, height, gap.toFloat(), dev.obtafen.ui.ReaderSpacing.ORIGINAL, centerSpread)

        /**
         * The binding strip texture: 48 units across the spine (19 left, 29 right, as the page and
         * the GL shader place it), shading from [PaperPalette.binding]'s first colour at the spine
         * to its last at the ends and fading out towards both ends.
         */
        @JvmStatic
        fun createPaletteBitmap(palette: PaperPalette): android.graphics.Bitmap {
            val columns = 96
            val rows = 8
            val bitmap = android.graphics.Bitmap.createBitmap(columns, rows, android.graphics.Bitmap.Config.ARGB_8888)
            val inner = palette.binding.firstOrNull() ?: palette.closedLine
            val outer = palette.binding.lastOrNull() ?: palette.closed
            val line = IntArray(columns)
            for (i in 0 until columns) {
                val unit = (i + 0.5f) / columns * 48f - 19f
                val d = (if (unit < 0f) -unit / 19f else unit / 29f).coerceIn(0f, 1f)
                fun mix(shift: Int) = ((inner shr shift and 255) * (1f - d) + (outer shr shift and 255) * d).toInt()
                val alpha = ((1f - d * d) * 0.55f * 255f).toInt().coerceIn(0, 255)
                line[i] = android.graphics.Color.argb(alpha, mix(16), mix(8), mix(0))
            }
            for (row in 0 until rows) bitmap.setPixels(line, 0, columns, 0, row, columns, 1)
            return bitmap
        }

        /**
         * The outline of an open spread: [bounds] is the right page and the left page is [leftWidth]
         * wide to the left of bounds.left. The four outer corners are rounded to the paper's corner
         * ellipse (MiscUtils.calculateMetrics), each drawn with [segments] steps; [curl] pushes the
         * outer edges out by that many units.
         */
        @JvmStatic
        fun buildPaperOutlineDefault(bounds: android.graphics.RectF, leftWidth: Float, curl: Double, segments: Int): android.graphics.Path {
            val corner = app.util6.MiscUtils.calculateMetrics(bounds.width().toDouble(), bounds.height().toDouble())
            val rx = corner.first.toFloat().coerceIn(0f, bounds.width() / 2f)
            val ry = corner.second.toFloat().coerceIn(0f, bounds.height() / 2f)
            val left = bounds.left - leftWidth - curl.toFloat()
            val right = bounds.right + curl.toFloat()
            val top = bounds.top
            val bottom = bounds.bottom
            val steps = segments.coerceAtLeast(1)
            val path = android.graphics.Path()
            // Corner centres clockwise from the top right; each arc runs a quarter turn.
            val centres = listOf(
                Triple(right - rx, top + ry, -Math.PI / 2),
                Triple(right - rx, bottom - ry, 0.0),
                Triple(left + rx, bottom - ry, Math.PI / 2),
                Triple(left + rx, top + ry, Math.PI),
            )
            path.moveTo(bounds.left, top)
            for ((cx, cy, start) in centres) {
                for (k in 0..steps) {
                    val angle = start + Math.PI / 2 * k / steps
                    path.lineTo(cx + rx * Math.cos(angle).toFloat(), cy + ry * Math.sin(angle).toFloat())
                }
            }
            path.close()
            return path
        }

        /** Vertex columns and rows of the turning sheet's mesh (PaperMeshView's index grid). */
        private const val MESH_COLUMNS = 61
        private const val MESH_ROWS = 43

        /**
         * Fills [buffer] with the turning sheet: 43 rows of 61 vertices, 9 floats each (clip
         * position 3, uv 2, bend angle 1, normal 3), as PaperMeshView's shaders read them. The
         * sheet is hinged at the spine; at [progress] 0 it lies flat on the right, at 1 flat on the
         * left. Rows run from the bottom edge (row 0) up, so the face's triangles wind clockwise
         * (GL_CW, front-facing) while the sheet lies on the right and the back shows once it has
         * turned over. The outer part of the sheet turns ahead of the spine, so the sheet curls; [corner]
         * tilts the curl so one corner leads (positive: the bottom corner). Along each row the
         * points follow the bend by arc length, so the paper never stretches. Clip x is the distance
         * from the spine in sheet widths, clip y covers the sheet with 0.18 of its height spare above
         * and below, and clip z is -0.8 times the lift in sheet widths. Returns the sheet's outline
         * (bottom edge, outer edge, top edge) as PaperPoints (x and z in sheet widths, y as a
         * fraction of the height, angle the bend).
         */
        @JvmStatic
        fun buildMesh(buffer: java.nio.FloatBuffer, paperWidth: Double, paperHeight: Double, progress: Double, corner: Double): List<notebook.PaperPoint> {
            val p = progress.coerceIn(0.0, 1.0)
            val xs = Array(MESH_ROWS) { DoubleArray(MESH_COLUMNS) }
            val zs = Array(MESH_ROWS) { DoubleArray(MESH_COLUMNS) }
            val angles = Array(MESH_ROWS) { DoubleArray(MESH_COLUMNS) }
            val step = 1.0 / (MESH_COLUMNS - 1)
            fun rowV(j: Int) = 1.0 - j.toDouble() / (MESH_ROWS - 1)
            for (j in 0 until MESH_ROWS) {
                val v = rowV(j)
                val lead = (0.55 * (1.0 + 0.35 * corner.coerceIn(-1.0, 1.0) * (v - 0.5))).coerceIn(0.2, 0.9)
                fun angleAt(s: Double) = Math.PI * (p * (1.0 + lead) - lead * (1.0 - s)).coerceIn(0.0, 1.0)
                for (i in 0 until MESH_COLUMNS) {
                    val s = i * step
                    angles[j][i] = angleAt(s)
                    if (i > 0) {
                        val mid = angleAt(s - step / 2)
                        xs[j][i] = xs[j][i - 1] + Math.cos(mid) * step
                        zs[j][i] = zs[j][i - 1] + Math.sin(mid) * step
                    }
                }
            }
            buffer.clear()
            for (j in 0 until MESH_ROWS) {
                val v = rowV(j)
                for (i in 0 until MESH_COLUMNS) {
                    val a = angles[j][i]
                    buffer.put(xs[j][i].toFloat())
                    buffer.put((1.0 - (v + 0.18) / 0.68).toFloat())
                    buffer.put((-0.8 * zs[j][i]).toFloat())
                    buffer.put((i * step).toFloat())
                    buffer.put(v.toFloat())
                    buffer.put(a.toFloat())
                    buffer.put((-Math.sin(a)).toFloat())
                    buffer.put(0f)
                    buffer.put(Math.cos(a).toFloat())
                }
            }
            buffer.position(0)
            val edge = ArrayList<notebook.PaperPoint>()
            val last = MESH_COLUMNS - 1
            for (i in 0..last) edge.add(notebook.PaperPoint(xs[0][i], rowV(0), zs[0][i], angles[0][i]))
            for (j in 1 until MESH_ROWS) edge.add(notebook.PaperPoint(xs[j][last], rowV(j), zs[j][last], angles[j][last]))
            for (i in last - 1 downTo 0) edge.add(notebook.PaperPoint(xs[MESH_ROWS - 1][i], rowV(MESH_ROWS - 1), zs[MESH_ROWS - 1][i], angles[MESH_ROWS - 1][i]))
            return edge
        }

        /**
         * Fills [buffer] with the shadow the lifted sheet casts on the pages below, as a fan: vertex
         * 0 is the centre and vertices 32..543 the ring (PaperMeshView's shadow indices). The ring
         * follows [edge] (from buildMesh) dropped to the table and pushed out by its lift, so higher
         * parts cast a wider, softer shadow; the centre is dark in proportion to the highest lift,
         * the ring clear. uv holds the table point (x in sheet widths from the spine, y as a
         * fraction of the height) and the angle slot the shadow's alpha.
         */
        @JvmStatic
        fun buildShadow(buffer: java.nio.FloatBuffer, edge: List<notebook.PaperPoint>, paperWidth: Double, paperHeight: Double) {
            buffer.clear()
            val ring = 512
            val points = ArrayList<DoubleArray>(ring)
            if (edge.size >= 2) {
                // Resample the outline evenly by its length on the table.
                val lengths = DoubleArray(edge.size)
                for (k in 1 until edge.size) {
                    val dx = (edge[k].x - edge[k - 1].x) * paperWidth
                    val dy = (edge[k].y - edge[k - 1].y) * paperHeight
                    lengths[k] = lengths[k - 1] + Math.hypot(dx, dy)
                }
                val total = lengths.last().takeIf { it > 0.0 } ?: 1.0
                var k = 1
                for (n in 0 until ring) {
                    val target = total * n / ring
                    while (k < edge.size - 1 && lengths[k] < target) k++
                    val span = (lengths[k] - lengths[k - 1]).takeIf { it > 0.0 } ?: 1.0
                    val t = ((target - lengths[k - 1]) / span).coerceIn(0.0, 1.0)
                    val a = edge[k - 1]
                    val b = edge[k]
                    points.add(doubleArrayOf(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t))
                }
            } else {
                repeat(ring) { points.add(doubleArrayOf(0.0, 0.5, 0.0)) }
            }
            val cx = points.sumOf { it[0] } / ring
            val cy = points.sumOf { it[1] } / ring
            val maxLift = points.maxOf { it[2] }
            fun vertex(x: Double, y: Double, alpha: Double) {
                buffer.put(x.toFloat()); buffer.put((1.0 - (y + 0.18) / 0.68).toFloat()); buffer.put(0f)
                buffer.put(x.toFloat()); buffer.put(y.toFloat())
                buffer.put(alpha.toFloat())
                buffer.put(0f); buffer.put(0f); buffer.put(1f)
            }
            vertex(cx, cy, 0.28 * (maxLift * 4.0).coerceIn(0.0, 1.0))
            // Vertices 1..31 are not indexed.
            repeat(31) { vertex(cx, cy, 0.0) }
            val aspect = if (paperHeight > 0.0) paperWidth / paperHeight else 1.0
            for (point in points) {
                val dx = point[0] - cx
                val dy = (point[1] - cy) / aspect
                val length = Math.hypot(dx, dy).takeIf { it > 1e-6 } ?: 1.0
                val spread = 0.04 + 0.25 * point[2]
                vertex(point[0] + dx / length * spread, point[1] + dy / length * spread * aspect, 0.0)
            }
            buffer.position(0)
        }

        private fun readTable(context: Context, languageTag: String): JSONObject {
            val root = try {
                context.assets.open("strings.json").use { stream ->
                    JSONObject(BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).readText())
                }
            } catch (e: Exception) {
                // Without the asset every key shows as itself.
                return JSONObject()
            }
            val merged = JSONObject(root.optJSONObject("en")?.toString() ?: "{}")
            // The full tag is tried first (zh-Hant), then the bare language (de).
            val localized = root.optJSONObject(languageTag) ?: root.optJSONObject(languageTag.substringBefore('-'))
            localized?.keys()?.forEach { merged.put(it, localized.get(it)) }
            return merged
        }
    }
}
