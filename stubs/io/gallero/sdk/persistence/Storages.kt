// Stand-in for the scanner SDK core: storages that only the scanner DI graph hands on.
package io.gallero.sdk.persistence

class PageStorage

class BarcodeFileStorage
