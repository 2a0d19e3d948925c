// Stand-in for the scanner SDK core: the ID card scanner, only handed on by the scanner DI graph.
package io.gallero.sdk.idcardscanner

class IdCardScanner
