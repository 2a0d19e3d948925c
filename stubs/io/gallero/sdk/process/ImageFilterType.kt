// Stand-in for the scanner SDK core: image filters for document pages.
package io.gallero.sdk.process

enum class ImageFilterType { NONE }

class ImageProcessor
