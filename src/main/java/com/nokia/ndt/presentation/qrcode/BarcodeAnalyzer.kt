/*
 * Passes each CameraX analysis frame to an ML Kit barcode scanner and hands a detected barcode to
 * onQrCodeScanned. A shared timestamp throttles callbacks to at most one every two seconds. The
 * frame is closed once scanning finishes.
 */
package com.nokia.ndt.presentation.qrcode

import android.annotation.SuppressLint
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class BarcodeAnalyzer(private val onQrCodeScanned: (Barcode) -> Unit) : ImageAnalysis.Analyzer {
    private val options = BarcodeScannerOptions.Builder()
        .build()
    private val scanner = BarcodeScanning.getClient(options)
    /**
     * Starting at zero means the first detection always passes the throttle.
     */
    private var lastProcessedTimestamp = 0L

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.image?.let { mediaImage ->
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            scanner.process(image)
                .addOnSuccessListener { barcodeList ->
                    for (barcode in barcodeList) {
                        val currentTimestamp = System.currentTimeMillis()
                        barcodeList.firstOrNull()?.let {
                            // Report the first barcode at most once per 2 seconds
                            if ((currentTimestamp - lastProcessedTimestamp) > 2000) {
                                // For example, after a report at 10000 ms, a detection at 11500 ms
                                // is skipped (a gap of 1500) and one at 12001 ms is reported.
                                lastProcessedTimestamp = currentTimestamp
                                onQrCodeScanned(it)
                            }
                        }
                    }
                }
                .addOnFailureListener {
                    // Failures are ignored; the frame is released on completion
                }.addOnCompleteListener {
                    // Runs after success or failure, so the frame is released and CameraX can
                    // deliver the next one.
                    imageProxy.close()
                }
        }
    }
}
