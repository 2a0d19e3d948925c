// Stand-in for the scanner SDK core: the MRZ scanner, only handed on by the scanner DI graph.
package io.gallero.sdk.mrzscanner

class MRZScanner
