/*
 * Hosts the journey's fragments, relying entirely on FragmentContainerActivity.
 */
package de.renvevia.acardo.app.selection

import de.elvivio.app.FragmentContainerActivity

public class SelectionJourneyContainerActivity : FragmentContainerActivity()
