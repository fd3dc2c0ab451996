/*
 * Stand-in for CameraX (this host has no camera): the use cases the QR screen binds. Frames come
 * from the image file that the system property "ndt.camera.image" names (see ProcessCameraProvider).
 */
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executor

open class UseCase

class CameraSelector private constructor(val lensFacing: Int) {
    class Builder {
        private var lensFacing = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
    }
}

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun build() = Preview()
    }
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    internal var executor: Executor? = null
    internal var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    class Builder {
        fun build() = ImageAnalysis()
    }
}

class ImageInfo(val rotationDegrees: Int)

/** One frame: the bitmap's pixels as a single ARGB plane. */
class ImageProxy(bitmap: Bitmap) {
    val image: Image? = FrameImage(bitmap)
    /**
     * Rotation is always 0 in this stub, whereas CameraX reports the frame's rotation relative to
     * the target.
     */
    val imageInfo = ImageInfo(0)

    fun close() {
        image?.close()
    }
}

private class FrameImage(private val bitmap: Bitmap) : Image() {
    private val plane = object : Image.Plane() {
        private val pixels = ByteBuffer.allocate(bitmap.width * bitmap.height * 4).order(ByteOrder.nativeOrder()).also {
            val argb = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(argb, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            it.asIntBuffer().put(argb)
        }
        override fun getRowStride() = bitmap.width * 4
        override fun getPixelStride() = 4
        override fun getBuffer(): ByteBuffer = pixels.duplicate().order(ByteOrder.nativeOrder())
    }

    override fun getFormat() = ImageFormat.FLEX_RGBA_8888
    override fun getWidth() = bitmap.width
    override fun getHeight() = bitmap.height
    override fun getTimestamp() = System.nanoTime()
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Image.Plane> = arrayOf(plane)
    /**
     * close does nothing here, whereas a platform Image frees its buffers on close.
     */
    override fun close() {}
}
