package co.yml.charts.chartcontainer.gestures

import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.math.abs

/**
 * Detects two finger zoom gesture.
 *
 * Position changes are consumed only after the zoom has moved over the touch slop.
 *
 * @param isZoomAllowed flag to enable/disable zoom behavior.
 * @param onZoom function to be called when a zoom has been detected.
 */
internal suspend fun PointerInputScope.detectZoomGesture(
    isZoomAllowed: Boolean,
    onZoom: (zoom: Float) -> Unit
) {
    // Every pass of this block handles one gesture, so zoom and pastTouchSlop start fresh each
    // time.
    forEachGesture {
        awaitPointerEventScope {
            val touchSlop = viewConfiguration.touchSlop
            var zoom = 1f
            var pastTouchSlop = false

            do {
                val event = awaitPointerEvent()
                // A change already consumed by another detector cancels this gesture, and the loop
                // then stops.
                val canceled = event.changes.any { it.isConsumed }

                if (event.changes.size == 2) { // If there are two pointers on screen
                    if (isZoomAllowed && !canceled) {
                        val zoomChange = event.calculateZoom()

                        if (!pastTouchSlop) {
                            zoom *= zoomChange

                            // Spread is measured from the previous pointer positions.
                            val centroidSize = event.calculateCentroidSize(useCurrent = false)
                            // Motion in pixels: zoom 1.1 at centroid size 100 gives 10, compared
                            // against touch slop.
                            val zoomMotion = abs(1 - zoom) * centroidSize

                            if (zoomMotion > touchSlop) {
                                pastTouchSlop = true
                            }
                        }

                        if (pastTouchSlop) {
                            // Only per-event changes are reported; zoom built up before passing
                            // the slop is not.
                            if (zoomChange != 1f) {
                                onZoom(zoomChange)
                            }
                            // Consuming moved pointers marks them as used for other detectors.
                            event.changes.forEach {
                                if (it.positionChanged()) {
                                    it.consume()
                                }
                            }
                        }
                    }
                } else { // Any other number of pointers ends the gesture
                    break
                }
            } while (!canceled && event.changes.any { it.pressed })
        }
    }
}
