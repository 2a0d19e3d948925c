package de.elvivio.app

/**
 * See [FragmentArgument].
 */
@Deprecated(message = "Deprecated because FragmentArgument now also supports optionals.", replaceWith = ReplaceWith(expression = "FragmentArgument"))
class OptionalFragmentArgument : FragmentArgument()
