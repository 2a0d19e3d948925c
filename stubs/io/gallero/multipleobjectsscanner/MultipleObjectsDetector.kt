// Stand-in for the scanner SDK core: the multiple objects detector, only handed on by the scanner DI graph.
package io.gallero.multipleobjectsscanner

class MultipleObjectsDetector
