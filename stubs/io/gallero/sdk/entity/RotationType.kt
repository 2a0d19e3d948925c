// Stand-in for the scanner SDK core: clockwise rotation of a page image in quarter turns.
package io.gallero.sdk.entity

enum class RotationType(val degrees: Int) {
    ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    companion object {
        @JvmStatic
        fun rotateClockwise(rotation: RotationType): RotationType = values()[(rotation.ordinal + 1) % values().size]
    }
}
