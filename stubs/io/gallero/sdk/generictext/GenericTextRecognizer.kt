// Stand-in for the scanner SDK core: the text recognizer, only handed on by the scanner DI graph.
package io.gallero.sdk.generictext

class GenericTextRecognizer
