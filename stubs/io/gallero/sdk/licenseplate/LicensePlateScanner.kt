// Stand-in for the scanner SDK core: the licence plate scanner, only handed on by the scanner DI graph.
package io.gallero.sdk.licenseplate

class LicensePlateScanner
