/*
 * Stand-in for CameraX (this host has no camera): binding an ImageAnalysis delivers, every half
 * second, a frame read from the image file that the system property "ndt.camera.image" names.
 */
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.BitmapFactory
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {
    private val timer = Executors.newSingleThreadScheduledExecutor()
    private var frames: ScheduledFuture<*>? = null

    /**
     * The lifecycle owner and camera selector are ignored and nothing is returned, whereas CameraX
     * returns a Camera and runs the use cases only while the owner is started.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase) {
        val analysis = useCases.filterIsInstance<ImageAnalysis>()
        frames?.cancel(false)
        frames = timer.scheduleWithFixedDelay({
            val path = System.getProperty("ndt.camera.image") ?: return@scheduleWithFixedDelay
            // Read as bytes: decoding from a file path needs a FileDescriptor the host JVM keeps closed.
            val bytes = runCatching { java.io.File(path).readBytes() }.getOrNull() ?: return@scheduleWithFixedDelay
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@scheduleWithFixedDelay
            analysis.forEach { use -> use.analyzer?.let { a -> use.executor?.execute { a.analyze(ImageProxy(bitmap)) } } }
        }, 0, 500, TimeUnit.MILLISECONDS)
    }

    fun unbindAll() {
        frames?.cancel(false)
        frames = null
    }

    companion object {
        private val provider by lazy { ProcessCameraProvider() }

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = object : ListenableFuture<ProcessCameraProvider> {
            override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
            override fun cancel(mayInterruptIfRunning: Boolean) = false
            override fun isCancelled() = false
            override fun isDone() = true
            override fun get() = provider
            override fun get(timeout: Long, unit: TimeUnit) = provider
        }
    }
}
