package de.elvivio.core.updater

import com.google.gson.annotations.SerializedName

import de.elvivio.model.Defaulter

/**
 * Adds the apk location, which update passes to createIntent, and the feature list.
 */
open class ExternalVersion : Version() {

    /**
     * The link (url) to download the apk
     */
    @SerializedName("download_url")
    var downloadUrl: String = ""
        get() = Defaulter.get(field)

    /**
     * The list of features the update contains
     */
    @SerializedName("features")
    var features: Array<String> = emptyArray()
        get() = Defaulter.get(field, arrayOf())
}
