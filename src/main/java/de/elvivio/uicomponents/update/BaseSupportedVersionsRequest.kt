package de.elvivio.uicomponents.update

import android.content.Context
import android.util.Log

import de.elvivio.app.BaseApplicationInfo
import de.elvivio.core.updater.Version
import de.elvivio.core.updater.VersionNameValidator
import de.elvivio.http.APIResultHandler
import de.elvivio.http.HttpClient
import de.elvivio.http.HttpRequest
import de.elvivio.http.HttpResult
import de.elvivio.http.JsonAPIResponseHandler

open class BaseSupportedVersionsRequest<T : Version>(private val resultClass: Class<Array<T>>) : SupportedVersionsRequest<T> {

    /**
     * Requests the supported versions from [url] and parses the response into [resultClass] with the
     * [JsonAPIResponseHandler].
     */
    override fun requestSupportedVersions(
        context: Context,
        url: String,
        applicationInfo: BaseApplicationInfo,
        callback: SupportedVersionsRequest.SupportedVersionsCallback<T>
    ) {
        HttpClient(context).asyncGet(createHttpRequest(url), JsonAPIResponseHandler(null, resultClass, APIResultHandler<Array<T>> { statusCode, supportedVersions, exception ->
            if (HttpResult.isStatusOK(statusCode) && supportedVersions != null && exception == null) {
                processResult(supportedVersions, applicationInfo, callback)
            } else {
                Log.e(javaClass.name, "Supported Versions Result | StatusCode: $statusCode url: $url", exception)
                callback.onResult(false, false, null)
            }
        }))
    }

    /**
     * Creates the [HttpRequest] with [url].
     */
    protected open fun createHttpRequest(url: String): HttpRequest {
        return HttpRequest(url)
    }

    protected open fun processResult(supportedVersions: Array<T>, applicationInfo: BaseApplicationInfo, callback: SupportedVersionsRequest.SupportedVersionsCallback<T>) {
        // The current version is forced to update unless it is listed and supports the OS
        var isForceUpdate = true
        var showUpdateInfo = false
        for (version in supportedVersions) {
            if (isSameVersion(version, applicationInfo) && isOsSupported(version, applicationInfo)) {
                isForceUpdate = false
                showUpdateInfo = version.showUpdateInfo
                break
            }
        }

        callback.onResult(isForceUpdate, showUpdateInfo, if (isForceUpdate || showUpdateInfo) getLatestVersion(supportedVersions, applicationInfo) else null)
    }

    protected open fun isSameVersion(version: T, applicationInfo: BaseApplicationInfo): Boolean {
        return version.versionName == applicationInfo.getVersionName()
    }

    /**
     * Checks whether the OS of the device is supported by [version]. An empty list of supported OS versions or a
     * list containing the device's SDK int supports it. An entry "<" also supports SDK ints lower than the lowest
     * listed value, an entry ">" SDK ints greater than the highest listed value.
     */
    protected open fun isOsSupported(version: T, applicationInfo: BaseApplicationInfo): Boolean {
        val supportedOsVersions = version.supportedOsVersions
        if (supportedOsVersions.isEmpty() || supportedOsVersions.contains(applicationInfo.getAndroidSDKInt().toString())) {
            return true
        }

        val supportsLower = supportedOsVersions.contains("<")
        val supportsGreater = supportedOsVersions.contains(">")

        var maxOs = Integer.MIN_VALUE
        var minOs = Integer.MAX_VALUE
        for (osVersion in supportedOsVersions) {
            try {
                val actualOsVersion = Integer.parseInt(osVersion)
                if (actualOsVersion < minOs) {
                    minOs = actualOsVersion
                }
                if (actualOsVersion > maxOs) {
                    maxOs = actualOsVersion
                }
            } catch (exception: NumberFormatException) {
                //Ignore special cases
            }

        }

        // Support lower and higher than the explicitly given values
        return supportsLower && applicationInfo.getAndroidSDKInt() < minOs || supportsGreater && applicationInfo.getAndroidSDKInt() > maxOs
    }

    protected open fun getLatestVersion(supportedVersions: Array<T>, applicationInfo: BaseApplicationInfo): T? {
        if (supportedVersions.isEmpty()) {
            return null
        }
        var latestVersion: T? = null
        for (version in supportedVersions) {
            if (!isOsSupported(version, applicationInfo)) {
                continue
            } else if (latestVersion == null) {
                latestVersion = version
                continue
            }

            val comparisonResult = VersionNameValidator.compareVersions(version.versionName, latestVersion.versionName)

            if (comparisonResult != null && comparisonResult > 0) {
                latestVersion = version
            }
        }

        val comparisonResult = VersionNameValidator.compareVersions(applicationInfo.getVersionName(), latestVersion?.versionName)
        return if (comparisonResult != null && comparisonResult >= 0) null else latestVersion
    }


}
