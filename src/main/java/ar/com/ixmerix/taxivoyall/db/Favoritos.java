/*
 * Holds one saved address: an id, a fecha, street and number, floor and detail, coordinates,
 * locality, province and country, plus a payment choice. Every accessor stores or returns its
 * field as given, with no checks or conversion.
 */
package ar.com.ixmerix.taxivoyall.db;

/**
 * Direccion guardada en favoritos; ViajesHistorial la extiende con los datos del viaje.
 */
public class Favoritos {
	/**
	 * Zero until setId; nothing in this class assigns it.
	 */
	private int id;
	/**
	 * A plain long; this class fixes no unit for it.
	 */
	private long fecha;
	private String calle;
	private int altura;
	private String piso;
	private String detalle;
	/**
	 * Latitud and longitud default to 0.0, so an unset position reads as the point 0,0.
	 */
	private double latitud;
	private double longitud;
	private String localidad;
	private String provincia;
	private String pais;
	/**
	 * Forma de pago elegida al pedir; no se guarda en la base.
	 */
	private boolean ctaCte;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getFecha() {
		return fecha;
	}
	public void setFecha(long fecha) {
		this.fecha = fecha;
	}
	public String getCalle() {
		return calle;
	}
	public void setCalle(String calle) {
		this.calle = calle;
	}
	public int getAltura() {
		return altura;
	}
	public void setAltura(int altura) {
		this.altura = altura;
	}
	public String getPiso() {
		return piso;
	}
	public void setPiso(String piso) {
		this.piso = piso;
	}
	public String getDetalle() {
		return detalle;
	}
	public void setDetalle(String detalle) {
		this.detalle = detalle;
	}
	public double getLatitud() {
		return latitud;
	}
	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}
	public double getLongitud() {
		return longitud;
	}
	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}
	public String getLocalidad() {
		return localidad;
	}
	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}
	public String getProvincia() {
		return provincia;
	}
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	public String getPais() {
		return pais;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}
	public boolean isCtaCte() {
		return ctaCte;
	}
	public void setCtaCte(boolean ctaCte) {
		this.ctaCte = ctaCte;
	}
}
