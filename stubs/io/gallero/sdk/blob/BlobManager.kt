// Stand-in for the scanner SDK core: the blob manager, only handed on by the scanner DI graph.
package io.gallero.sdk.blob

class BlobManager
