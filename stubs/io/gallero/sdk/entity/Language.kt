// Stand-in for the scanner SDK core: OCR languages, named by their Tesseract tags.
package io.gallero.sdk.entity

enum class Language(val tessTag: String) {
    ENG("eng"), DEU("deu"), FRA("fra"), ITA("ita"), SPA("spa");

    companion object {
        @JvmStatic
        fun languageByTessTag(tag: String): Language? = values().firstOrNull { it.tessTag == tag }
    }
}
