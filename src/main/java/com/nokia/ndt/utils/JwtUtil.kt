/*
 * Turns a marked-up token string into decrypted user data: marker substrings are stripped, the
 * remaining JWT is verified with HMAC-SHA256, and its "payload" claim is decrypted using the
 * header claim "token_id" as the key.
 */
package com.nokia.ndt.utils

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.melvaro.security.aes.AESCryptionException
import com.melvaro.security.aes.EncrypterDecrypter
import timber.log.Timber

object JwtUtil
{
    private const val JWT_TOKEN_SECRET_KEY = "YOUR_JWT_SECRET_KEY"
    private const val P_TOKEN_KEY = "RgD_H"

    @Throws(AESCryptionException::class)
    fun decodeJwt(token: String): String
    {
        // Stays empty when any step throws, so callers get "" rather than an exception for bad or
        // unverifiable tokens.
        var userData = ""
        try {
            // The token carries filler markers that must be removed before verification
            val colonSplit = token.split(P_TOKEN_KEY)
            // Example: "abRgD_Hcd" splits to ["ab","cd"] and joins to "abcd"; a token without the
            // marker passes through unchanged.
            val reducedToken = colonSplit.joinToString("")

            val jwtToken = JWT.require(Algorithm.HMAC256(JWT_TOKEN_SECRET_KEY))
                .build()
                .verify(reducedToken)
            val tokenId = jwtToken.getHeaderClaim("token_id").asString()
            val payload = jwtToken.getClaim("payload").asString()
            userData = EncrypterDecrypter().decrypt256(payload, tokenId)

        } catch (e: Exception) {
            Timber.d("Error in decoding token: %s", e.message)
        }
        return userData
    }
}
