/*
 * Holds a Manifest and exposes it through a getter.
 */
package lt.zenvenix.stethoscope.dfu.internal.manifest;

import no.nordicsemi.android.dfu.internal.manifest.Manifest;

public class ManifestFile {
	private Manifest manifest;

	public Manifest getManifest() {
		return manifest;
	}
}
