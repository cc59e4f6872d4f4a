/*
 * Renders a curling paper page and its cast shadow with a hand-built EGL context and one GLES 2
 * program on the view's SurfaceTexture. The GL objects exist only between
 * onSurfaceTextureAvailable and releaseGl. presentFrames uploads the turn's bitmaps into an LRU
 * texture cache one per animation frame. uploadPages binds the five current bitmaps to texture
 * units, and redraw or draw rebuilds the mesh for a progress and corner value and swaps. A
 * generation counter, bumped by clearTextures and releaseGl, cancels uploads that are still in
 * flight. Frame presentation is tracked through onSurfaceTextureUpdated, and if no frame lands
 * within the deadline the failed callback fires.
 */
package dev.obtafen.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.TextureView
import notebook.PaperPoint
import app.notebook.ui.BitmapSource
import app.notebook.ui.face
import app.notebook.ui.ink
import app.notebook.ui.mediaMask
import app.notebook.ui.PaperPalette
import app.notebook.ui.PaperRenderer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.LinkedHashMap
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/** Draws a turning paper sheet and its shadow with OpenGL ES 2 onto a TextureView. */
class PaperMeshView(context: Context) : TextureView(context), TextureView.SurfaceTextureListener {
    private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var context: EGLContext = EGL14.EGL_NO_CONTEXT
    private var surface: EGLSurface = EGL14.EGL_NO_SURFACE
    var program = 0
        private set
    private val textureIds = IntArray(5)
    private val attribLocations = IntArray(4)
    private val uniformLocations = IntArray(10)
    /**
     * Access order is on, so iteration runs from least to most recently used bitmap;
     * trimTextureCache relies on this to evict the oldest textures first.
     */
    private val textureCache = LinkedHashMap<Bitmap, Int>(8, .75f, true)
    /**
     * Bumped whenever textures are cleared or GL is released; a presentFrames call compares its
     * captured copy against this value and stops uploading once they differ.
     */
    private var generation = 0
    var hasPresentedFrame = false
        private set
    /**
     * Set after the hidden warm-up frame in presentFrames so that frame is drawn at most once per
     * GL lifetime; releaseGl resets it.
     */
    private var rendered = false
    /**
     * Posted from onSurfaceTextureUpdated so the presented flag and callback fire on the animation
     * frame after the compositor received a buffer.
     */
    private val frameCallback = Runnable {
        hasPresentedFrame = true
        framePresented?.invoke()
    }
    private var deadline = Long.MAX_VALUE
    private var bitmaps = emptyList<Bitmap>()
    var outerEdge = emptyList<PaperPoint>()
        private set
    var failed: ((Throwable) -> Unit)? = null
    var framePresented: (() -> Unit)? = null
    /**
     * 95004 bytes hold 23751 floats, 9 per vertex at the 36-byte stride bindVertexAttributes uses.
     */
    private val vertexBuffer = ByteBuffer.allocateDirect(95004).order(ByteOrder.nativeOrder()).asFloatBuffer()
    /**
     * 30240 bytes are exactly FACE_INDEX_COUNT shorts, filled once in init from faceIndices.
     */
    private val indexBuffer = ByteBuffer.allocateDirect(30240).order(ByteOrder.nativeOrder()).asShortBuffer()
    private val shadowVertexBuffer = ByteBuffer.allocateDirect(50184).order(ByteOrder.nativeOrder()).asFloatBuffer()
    /**
     * 7680 shorts; init copies the shadow index array into its start.
     */
    private val shadowIndexBuffer = ByteBuffer.allocateDirect(15360).order(ByteOrder.nativeOrder()).asShortBuffer()
    var paperWidth = 280.0
    var paperHeight = 397.0
    var paperColor = PaperPalette.NATURAL.face
    var corner = 1.0
    var cornerRadius = 0.0 to 0.0
    var progress = 0.0

    /** Whether a frame of the current turn has reached the screen; a new turn clears it. */
    var presented: Boolean
        get() = hasPresentedFrame
        set(value) { hasPresentedFrame = value }

    /** When the current turn started (System.nanoTime), for the frame deadline. */
    var turnStartNanos = 0L

    /** The five bitmaps of the turn, in texture-unit order: face, back, ink, binding, mediaMask. */
    var textures: List<Bitmap>
        get() = bitmaps
        set(value) { bitmaps = value }

