// Stand-in for the scanner SDK core: which card numbers the health insurance card scanner accepts.
package io.gallero.hicscanner

import java.io.Serializable

enum class HealthInsuranceCardValidationType : Serializable { NONE, GERMANY, ALL }
