/*
 * Builds an EGL/OpenGL ES 2 pipeline once in the constructor, then turns each bitmap into one
 * encoder frame. The pipeline is an EGL display, a recordable RGBA8888 config, a GLES2 context, a
 * window surface on the encoder's surface, a textured-quad shader program and one texture. The
 * steps run in a fixed order, and each check() throws a short tag naming the step that failed; a
 * failure anywhere makes init call close() and rethrow. Callers construct it, call draw() once per
 * frame with rising times, and then close() it, which also releases the encoder surface.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.opengl.GLUtils
import android.view.Surface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Puts the frames of a notebook video onto the video encoder's input [surface]: each bitmap is
 * drawn as a full-frame texture and handed to the encoder with its presentation time. [width] and
 * [height] are the encoder's frame size. The bitmap is uploaded again only when its version (the
 * frame renderer's frame count) changes, so a repeated frame is only presented again.
 */
class BitmapRenderer(private val surface: Surface, private val width: Int, private val height: Int) : AutoCloseable {
    private val display: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private var context: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var program = 0
    private var texture = 0
    /**
     * The first upload happens for any version other than Long.MIN_VALUE.
     */
    private var uploadedVersion = Long.MIN_VALUE

    /** Two triangles over the whole frame: x, y, then u, v (v flipped, bitmaps are top-down). */
    private val quad: FloatBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
        // Four vertices of four floats each (16 bytes): bottom-left, bottom-right, top-left,
        // top-right, which is the order a triangle strip needs. For example, -1, -1 takes v = 1,
        // the bitmap's bottom row.
        put(floatArrayOf(-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f))
        position(0)
    }

    init {
        try {
            check(display != EGL14.EGL_NO_DISPLAY) { "egl-no-display" }
            // The version numbers EGL writes into the two arrays are not used.
            check(EGL14.eglInitialize(display, IntArray(2), 0, IntArray(2), 0)) { "egl-init-failed" }
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            // EGL_RECORDABLE_ANDROID makes the surface usable as a MediaCodec input.
            val attributes = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE,
            )
            // Asks for at most one matching config; a count of 0 means the device has none.
            check(EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0) { "egl-no-config" }
            val config = requireNotNull(configs[0])
            context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
            check(context != EGL14.EGL_NO_CONTEXT) { "egl-no-context" }
            eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, intArrayOf(EGL14.EGL_NONE), 0)
            check(eglSurface != EGL14.EGL_NO_SURFACE) { "egl-no-surface" }
            // The context must be current before any GLES call, so the program and texture are
            // created after this line.
            check(EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) { "egl-make-current-failed" }
            program = createProgram()
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            texture = ids[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            // Linear filtering without mipmaps plus edge clamping lets GLES2 sample a texture
            // whose size is not a power of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        } catch (error: Throwable) {
            // close() skips anything still unset, so a partly built renderer is torn down without
            // touching missing objects.
            close()
            throw error
        }
    }

    /** Draws [bitmap] as the frame at [presentationTimeNs] and submits it to the encoder. */
    fun draw(bitmap: Bitmap, version: Long, presentationTimeNs: Long) {
        // Each draw binds this renderer's context again, so it does not rely on what was current
        // on the thread before.
        check(EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) { "egl-make-current-failed" }
        GLES20.glViewport(0, 0, width, height)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // A repeated version skips the upload. For example, version 7 drawn twice uploads once and
        // then only presents the same texture again.
        if (version != uploadedVersion) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            uploadedVersion = version
        }
        GLES20.glClearColor(1f, 1f, 1f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(program)
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val coord = GLES20.glGetAttribLocation(program, "aCoord")
        quad.position(0)
        // Both attributes read the same buffer with a 16-byte stride: the position from float 0
        // and the coordinate from float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(2)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(coord)
        // Sampler unit 0 is the default active unit, where the texture was bound above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(coord)
        // The timestamp has to be set before the swap, since the swap hands this frame to the
        // encoder.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, presentationTimeNs)
        check(EGL14.eglSwapBuffers(display, eglSurface)) { "egl-swap-failed" }
    }

    override fun close() {
        // With no display, nothing else was created.
        if (display == EGL14.EGL_NO_DISPLAY) return
        // GL objects can only be deleted while their context is current, so this is skipped when
        // the context or surface was never made.
        if (context != EGL14.EGL_NO_CONTEXT && eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)
            if (texture != 0) GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
            if (program != 0) GLES20.glDeleteProgram(program)
        }
        texture = 0
        program = 0
        // Unbinds first, so the surface and context are not current while they are destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        if (eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, eglSurface)
        if (context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context)
        eglSurface = EGL14.EGL_NO_SURFACE
        context = EGL14.EGL_NO_CONTEXT
        EGL14.eglReleaseThread()
        EGL14.eglTerminate(display)
        // The renderer owns the encoder surface and releases it last.
        surface.release()
    }

    private fun createProgram(): Int {
        val vertex = compile(GLES20.GL_VERTEX_SHADER,
            "attribute vec4 aPosition; attribute vec2 aCoord; varying vec2 vCoord;" +
                "void main() { gl_Position = aPosition; vCoord = aCoord; }")
        val fragment = compile(GLES20.GL_FRAGMENT_SHADER,
            "precision mediump float; varying vec2 vCoord; uniform sampler2D uTexture;" +
                "void main() { gl_FragColor = texture2D(uTexture, vCoord); }")
        val id = GLES20.glCreateProgram()
        GLES20.glAttachShader(id, vertex)
        GLES20.glAttachShader(id, fragment)
        GLES20.glLinkProgram(id)
        val status = IntArray(1)
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0)
        // The shaders are flagged for deletion once linked; the program still holds them.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        check(status[0] == GLES20.GL_TRUE) { "gl-link-failed: " + GLES20.glGetProgramInfoLog(id) }
        return id
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        check(status[0] == GLES20.GL_TRUE) { "gl-compile-failed: " + GLES20.glGetShaderInfoLog(shader) }
        return shader
    }
}
