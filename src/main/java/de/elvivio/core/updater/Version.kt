package de.elvivio.core.updater

import com.google.gson.annotations.SerializedName

import de.elvivio.model.Defaulter

/**
 * Gson fills the fields by their SerializedName keys, and every getter reads through Defaulter.
 * versionName must pass VersionNameValidator, or every comparison with it yields null.
 */
open class Version {

    /**
     * The version of the server reference
     */
    @SerializedName("version_code")
    var versionCode: Int = 0
        get() = Defaulter.get(field)

    /**
     * A human-readable version name
     */
    @SerializedName("version_name")
    var versionName: String = ""
        get() = Defaulter.get(field)

    /**
     * Shall the update-information be shown or not?
     */
    @SerializedName("show_update_info")
    var showUpdateInfo: Boolean = false
        get() = Defaulter.get(field)

    /**
     * OS versions which are supported
     */
    @SerializedName("supported_os_versions")
    var supportedOsVersions: Array<String> = emptyArray()
        get() = Defaulter.get(field, arrayOf())
}
