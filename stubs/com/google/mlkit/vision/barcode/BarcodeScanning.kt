/*
 * Stand-in for ML Kit (its decoder is native Android code that cannot load on this host): decodes
 * the QR codes of a frame with ZXing and answers through a Play services Task.
 */
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.concurrent.Executors

class BarcodeScannerOptions private constructor() {
    class Builder {
        fun build() = BarcodeScannerOptions()
    }
}

class BarcodeScanner internal constructor() {
    fun process(image: InputImage): Task<List<Barcode>> = Tasks.call(executor) {
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, image.argb)))
        try {
            // the frames are images of a code, not photos: where finding it fails, read it as the whole image
            val reader = QRCodeReader()
            val result = runCatching { reader.decode(bitmap) }.getOrElse { reader.decode(bitmap, mapOf(DecodeHintType.PURE_BARCODE to true)) }
            listOf(Barcode(result.text))
        } catch (e: NotFoundException) {
            emptyList()
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}

object BarcodeScanning {
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner()
}
