package ar.com.ixmerix.taxivoyall.pantallas;

/**
 * The host activity must implement this, as ViajeGuardadoDialog enforces in onAttach.
 */
public interface ViajeGuardadoDialogListener {
    /**
     * Evento que se dispara cuando se desea ver el mapa
     * @param id Indentificador del viaje que se desea ver
     */
    public void onVerMapaClicked(long id);    
}
