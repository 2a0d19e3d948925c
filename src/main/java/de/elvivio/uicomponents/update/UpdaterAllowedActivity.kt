/*
 * Marker interface with no members; ForceUpdateActivity implements it.
 */
package de.elvivio.uicomponents.update

interface UpdaterAllowedActivity
