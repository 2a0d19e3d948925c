// Stand-in for the scanner SDK core: the generic document recognizer, only handed on by the scanner DI graph.
package io.gallero.sdk.genericdocument

class GenericDocumentRecognizer
