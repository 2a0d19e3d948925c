// Stand-in for the scanner SDK core: ID card and passport storages that only the scanner DI graph hands on.
package io.gallero.sdk.persistance

class IdCardFileStorage

class NfcPassportFileStorage
