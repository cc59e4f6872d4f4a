/*
 * Draws a bent paper page offscreen with OpenGL ES 2.0 into an EGL pbuffer and returns it as a new
 * Bitmap. The constructor sets up EGL and fills the fixed triangle index lists once. Each
 * renderPage call sizes the pbuffer and makes the context current through ensureSurface, then
 * uploads changed bitmaps to five texture units. It draws a shadow strip and then the page mesh
 * with one program, switched by the shadowMode uniform, and reads the pixels back. Calls share the
 * buffers and the context, so they must not overlap, and close frees every GL and EGL object.
 */
package app.notebook.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import dev.obtafen.ui.PaperMeshView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import paper.PaperMetrics

class PaperMeshRenderer : AutoCloseable {
    private val display: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private lateinit var eglConfig: EGLConfig
    private var context: EGLContext = EGL14.EGL_NO_CONTEXT
    private var surface: EGLSurface = EGL14.EGL_NO_SURFACE
    /**
     * Texture names for units 0 to 4, in the order front, back, ink, binding, mediaMask; they are
     * generated on the first ensureSurface call.
     */
    private val textures = IntArray(5)
    // 29 x 91 vertices of 9 floats each.
    private val vertex: FloatBuffer =
        ByteBuffer.allocateDirect(29 * 91 * 9 * Float.SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer()
    /**
     * Two triangles per grid cell: 28 × 90 = 2520 cells × 6 = 15120 shorts, and the largest index,
     * 29 × 91 − 1 = 2638, fits in a short.
     */
    private val indexBuffer: ShortBuffer =
        ByteBuffer.allocateDirect(2520 * 6 * Short.SIZE_BYTES).order(ByteOrder.nativeOrder()).asShortBuffer()
    // Two 41 x 17 vertex grids of 9 floats each.
    private val shadowVertex: FloatBuffer =
        ByteBuffer.allocateDirect(2 * 41 * 17 * 9 * Float.SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer()
    /**
     * 40 × 16 cells in each of the two grids, 6 indices per cell, giving 7680 shorts that are
     * drawn in one call.
     */
    private val shadowIndexBuffer: ShortBuffer =
        ByteBuffer.allocateDirect(2 * 40 * 16 * 6 * Short.SIZE_BYTES).order(ByteOrder.nativeOrder()).asShortBuffer()
    private var program = 0
    /**
     * Compared by identity with the next call's bitmaps to skip re-uploads.
     */
    private var boundBitmaps: List<Bitmap> = emptyList()
    private var viewportWidth = 0
    private var viewportHeight = 0
    private var pixelBuffer: ByteBuffer? = null
    private var readbackBitmap: Bitmap? = null
    private var meshData: List<MeshVertex> = emptyList()

    init {
        check(EGL14.eglInitialize(display, IntArray(2), 0, IntArray(2), 0))
        // If any step below throws, ready stays false and the finally block releases the context
        // and terminates the display before the exception leaves the constructor.
        var ready = false
        try {
            eglConfig = PaperMeshView.chooseOpenGlConfig(display, EGL14.EGL_PBUFFER_BIT)
            context = EGL14.eglCreateContext(display, eglConfig, EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
            check(context != EGL14.EGL_NO_CONTEXT)
            // Each cell becomes triangles (TL, TR, BL) and (TR, BR, BL), where BR = TL + 92 (one
            // row of 91 plus one column); for row 1, column 2: TL 93, TR 94, BL 184, BR 185.
            for (row in 0 until 28) {
                for (column in 0 until 90) {
                    val topLeft = row * 91 + column
                    val topRight = topLeft + 1
                    val bottomLeft = topLeft + 91
                    listOf(topLeft, topRight, bottomLeft, topRight, topLeft + 92, bottomLeft).forEach { indexBuffer.put(it.toShort()) }
                }
            }
            indexBuffer.position(0)
            for (icon in 0 until 2) {
                for (row in 0 until 40) {
                    for (column in 0 until 16) {
                        // Each grid has 41 × 17 = 697 vertices, so the second grid's indices start
                        // at 697; the row stride is 17, so BR is TL + 18.
                        val topLeft = icon * 697 + row * 17 + column
                        listOf(topLeft, topLeft + 1, topLeft + 17, topLeft + 1, topLeft + 18, topLeft + 17).forEach { shadowIndexBuffer.put(it.toShort()) }
                    }
                }
            }
            shadowIndexBuffer.position(0)
            ready = true
        } finally {
            if (!ready) close()
        }
    }

    fun renderPage(
        paperWidth: Double,
        paperHeight: Double,
        scale: Double,
        bendAmount: Double,
        front: Bitmap,
        back: Bitmap,
        inkBitmap: Bitmap,
        bindingBitmap: Bitmap,
        palette: Palette,
        mediaMask: Bitmap,
    ): Bitmap {
        try {
            // The pbuffer is 2 × paperWidth by 1.36 × paperHeight, times scale, rounded up; for
            // example, width 100, height 150 and scale 2 give about 400 × 408.
            ensureSurface(kotlin.math.ceil(2 * paperWidth * scale).toInt(), kotlin.math.ceil(1.3599999999999999 * paperHeight * scale).toInt())
            val bitmaps = listOf(front, back, inkBitmap, bindingBitmap, mediaMask)
            // Unit index must match the sampler order set below. A unit is re-uploaded only when a
            // different Bitmap instance sits there than on the last call, so pixels changed in
            // place on the same instance are not sent again.
            bitmaps.forEachIndexed { index, bitmap ->
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index])
                if (boundBitmaps.getOrNull(index) !== bitmap) PaperMeshView.uploadBitmapTexture(bitmap)
            }
            boundBitmaps = bitmaps
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glEnable(GLES20.GL_DEPTH_TEST)
            GLES20.glDepthFunc(GLES20.GL_LEQUAL)
            GLES20.glEnable(GLES20.GL_BLEND)
            // The shader writes premultiplied color, which this blend expects, so the readback is
            // premultiplied like an ARGB_8888 Bitmap.
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            // Culling is off so both sides draw; with clockwise front faces, gl_FrontFacing picks
            // the face texture on one side and the mirrored back texture on the other.
            GLES20.glDisable(GLES20.GL_CULL_FACE)
            GLES20.glFrontFace(GLES20.GL_CW)
            // The meshData returned here feeds buildEdgeStrip below, so the page vertices must be
            // built before the shadow strip.
            meshData = PaperMeshView.buildPaperVertices(vertex, paperWidth, paperHeight, bendAmount, 0.0)
            GLES20.glUseProgram(program)
            val metrics = PaperMetrics.calculate(paperWidth, paperHeight)
            // paperShape.zw are the extents of the shader's elliptical corner test; the page pass
            // skips that test when either is zero.
            GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "paperShape"), paperWidth.toFloat(), paperHeight.toFloat(), metrics.first.toFloat(), metrics.second.toFloat())
            // palette.face is packed RGB in the low 24 bits; for example, 0xFFF0E0 gives (1.0,
            // 0.941, 0.878).
            GLES20.glUniform3f(
                GLES20.glGetUniformLocation(program, "paperColor"),
                (palette.face shr 16 and 255) / 255f,
                (palette.face shr 8 and 255) / 255f,
                (palette.face and 255) / 255f,
            )
            PaperMeshView.buildEdgeStrip(shadowVertex, meshData, paperWidth, paperHeight)
            // Shadow pass: the fragment shader outputs black with the bend value as alpha.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "shadowMode"), 1f)
            bindVertexAttributes(shadowVertex)
            shadowIndexBuffer.position(0)
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, shadowIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, shadowIndexBuffer)
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "shadowMode"), 0f)
            bindVertexAttributes(vertex)
            listOf("face", "back", "ink", "binding", "mediaMask").forEachIndexed { index, name ->
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), index)
            }
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "paperWidth"), paperWidth.toFloat())
            // Gives one texel in texture coordinates for the shader's neighbour samples; for
            // example, 1/512 ≈ 0.00195 for a 512-pixel-wide ink bitmap.
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "inkStep"), 1f / inkBitmap.width, 1f / inkBitmap.height)
            indexBuffer.position(0)
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 2520 * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer)
            // Reallocates only when the viewport size changed; the returned bitmap is new on every
            // call and belongs to the caller.
            if (pixelBuffer?.capacity() != viewportWidth * viewportHeight * 4 || readbackBitmap?.width != viewportWidth || readbackBitmap?.height != viewportHeight) {
                pixelBuffer = ByteBuffer.allocateDirect(viewportWidth * viewportHeight * 4)
                readbackBitmap?.recycle()
                readbackBitmap = Bitmap.createBitmap(viewportWidth, viewportHeight, Bitmap.Config.ARGB_8888)
            }
            val readback = requireNotNull(pixelBuffer)
            readback.clear()
            // Rows arrive bottom-up as RGBA bytes, the byte order copyPixelsFromBuffer uses for
            // ARGB_8888.
            GLES20.glReadPixels(0, 0, viewportWidth, viewportHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readback)
            check(GLES20.glGetError() == GLES20.GL_NO_ERROR)
            readback.rewind()
            requireNotNull(readbackBitmap).copyPixelsFromBuffer(readback)
            val output = Bitmap.createBitmap(viewportWidth, viewportHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            // Flips vertically so GL's bottom-up rows become top-down in the output.
            canvas.translate(0f, canvas.height.toFloat())
            canvas.scale(1f, -1f)
            canvas.drawBitmap(requireNotNull(readbackBitmap), 0f, 0f, null)
            return output
        } finally {
            // Releases the context from this thread even on failure; ensureSurface makes it
            // current again at the start of each call.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        }
    }

    /**
     * Recreates the pbuffer only on a size change; the program and textures belong to the context,
     * so they survive a resize.
     */
    fun ensureSurface(width: Int, height: Int) {
        if (viewportWidth != width || viewportHeight != height) {
            if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
            surface = EGL14.eglCreatePbufferSurface(display, eglConfig, intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE), 0)
            check(surface != EGL14.EGL_NO_SURFACE)
            viewportWidth = width
            viewportHeight = height
        }
        check(EGL14.eglMakeCurrent(display, surface, surface, context))
        // Program and textures are created once, under the first current context; the shaders can
        // be deleted right after linking because the program keeps them.
        if (program == 0) {
            val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, meshVertexShaderSource)
            val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, meshFragmentShaderSource)
            program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, fragmentShader)
            GLES20.glLinkProgram(program)
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            val status = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
            check(status[0] != 0) { GLES20.glGetProgramInfoLog(program) }
            GLES20.glGenTextures(5, textures, 0)
        }
    }

    /**
     * Each vertex is 9 floats (36 bytes): position at float 0, uv at 3, angle at 5 and normal at
     * 6. Setting the buffer position makes glVertexAttribPointer read from that offset, and the
     * buffer is left at position 6.
     */
    fun bindVertexAttributes(buffer: FloatBuffer) {
        listOf(Triple(0, "position", 3), Triple(3, "uv", 2), Triple(5, "angle", 1), Triple(6, "normal", 3)).forEach { (offset, name, size) ->
            val location = GLES20.glGetAttribLocation(program, name)
            buffer.position(offset)
            GLES20.glEnableVertexAttribArray(location)
            GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 36, buffer)
        }
    }

    /**
     * GL objects are deleted only when a surface exists to make the context current; otherwise
     * they go with the context.
     */
    override fun close() {
        if (context != EGL14.EGL_NO_CONTEXT) {
            if (surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglMakeCurrent(display, surface, surface, context)
                GLES20.glDeleteTextures(5, textures, 0)
                if (program != 0) GLES20.glDeleteProgram(program)
            }
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
            EGL14.eglDestroyContext(display, context)
            context = EGL14.EGL_NO_CONTEXT
        }
        // Runs even when no context was made, which covers the constructor's failure path.
        EGL14.eglTerminate(display)
        boundBitmaps = emptyList()
        pixelBuffer = null
        readbackBitmap?.recycle()
        readbackBitmap = null
    }

    companion object {
        /**
         * Positions are used directly as clip coordinates, with no matrix. paperPoint keeps x,
         * sets y = −z / 0.8 and z = (1 − y) × 0.68 − 0.18; the fragment shader uses paperPoint.y
         * for the contact and raised fades and paperPoint.z as the binding texture's v.
         */
        private const val meshVertexShaderSource = """
        attribute vec3 position; attribute vec2 uv; attribute float angle; attribute vec3 normal;
        varying vec2 texturePoint; varying float bend; varying vec3 paperPoint; varying vec3 surfaceNormal;
        void main(){ gl_Position=vec4(position,1.); texturePoint=uv; bend=angle; surfaceNormal=normal; paperPoint=vec3(position.x,-position.z/.8,(1.-position.y)*0.6799999999999999-0.18); }
        """

        /**
         * Shadow mode discards fragments outside the rectangle or its elliptical corners and
         * outputs black with alpha bend. The page pass antialiases the corners with fwidth and
         * mirrors u on the back. It darkens the back by ink at weights 0.4 plus 4 × 0.15, so full
         * ink gives ×0.88. It shades by 0.12·sin²(bend), which is 12% at π/2, and adds gloss
         * capped at 0.08 where mediaMask is set; the gloss is zero for a flat normal. It blends
         * the binding texture over bx = (x·paperWidth + 19) / 48 in 0..1 while the page is low and
         * near flat.
         */
        private const val meshFragmentShaderSource = """
        #extension GL_OES_standard_derivatives : enable
        #ifdef GL_FRAGMENT_PRECISION_HIGH
        precision highp float;
        #else
        precision mediump float;
        #endif
        varying vec2 texturePoint; varying float bend; varying vec3 paperPoint; varying vec3 surfaceNormal;
        uniform sampler2D face; uniform sampler2D back; uniform sampler2D ink; uniform sampler2D binding; uniform sampler2D mediaMask;
        uniform float paperWidth; uniform vec2 inkStep; uniform vec3 paperColor; uniform vec4 paperShape; uniform float shadowMode;
        void main(){
            if(shadowMode>0.) {
                vec2 p=texturePoint*paperShape.xy;
                if(abs(p.x)>paperShape.x||p.y<0.||p.y>paperShape.y)discard;
                vec2 corner=max(vec2(abs(p.x)-paperShape.x+paperShape.z,paperShape.w-min(p.y,paperShape.y-p.y)),0.)/paperShape.zw;
                if(dot(corner,corner)>1.)discard;
                gl_FragColor=vec4(0.,0.,0.,bend);return;
            }
            float coverage=1.;
            if(min(paperShape.z,paperShape.w)>0.){
                vec2 point=texturePoint*paperShape.xy;
                vec2 corner=max(vec2(point.x-paperShape.x+paperShape.z,paperShape.w-min(point.y,paperShape.y-point.y)),0.)/paperShape.zw;
                float distance=length(corner)-1.;
                #ifdef GL_OES_standard_derivatives
                coverage=clamp(.5-distance/max(fwidth(distance),.0001),0.,1.);
                #else
                coverage=distance<=0. ? 1. : 0.;
                #endif
                if(coverage<=0.)discard;
            }
            vec2 uv=gl_FrontFacing ? texturePoint : vec2(1.-texturePoint.x,texturePoint.y);
            vec4 tex=gl_FrontFacing ? texture2D(face,uv) : texture2D(back,uv);
            vec3 color=mix(paperColor,tex.rgb,tex.a);
            if(!gl_FrontFacing){float a=texture2D(ink,texturePoint).a*.4;
            a+=(texture2D(ink,texturePoint+vec2(inkStep.x,0.)).a+texture2D(ink,texturePoint-vec2(inkStep.x,0.)).a+texture2D(ink,texturePoint+vec2(0.,inkStep.y)).a+texture2D(ink,texturePoint-vec2(0.,inkStep.y)).a)*.15; color*=1.-a*.12;}
            float bendShade=sin(bend),shade=.12*bendShade*bendShade;
            if(!gl_FrontFacing) {
                float raised=smoothstep(0.,.12,paperPoint.y),turn=.5*(texturePoint.x+paperPoint.x);
                float roll=clamp((1.-texturePoint.x)/max(.001,1.-turn),0.,1.);
                float backShade=.05*(1.-smoothstep(0.,.5,roll))+.12*smoothstep(.36,1.,roll);
                float backLight=mix(shade,backShade,raised*smoothstep(0.,.25,turn));
                shade=mix(shade,backLight,smoothstep(3.14159265359*.5,1.95,bend));
            }
            color*=1.-shade;
            float photo=gl_FrontFacing ? texture2D(mediaMask,texturePoint).a : 0.;
            if(photo>0.) {
                vec3 normal=normalize(surfaceNormal);
                vec3 light=normalize(vec3(-.85,-.35,1.)),view=normalize(vec3(0.,.22,1.));
                vec3 halfLight=normalize(light+view);
                float facing=max(0.,dot(normal,halfLight));
                float resting=.10*pow(halfLight.z,8.)+.05*pow(halfLight.z,32.);
                float gloss=clamp(.10*pow(facing,8.)+.05*pow(facing,32.)-resting,0.,.08)*photo;
                color=mix(color,vec3(1.),gloss);
            }

            float contact=(1.-smoothstep(0.,6./paperWidth,paperPoint.y))*(1.-smoothstep(0.,.55,min(abs(bend),abs(3.14159265-bend))));
            float bx=(paperPoint.x*paperWidth+19.)/48.;
            if(bx>=0.&&bx<=1.){vec4 b=texture2D(binding,vec2(bx,paperPoint.z)); if(b.a>0.) color=mix(color,b.rgb/b.a,b.a*contact);}
            gl_FragColor=vec4(color*coverage,coverage);
        }
        """

        /**
         * Compiles one shader stage; on failure it deletes the shader and throws
         * IllegalStateException carrying the compile log.
         */
        fun compileShader(type: Int, source: String): Int {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            val status = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
            if (status[0] == 0) {
                val log = GLES20.glGetShaderInfoLog(shader)
                GLES20.glDeleteShader(shader)
                error(log)
            }
            return shader
        }
    }
}
