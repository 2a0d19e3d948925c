// Stand-in for the scanner SDK core: the health insurance card scanner, only handed on by the scanner DI graph.
package io.gallero.sdk.hicscanner

class HealthInsuranceCardScanner