    /**
     * Reports a failure when no GL frame of the turn has landed within [FRAME_DEADLINE_MS] of its
     * start, so the reader keeps drawing the turn without GL.
     */
    val fallbackRunnable = Runnable {
        // FRAME_DEADLINE_MS is converted to nanoseconds to compare with System.nanoTime, so 700 ms
        // becomes 700,000,000 ns; a hidden view (alpha 0) never reports failure.
        if (!hasPresentedFrame && alpha > 0f && System.nanoTime() - turnStartNanos >= FRAME_DEADLINE_MS * 1_000_000L) {
            failed?.invoke(IllegalStateException("no frame presented"))
        }
    }

    /** Uploads the turn's textures (needs the GL program) and arms the frame deadline. */
    fun uploadTextures() {
        uploadPages()
        // Removing first keeps a single pending deadline check even when uploadTextures is called
        // again during a turn.
        removeCallbacks(fallbackRunnable)
        postDelayed(fallbackRunnable, FRAME_DEADLINE_MS)
    }

    /**
     * Non-opaque so pixels the shader leaves transparent show the views beneath; both index
     * buffers are filled once and rewound, because their contents never change after this.
     */
    init { isOpaque = false; isClickable = false; surfaceTextureListener = this; indexBuffer.put(faceIndices); indexBuffer.position(0); shadowIndexBuffer.put(shadowIndices); shadowIndexBuffer.position(0) }

    private fun compileShader(type: Int, source: String) = GLES20.glCreateShader(type).also { shader ->
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // A failed compile throws an IllegalStateException carrying the info log, which
        // onSurfaceTextureAvailable catches and forwards to failed.
        check(status[0] != 0) { GLES20.glGetShaderInfoLog(shader) }
    }

