// Stand-in for the scanner SDK core: file processors that only the scanner DI graph hands on.
package io.gallero.sdk.persistence.fileio

class FileIOProcessor

class ImageFileIOProcessor
