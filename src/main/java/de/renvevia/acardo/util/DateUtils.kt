/*
 * Supplies a timestamp string, taken from the device clock or, when isDateCorrect is false, from
 * an NTP server. isSystemDateCorrect compares the device's date with the server's date at day
 * precision. Each remote read makes a network request and blocks the calling thread until that
 * request ends.
 */
package de.renvevia.acardo.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.apache.commons.net.ntp.NTPUDPClient

object DateUtils {

    // The check waits this long at most for the time server, as it runs while the app starts.
    private const val NTP_TIMEOUT_MILLIS = 2000

    @JvmStatic
    var isDateCorrect: Boolean = true

    private val remoteDateTimeBackground: String
        get() {
            // Preloaded with the device time in its default zone, which is what the getter returns
            // when the NTP request fails.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            var stringDate = dateFormat.format(Date())

            val threadRemoteTime = Thread {
                val timeClient = NTPUDPClient()
                timeClient.setDefaultTimeout(NTP_TIMEOUT_MILLIS)
                try {
                    // The renvevia.ntpHost system property overrides the default host.
                    val inetAddress = InetAddress.getByName(System.getProperty("renvevia.ntpHost", "pool.ntp.org"))
                    val timeInfo = timeClient.getTime(inetAddress)
                    val returnTime = timeInfo.message.transmitTimeStamp.time //server time
                    // Only the server time is formatted in UTC; the preloaded string keeps the
                    // device zone.
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    stringDate = dateFormat.format(Date(returnTime))
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                } finally {
                    timeClient.close()
                }

            }
            threadRemoteTime.start()
            // join blocks the caller until the thread ends, and it also makes the thread's write
            // to stringDate visible here.
            threadRemoteTime.join()

            return stringDate
        }

    private val remoteDate: String
        get() = remoteDateTimeBackground

    @JvmStatic
    fun isSystemDateCorrect(): Boolean {

        val today = Date()
        val formatter = SimpleDateFormat("yyyy-MM-dd")

        val strToday = formatter.format(today)
        // Formatting and then parsing with the day pattern drops the time of day, so only calendar
        // dates are compared.
        val dateNow = formatter.parse(strToday)
        // parse reads only the leading yyyy-MM-dd of the remote yyyy-MM-ddTHH:mm:ss string and
        // ignores the rest.
        val dateRemote: Date? = formatter.parse(remoteDate)
        // A null parse counts as correct; any difference in the day returns false.
        return dateRemote == null || dateRemote.compareTo(dateNow) == 0
    }

    val dateTime: String
        get() {
            // This path formats the current device time in UTC with no network call, while the
            // else path blocks on NTP.
            if(isDateCorrect) {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                return dateFormat.format(Date())
            } else {
                return remoteDate
            }

        }
}
