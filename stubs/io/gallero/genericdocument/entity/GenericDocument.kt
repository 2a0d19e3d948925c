// Stand-in for the scanner SDK core: a recognized document (typed fields, child documents) and the display properties the model gives its types.
package io.gallero.genericdocument.entity

import java.io.Serializable

class DocumentType(val name: String, val normalizedName: String) : Serializable

class FieldType(val name: String, val normalizedName: String) : Serializable

class FieldValue(val text: String, val confidence: Double) : Serializable

class Field(val type: FieldType, val value: FieldValue?) : Serializable

class GenericDocument(val type: DocumentType, val fields: List<Field>, val children: List<GenericDocument>) : Serializable

/** The document types the recognizer can be limited to. */
enum class RootDocumentType : Serializable { DeIdCardFront, DeIdCardBack, DePassport, DeDriverLicenseFront, DeDriverLicenseBack }

class FieldProperties(val defaultDisplayState: DisplayState) : Serializable {
    enum class DisplayState { AlwaysVisible, VisibleIfNotEmpty, Hidden }
}

class DocumentProperties(val defaultDisplayText: String?) : Serializable

object ModelConstants {
    val fieldProps: Map<String, FieldProperties> = listOf("Surname", "GivenNames", "BirthDate", "ExpiryDate", "ID", "Nationality")
        .associate { "DeIdCardFront.$it" to FieldProperties(FieldProperties.DisplayState.AlwaysVisible) } +
        listOf("Address", "IssuingAuthority", "MRZ").associate { "DeIdCardBack.$it" to FieldProperties(FieldProperties.DisplayState.VisibleIfNotEmpty) }
    val docProps: Map<String, DocumentProperties> = mapOf(
        "DeIdCardFront" to DocumentProperties("Personalausweis Vorderseite"),
        "DeIdCardBack" to DocumentProperties("Personalausweis Rückseite"),
        "DePassport" to DocumentProperties("Reisepass")
    )
}