    /**
     * Each vertex is 9 floats (36 bytes): position at float 0 (3), uv at 3 (2), angle at 5 (1) and
     * normal at 6 (3); the Triple index selects the attribute location cached in the same order.
     */
    private fun bindVertexAttributes(buffer: FloatBuffer) = listOf(Triple(0, 0, 3), Triple(1, 3, 2), Triple(2, 5, 1), Triple(3, 6, 3)).forEach { (index, offset, size) ->
        val location = attribLocations[index]
        buffer.position(offset)
        GLES20.glEnableVertexAttribArray(location)
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 36, buffer)
    }

    /**
     * Bumping generation here makes any running presentFrames stop before its next upload. The GL
     * part is skipped when no program exists, since there is then no current context to delete
     * textures in.
     */
    fun clearTextures() {
        removeCallbacks(frameCallback)
        hasPresentedFrame = false
        bitmaps = emptyList()
        generation += 1
        if (program == 0) return
        EGL14.eglMakeCurrent(display, surface, surface, context)
        val ids = textureCache.values.toIntArray()
        GLES20.glDeleteTextures(ids.size, ids, 0)
        textureCache.clear()
        textureIds.fill(0)
    }

    /**
     * Draws the shadow first and then the page face, both from the same program, switched by the
     * shadowMode uniform; requires a linked program and exactly five bitmaps, which redraw and
     * presentFrames check before calling.
     */
    private fun draw(z: Double, d1: Double) {
        EGL14.eglMakeCurrent(display, surface, surface, context)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        GLES20.glDepthFunc(GLES20.GL_LEQUAL)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glFrontFace(GLES20.GL_CW)
        // The mesh builder returns the page outline, which is kept public and also feeds the
        // shadow geometry below.
        outerEdge = PaperRenderer.buildMesh(vertexBuffer, paperWidth, paperHeight, z, d1)
        GLES20.glUseProgram(program)
        val u = uniformLocations
        GLES20.glUniform4f(u[0], paperWidth.toFloat(), paperHeight.toFloat(), cornerRadius.first.toFloat(), cornerRadius.second.toFloat())
        // Unpacks a 0xRRGGBB int into 0..1 channels, e.g. 0xF0E0C0 gives 240/255, 224/255,
        // 192/255.
        GLES20.glUniform3f(u[1], (paperColor shr 16 and 255) / 255f, (paperColor shr 8 and 255) / 255f, (paperColor and 255) / 255f)
        PaperRenderer.buildShadow(shadowVertexBuffer, outerEdge, paperWidth, paperHeight)
        GLES20.glUniform1f(u[8], 1f)
        bindVertexAttributes(shadowVertexBuffer)
        GLES20.glEnable(GLES20.GL_BLEND)
        // Source weight ONE with ONE_MINUS_SRC_ALPHA is premultiplied-alpha "over"; the fragment
        // shader emits color*coverage with alpha coverage to match.
        GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        shadowIndexBuffer.position(0)
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, shadowIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, shadowIndexBuffer)
        GLES20.glUniform1f(u[8], 0f)
        bindVertexAttributes(vertexBuffer)
        // Unit i feeds sampler uniform u[i + 4] (face, back, ink, binding), except unit 4, whose
        // sampler mediaMask sits at u[9] because shadowMode took slot 8.
        for (i in 0..4) { GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]); GLES20.glUniform1i(u[if (i == 4) 9 else i + 4], i) }
        // inkStep is one texel of the ink bitmap, e.g. 1/560 for a 560-pixel-wide ink layer, so
        // the back-side blur samples direct neighbours.
        GLES20.glUniform1f(u[2], paperWidth.toFloat()); GLES20.glUniform2f(u[3], 1f / bitmaps[2].width, 1f / bitmaps[2].height)
        indexBuffer.position(0)
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, FACE_INDEX_COUNT, GLES20.GL_UNSIGNED_SHORT, indexBuffer)
        EGLExt.eglPresentationTimeANDROID(display, surface, System.nanoTime()); EGL14.eglSwapBuffers(display, surface)
    }

    /**
     * Progress and corner are stored even when nothing is drawn, so a later surface creation or
     * resize redraws at the latest position.
     */
    fun redraw(z: Double, d1: Double) { progress = z; corner = d1; if (alpha == 0f) return; if (program != 0 && bitmaps.size == 5) draw(z, d1) }

    suspend fun presentFrames(pages: ArrayList<BitmapSource>, back: Bitmap, binding: Bitmap) {
        withContext(Dispatchers.Default) { }
        val generation = generation
        // Collects every face, ink and mediaMask of the pages plus back and binding, with
        // duplicates removed, so shared bitmaps upload once.
        val pending = withContext(Dispatchers.Default) {
            (pages.flatMap { listOf(it.face, it.ink, it.mediaMask) } + back + binding).distinct()
        }
        if (generation != this.generation) return
        // While hidden, the current list is dropped so trimTextureCache no longer protects those
        // bitmaps from eviction.
        if (alpha == 0f) bitmaps = emptyList()
        for (bitmap in pending) {
            coroutineContext.ensureActive()
            // Stops as soon as clearTextures or releaseGl has run since this call began.
            if (generation != this.generation) return
            if (bitmap !in textureCache) suspendCancellableCoroutine<Unit> { continuation ->
                // Upload one texture per animation frame so the UI thread is not blocked.
                val task = Runnable {
                    // The generation is checked again because clearing can happen between posting
                    // and running; the continuation is resumed in every case so the coroutine
                    // never hangs.
                    if (generation == this.generation && program != 0) {
                        EGL14.eglMakeCurrent(display, surface, surface, context)
                        textureFor(bitmap)
                        trimTextureCache()
                    }
                    continuation.resume(Unit)
                }
                postOnAnimation(task)
                // Cancelling the coroutine drops the posted task so no upload runs for a cancelled
                // call.
                continuation.invokeOnCancellation { removeCallbacks(task) }
            }
        }
        // Render one hidden frame while invisible, then restore the current pages and textures.
        if (!rendered && alpha == 0f && program != 0 && pages.isNotEmpty()) {
            coroutineContext.ensureActive()
            // The warm-up frame temporarily swaps in the first page's bitmaps; the finally block
            // puts back both the list and the bound texture ids, while the uploaded textures stay
            // in the cache.
            val previous = bitmaps
            val previousIds = textureIds.copyOf()
            try {
                bitmaps = listOf(pages.first().face, back, pages.first().ink, binding, pages.first().mediaMask)
                uploadPages()
                draw(0.08, 0.0)
                // Blocks until the GPU has finished this frame, so the warm-up work is done before
                // the method returns.
                GLES20.glFinish()
                rendered = true
            } finally {
                bitmaps = previous
                previousIds.copyInto(textureIds)
            }
        }
    }

    /**
     * Tears down in dependency order: textures and program while the context is current, then
     * unbinding, surface, context and display. Fields are reset to the EGL "no" values and program
     * to 0, which redraw, clearTextures and presentFrames test.
     */
    private fun releaseGl() {
        removeCallbacks(frameCallback)
        hasPresentedFrame = false
        rendered = false
        generation += 1
        outerEdge = emptyList()
        // Without a display nothing was created (or it was already released), so only the
        // Kotlin-side state is reset.
        if (display == EGL14.EGL_NO_DISPLAY) return
        EGL14.eglMakeCurrent(display, surface, surface, context)
        val ids = textureCache.values.toIntArray()
        GLES20.glDeleteTextures(ids.size, ids, 0)
        textureCache.clear()
        textureIds.fill(0)
        if (program != 0) GLES20.glDeleteProgram(program)
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglTerminate(display)
        display = EGL14.EGL_NO_DISPLAY
        surface = EGL14.EGL_NO_SURFACE
        context = EGL14.EGL_NO_CONTEXT
        program = 0
    }

    /**
     * Returns the cached id when present, which also marks the entry most recently used; otherwise
     * it generates a texture, binds it and uploads the bitmap into it.
     */
    private fun textureFor(bitmap: Bitmap): Int { textureCache[bitmap]?.let { return it }; val ids = IntArray(1); GLES20.glGenTextures(1, ids, 0); GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]); PaperRenderer.uploadTexture(bitmap); textureCache[bitmap] = ids[0]; return ids[0] }

    /**
     * Evicts from the oldest end until at most 11 textures remain, skipping any bitmap of the
     * current turn; e.g. with 13 entries whose two oldest are unused, exactly those two are
     * deleted.
     */
    private fun trimTextureCache() { val iterator = textureCache.iterator(); while (textureCache.size > 11 && iterator.hasNext()) { val entry = iterator.next(); if (bitmaps.isNotEmpty() && entry.key in bitmaps) continue; GLES20.glDeleteTextures(1, intArrayOf(entry.value), 0); iterator.remove() } }

    /**
     * Does nothing unless all five turn bitmaps are set; index order in bitmaps becomes
     * texture-unit order in draw.
     */
    private fun uploadPages() { if (bitmaps.size != 5) return; EGL14.eglMakeCurrent(display, surface, surface, context); bitmaps.forEachIndexed { index, bitmap -> textureIds[index] = textureFor(bitmap) }; trimTextureCache() }

    /**
     * Any failure during setup releases whatever was created and reports through failed, so the
     * caller can fall back.
     */
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) { try {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY); check(EGL14.eglInitialize(display, IntArray(2), 0, IntArray(2), 0))
        val config = PaperRenderer.chooseConfig(display, 4)
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        surface = EGL14.eglCreateWindowSurface(display, config, texture, intArrayOf(EGL14.EGL_NONE), 0)
        check(EGL14.eglMakeCurrent(display, surface, surface, context))
        // Passes position straight through as clip space and forwards uv, angle and normal;
        // paperPoint is a remapped copy of the position that the fragment shader uses for lift,
        // roll and binding placement.
        val vertex = compileShader(GLES20.GL_VERTEX_SHADER, "\n        attribute vec3 position; attribute vec2 uv; attribute float angle; attribute vec3 normal;\n        varying vec2 texturePoint; varying float bend; varying vec3 paperPoint; varying vec3 surfaceNormal;\n        void main(){ gl_Position=vec4(position,1.); texturePoint=uv; bend=angle; surfaceNormal=normal; paperPoint=vec3(position.x,-position.z/.8,(1.-position.y)*0.6799999999999999-0.18); }\n        ")
        // In shadow mode it discards fragments outside the rounded sheet and outputs black with
        // alpha from the angle attribute. Otherwise it antialiases the rounded corner by coverage,
        // samples face on front-facing fragments and the x-mirrored back on the reverse, darkens
        // the back by a five-tap ink blur, shades by bend, adds gloss where mediaMask is set and
        // blends the binding strip near the contact line.
        val fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, "\n        #extension GL_OES_standard_derivatives : enable\n        #ifdef GL_FRAGMENT_PRECISION_HIGH\n        precision highp float;\n        #else\n        precision mediump float;\n        #endif\n        varying vec2 texturePoint; varying float bend; varying vec3 paperPoint; varying vec3 surfaceNormal;\n        uniform sampler2D face; uniform sampler2D back; uniform sampler2D ink; uniform sampler2D binding; uniform sampler2D mediaMask;\n        uniform float paperWidth; uniform vec2 inkStep; uniform vec3 paperColor; uniform vec4 paperShape; uniform float shadowMode;\n        void main(){\n            if(shadowMode>0.) {\n                vec2 p=texturePoint*paperShape.xy;\n                if(abs(p.x)>paperShape.x||p.y<0.||p.y>paperShape.y)discard;\n                vec2 corner=max(vec2(abs(p.x)-paperShape.x+paperShape.z,paperShape.w-min(p.y,paperShape.y-p.y)),0.)/paperShape.zw;\n                if(dot(corner,corner)>1.)discard;\n                gl_FragColor=vec4(0.,0.,0.,bend);return;\n            }\n            float coverage=1.;\n            if(min(paperShape.z,paperShape.w)>0.){\n                vec2 point=texturePoint*paperShape.xy;\n                vec2 corner=max(vec2(point.x-paperShape.x+paperShape.z,paperShape.w-min(point.y,paperShape.y-point.y)),0.)/paperShape.zw;\n                float distance=length(corner)-1.;\n                #ifdef GL_OES_standard_derivatives\n                coverage=clamp(.5-distance/max(fwidth(distance),.0001),0.,1.);\n                #else\n                coverage=distance<=0. ? 1. : 0.;\n                #endif\n                if(coverage<=0.)discard;\n            }\n            vec2 uv=gl_FrontFacing ? texturePoint : vec2(1.-texturePoint.x,texturePoint.y);\n            vec4 tex=gl_FrontFacing ? texture2D(face,uv) : texture2D(back,uv);\n            vec3 color=mix(paperColor,tex.rgb,tex.a);\n            if(!gl_FrontFacing){float a=texture2D(ink,texturePoint).a*.4;\n            a+=(texture2D(ink,texturePoint+vec2(inkStep.x,0.)).a+texture2D(ink,texturePoint-vec2(inkStep.x,0.)).a+texture2D(ink,texturePoint+vec2(0.,inkStep.y)).a+texture2D(ink,texturePoint-vec2(0.,inkStep.y)).a)*.15; color*=1.-a*.12;}\n            float bendShade=sin(bend),shade=.12*bendShade*bendShade;\n            if(!gl_FrontFacing) {\n                float raised=smoothstep(0.,.12,paperPoint.y),turn=.5*(texturePoint.x+paperPoint.x);\n                float roll=clamp((1.-texturePoint.x)/max(.001,1.-turn),0.,1.);\n                float backShade=.05*(1.-smoothstep(0.,.5,roll))+.12*smoothstep(.36,1.,roll);\n                float backLight=mix(shade,backShade,raised*smoothstep(0.,.25,turn));\n                shade=mix(shade,backLight,smoothstep(3.14159265359*.5,1.95,bend));\n            }\n            color*=1.-shade;\n            float photo=gl_FrontFacing ? texture2D(mediaMask,texturePoint).a : 0.;\n            if(photo>0.) {\n                vec3 normal=normalize(surfaceNormal);\n                vec3 light=normalize(vec3(-.85,-.35,1.)),view=normalize(vec3(0.,.22,1.));\n                vec3 halfLight=normalize(light+view);\n                float facing=max(0.,dot(normal,halfLight));\n                float resting=.10*pow(halfLight.z,8.)+.05*pow(halfLight.z,32.);\n                float gloss=clamp(.10*pow(facing,8.)+.05*pow(facing,32.)-resting,0.,.08)*photo;\n                color=mix(color,vec3(1.),gloss);\n            }\n\n            float contact=(1.-smoothstep(0.,6./paperWidth,paperPoint.y))*(1.-smoothstep(0.,.55,min(abs(bend),abs(3.14159265-bend))));\n            float bx=(paperPoint.x*paperWidth+19.)/48.;\n            if(bx>=0.&&bx<=1.){vec4 b=texture2D(binding,vec2(bx,paperPoint.z)); if(b.a>0.) color=mix(color,b.rgb/b.a,b.a*contact);}\n            gl_FragColor=vec4(color*coverage,coverage);\n        }\n        ")
        program = GLES20.glCreateProgram(); GLES20.glAttachShader(program, vertex); GLES20.glAttachShader(program, fragment); GLES20.glLinkProgram(program); GLES20.glDeleteShader(vertex); GLES20.glDeleteShader(fragment)
        val linked = IntArray(1); GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0); check(linked[0] != 0) { GLES20.glGetProgramInfoLog(program) }
        // Locations are stored in the order bindVertexAttributes indexes them, 0 to 3.
        listOf("position","uv","angle","normal").forEachIndexed { index, name -> attribLocations[index] = GLES20.glGetAttribLocation(program, name) }
        // The position in this list is the slot draw uses in uniformLocations, so reordering it
        // changes which uniform each u[n] sets.
        listOf("paperShape","paperColor","paperWidth","inkStep","face","back","ink","binding","shadowMode","mediaMask").forEachIndexed { index, key -> uniformLocations[index] = GLES20.glGetUniformLocation(program, key) }
        // Textures set before the surface existed are uploaded now, and the last stored progress
        // is drawn straight away.
        uploadPages(); redraw(progress, corner)
    } catch (throwable: Throwable) { releaseGl(); failed?.invoke(throwable) } }

    /**
     * Returning true tells TextureView that no further rendering happens on this SurfaceTexture
     * and it may release it.
     */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = releaseGl().let { true }
    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = redraw(progress, corner)
    /**
     * A new buffer reached the view; the presented flag is set on the next animation frame, and
     * only once per turn while visible.
     */
    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) { if (alpha > 0f && !hasPresentedFrame) { removeCallbacks(frameCallback); postOnAnimation(frameCallback) } }

    companion object {
        const val FACE_INDEX_COUNT = 15120
        /** How long a turn waits for its first GL frame before falling back. */
        const val FRAME_DEADLINE_MS = 700L
        const val SHADOW_INDICES = 512 * 3
        /** The companion builds the index buffers that every view shares. */
        val meshFactory: Companion get() = this

        /** Builds the shared face and shadow index arrays off the main thread, before a view needs them. */
        suspend fun preloadPaperTextures() = withContext(Dispatchers.Default) {
            // Reading both sizes forces the lazy index arrays to build here on a background
            // dispatcher.
            faceIndices.size + shadowIndices.size
            Unit
        }
        /**
         * A 60-column grid with 61 vertices per row and 42 cell rows; e.g. index 367 is cell 61 (x
         * 1, y 1), topLeft 62, and corner 1 gives vertex 123.
         */
        val faceIndices by lazy {
            ShortArray(FACE_INDEX_COUNT) { index ->
                val cell = index / 6
                val x = cell % 60
                val y = cell / 60
                val topLeft = y * 61 + x
                // Two triangles per grid cell.
                (when (index % 6) {
                    // Slots 0 to 2 form the lower-left triangle and slots 3 to 5 the upper-right
                    // one of the cell.
                    0, 3 -> topLeft
                    1 -> topLeft + 61
                    2, 4 -> topLeft + 62
                    else -> topLeft + 1
                }).toShort()
            }
        }
        val shadowIndices by lazy {
            // The first index of each triangle stays at the array default of 0, so the triangles
            // fan from vertex 0 around a ring of 512 vertices starting at 32.
            ShortArray(SHADOW_INDICES).also { indices ->
                for (i in 0 until SHADOW_INDICES / 3) {
                    indices[i * 3 + 1] = (32 + i).toShort()
                    // The modulo closes the ring: triangle 511 is (0, 543, 32).
                    indices[i * 3 + 2] = (32 + (i + 1) % 512).toShort()
                }
            }
        }
        /**
         * Triangle indices of [layers] stacked grids, each [rows] vertex rows of [columns] + 1
         * vertices: two triangles per cell, top-left, bottom-left, bottom-right and top-left,
         * bottom-right, top-right. (90, 29, 1) gives 15120 indices, (16, 41, 2) gives 7680.
         */
        fun buildMeshIndices(columns: Int, rows: Int, layers: Int): ShortArray {
            val stride = columns + 1
            val indices = ShortArray(layers * (rows - 1) * columns * 6)
            var i = 0
            for (layer in 0 until layers) {
                // Each layer's vertices follow the previous layer's stride × rows block, so
                // indices of layer 1 start at stride × rows.
                val base = layer * stride * rows
                for (y in 0 until rows - 1) for (x in 0 until columns) {
                    val topLeft = base + y * stride + x
                    for (v in intArrayOf(topLeft, topLeft + stride, topLeft + stride + 1, topLeft, topLeft + stride + 1, topLeft + 1)) indices[i++] = v.toShort()
                }
            }
            return indices
        }
        val renderLock = Mutex()
        private var rendering = false
    }
}
