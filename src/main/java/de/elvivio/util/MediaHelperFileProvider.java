package de.elvivio.util;

import androidx.core.content.FileProvider;

/**
 * Providing module specific {@link FileProvider} with respect for potentially existing
 * manifest components.
 */
public class MediaHelperFileProvider extends FileProvider {
}
