/*
 * Receives download progress from Http.downloadString as a percentage.
 */
package ar.com.ixmerix.taxivoyall.utiles;

public interface HttpProgressListener {
	public void updateProgress(int porcentaje);
}
