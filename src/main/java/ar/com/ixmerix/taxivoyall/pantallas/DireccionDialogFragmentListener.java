/*
 * Callback that receives a DomicilioDetalleFragment through onBotonPedidoClick.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

public interface DireccionDialogFragmentListener {
	void onBotonPedidoClick(DomicilioDetalleFragment dialog);
}
