package de.elvivio.app

/**
 * See [ActivityExtra].
 */
@Deprecated(message = "Deprecated because ActivityExtra now also supports optionals.", replaceWith = ReplaceWith(expression = "ActivityExtra"))
class OptionalActivityExtra : ActivityExtra()
