package de.elvivio.core.updater

import android.util.Log
import java.math.BigInteger

import kotlin.collections.dropLastWhile

class VersionNameValidator {

    companion object {

        /**
         * Validates if the versionName is of format '[0-9]+(\.[0-9]+)*'.
         * It does not check if the version name is meaningful in any way.
         * It will only return true for well-defined input like e.g. '1.2.3' or '0.2.1', but not '1.2.text' or '1.-2.3'
         *
         * @return true if the version name is well-defined, such that comparing versions is possible, false otherwise
         */
        @JvmStatic
        fun isVersionNameValid(versionName: String?): Boolean {
            // Only dot-separated digit groups pass: no sign, no empty part, no leading or trailing
            // dot. Null fails.
            val valid = versionName != null && versionName!!.matches("""[0-9]+(\.[0-9]+)*""".toRegex())
            if (!valid) {
                // Each invalid name is logged, including every check made by compareVersions.
                Log.e(javaClass.name, "Invalid VersionName: $versionName")
            }
            return valid
        }

        /**
         * Compares two version names.
         *
         * @returns 0 if they are the same, -1 if the first version is lower than the second, 1 if the first version is higher than the second,
         * null if one of them is not valid
         */
        @JvmStatic
        fun compareVersions(firstVersionName: String?, secondVersionName: String?): Int? {
            var result: Int? = null //null if version was not valid

            if (isVersionNameValid(firstVersionName) && isVersionNameValid(secondVersionName)) {
                // Validation ensures every part is a non-empty digit string before parsing.
                val firstVersionParts = firstVersionName!!.split("""\.""".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val secondVersionParts = secondVersionName!!.split("""\.""".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val max = Math.max(firstVersionParts.size, secondVersionParts.size)
                for (i in 0 until max) {
                    // Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers:
                    // "1.10" vs "1.9" gives 10 > 9, so 1.
                    val versionPart1 = if (i < firstVersionParts.size) BigInteger(firstVersionParts[i]) else BigInteger.ZERO //take inferred as 0 if versionName's contain difference number of parts
                    val versionPart2 = if (i < secondVersionParts.size) BigInteger(secondVersionParts[i]) else BigInteger.ZERO
                    if (versionPart1 < versionPart2) {
                        result = -1
                        break
                    } else if (versionPart1 > versionPart2) {
                        result = 1
                        break
                    }
                }
                // No differing part found, so the names are equal.
                result = result ?: 0
            }
            return result
        }
    }
}
