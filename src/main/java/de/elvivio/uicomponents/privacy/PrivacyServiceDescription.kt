/*
 * Pairs a service with the label its switch shows in PrivacyDialog.
 */
package de.elvivio.uicomponents.privacy

class PrivacyServiceDescription(val service: PrivacyService, val displayName: String)
