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
            val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Main.immediate)
            dialog.setOnDismissListener { scope.cancel() }
            val width = context.resources.displayMetrics.widthPixels
            scope.launch {
                val descriptor = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    android.os.ParcelFileDescriptor.open(pdfFile, android.os.ParcelFileDescriptor.MODE_READ_ONLY)
                }
                val renderer = android.graphics.pdf.PdfRenderer(descriptor)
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
                if (event.action == android.view.MotionEvent.ACTION_UP) {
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
