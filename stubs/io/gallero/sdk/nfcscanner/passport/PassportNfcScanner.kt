// Stand-in for the scanner SDK core: the NFC passport scanner, only handed on by the scanner DI graph.
package io.gallero.sdk.nfcscanner.passport

class PassportNfcScanner
