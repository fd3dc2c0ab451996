/*
 * Stand-in for ML Kit (its decoder is native Android code that cannot load on this host): an
 * image holding the frame's ARGB pixels.
 */
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(val width: Int, val height: Int, val argb: IntArray) {
    companion object {
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val buffer = image.planes[0].buffer.asIntBuffer()
            val argb = IntArray(buffer.remaining()).also { buffer.get(it) }
            return InputImage(image.width, image.height, argb)
        }
    }
}
