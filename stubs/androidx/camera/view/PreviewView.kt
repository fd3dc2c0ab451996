/*
 * Stand-in for CameraX (this host has no camera): the preview is an empty view.
 */
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
}
