/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits, left-padding the zeros that
 * BigInteger drops.
 */
package de.renvevia.acardo.util

import java.math.BigInteger
import java.security.MessageDigest

object SecurityUtils {
    @JvmStatic
    fun getMD5(key: String): String {
        val keyBytes = MessageDigest.getInstance("MD5").digest(key.toByteArray())
        return BigInteger(1, keyBytes).toString(16).padStart(32, '0')
    }
}
