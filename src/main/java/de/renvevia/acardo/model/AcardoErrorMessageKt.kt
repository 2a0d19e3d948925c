/*
 * Reads a throwable's message as JSON and returns the message field inside it.
 */
@file:JvmName("AcardoErrorMessageKt")

package de.renvevia.acardo.model

import de.elvivio.json.JsonUtils

val Throwable?.acardoErrorMessage: String?
    get() = JsonUtils.readFromContent(
        this?.message,
        AcardoErrorMessage::class.java
    )?.message
