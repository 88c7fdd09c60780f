package ar.com.ixmerix.taxivoyall.pantallas;

/**
 * One-method callback interface; implementers are notified through onAyudaClose.
 */
public interface AyudaListener {
	public void onAyudaClose();
}
