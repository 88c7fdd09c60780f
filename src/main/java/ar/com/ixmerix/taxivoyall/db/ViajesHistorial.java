/*
 * Holds one trip from the history with its plain getters and setters, which DbViajesHistorial uses
 * to map table rows. Setters it calls that are not declared here, such as setCalle and setLatitud,
 * are inherited from Favoritos.
 */
package ar.com.ixmerix.taxivoyall.db;

public class ViajesHistorial extends Favoritos{
	private long idViaje;
	private int movil;
	private String chofer;
	private long horaAsignado;
	private long horaEnPuerta;
	private String patente;
	/**
	 * Held as a long even though the table column is REAL.
	 */
	private long horaTomado;
	private String modelo;
	/**
	 * Neither fechaDiferido nor empresa is written to or read from the history table by
	 * DbViajesHistorial.
	 */
	private String fechaDiferido;
	private String estado;
	/**
	 * Plain booleans here. Only the table stores cancelado and favorito inverted.
	 */
	private boolean cancelado;
	private double latitudMovil;
	private double longitudMovil;
	private boolean favorito;
	/**
	 * Defaults to an empty string, so getEmpresa returns "" rather than null until it is set.
	 */
	private String empresa = "";
	public boolean isCancelado() {
		return cancelado;
	}
	public void setCancelado(boolean cancelado) {
		this.cancelado = cancelado;
	}
	public long getHoraTomado() {
		return horaTomado;
	}
	public void setHoraTomado(long horaTomado) {
		this.horaTomado = horaTomado;
	}
	public long getIdViaje() {
		return idViaje;
	}
	public void setIdViaje(long idViaje) {
		this.idViaje = idViaje;
	}
	public int getMovil() {
		return movil;
	}
	public void setMovil(int movil) {
		this.movil = movil;
	}
	public String getChofer() {
		return chofer;
	}
	public void setChofer(String chofer) {
		this.chofer = chofer;
	}
	public long getHoraAsignado() {
		return horaAsignado;
	}
	public void setHoraAsignado(long horaAsignado) {
		this.horaAsignado = horaAsignado;
	}
	public long getHoraEnPuerta() {
		return horaEnPuerta;
	}
	public void setHoraEnPuerta(long horaEnPuerta) {
		this.horaEnPuerta = horaEnPuerta;
	}
	public String getPatente() {
		return patente;
	}
	public void setPatente(String patente) {
		this.patente = patente;
	}
	public String getModelo() {
		return modelo;
	}
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public String getFechaDiferido() {
		return fechaDiferido;
	}
	public void setFechaDiferido(String fechaDiferido) {
		this.fechaDiferido = fechaDiferido;
	}
	public double getLatitudMovil() {
		return latitudMovil;
	}
	public void setLatitudMovil(double latitudMovil) {
		this.latitudMovil = latitudMovil;
	}
	public double getLongitudMovil() {
		return longitudMovil;
	}
	public void setLongitudMovil(double longitudMovil) {
		this.longitudMovil = longitudMovil;
	}
	public boolean isFavorito() {
		return favorito;
	}
	public void setFavorito(boolean favorito) {
		this.favorito = favorito;
	}
	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}
	public String getEmpresa() {
		return empresa;
	}
}
