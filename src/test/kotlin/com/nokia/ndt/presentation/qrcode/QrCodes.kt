package com.nokia.ndt.presentation.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.melvaro.security.aes.EncrypterDecrypter
import java.io.File
import org.json.JSONObject

/**
 * Enrolment QR codes as a server makes them, with the placeholder JWT secret and encryption that
 * the app's code holds (they stay as written): the local broker, issued at [timestamp].
 */
object QrCodes {
    fun token(timestamp: Long): String {
        val tokenId = "token-1"
        val json = JSONObject().put("username", "device").put("password", "secret")
            .put("serverUrl", "tcp://127.0.0.1:1883").put("timestamp", timestamp).put("campusId", "campus")
            .put("sliceId", "slice").put("networkType", "5G").put("label", "phone two")
        return JWT.create().withHeader(mapOf("token_id" to tokenId))
            .withClaim("payload", EncrypterDecrypter().encrypt256(json.toString(), tokenId))
            .sign(Algorithm.HMAC256("YOUR_JWT_SECRET_KEY"))
    }

    /** Writes [text] as a QR code PNG to [image], the file the camera stand-in shows. */
    fun showToCamera(text: String, image: File) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        for (x in 0 until 400) for (y in 0 until 400) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        image.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
