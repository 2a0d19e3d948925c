/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package de.elvivio.core.updater;

import androidx.core.content.FileProvider;

public class ApkInstallerFileProvider extends FileProvider {
}
