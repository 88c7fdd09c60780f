/*
 * Runs a background thread that takes server replies about one trip, queued through add, and turns
 * each into stored trip data, configuration flags, a notification with sound, and an in-app
 * broadcast. Producers call add while run waits on the same monitor. run handles every queued
 * message, then waits again until add or stopme notifies it. For a reply with Status OK and an
 * EstadoViaje, a changed state (or any "M") updates the "estadoV" setting and the history row
 * loaded by idViaje, and position fields update that row's vehicle location. Every message that
 * parses is rebroadcast together with the trip id.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.utiles.Sonido;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Procesa los mensajes de consulta del viaje llegados desde el servidor.
 * 
 */
public class ProcessMessages extends Thread {
	/**
	 * Taken from the bottom, so when several messages are queued the oldest is processed first.
	 */
	private Stack<String> messages;
	/**
	 * Used for the configuration, notifications, sound and the broadcast.
	 */
	private final Context context;
	/**
	 * Player used by startNotification for the sound of every notification.
	 */
	private Sonido rsonido= new Sonido();
	private Sonido sonido= new Sonido();	
	/**
	 * Id passed with every trip notification raised by startNotification.
	 */
	public static final int	 NOTIFICATIONID		= 2322258;
	
	/**
	 * Trip whose history row is loaded for each OK reply and whose id goes into every broadcast;
	 * stays 0 until setIdViaje is called.
	 */
	private long idViaje;			// id del viaje consultado
	public static final int TiempoEsperaViaje = 1000 * 30; // 30 segundos
	/**
	 * Static, so it is shared by every instance; each incoming EstadoViaje is compared with it to
	 * detect a change, starting from "P".
	 */
	public static String estadoViaje = "P"; // ultimo estado de viaje recibido
	private long fechaUltimoViaje	= 0;
	private Configuracion conf;
	
	private boolean running		= true;
	/**
	 * Static text of the last notification shown; a new notification is raised only when its text
	 * differs from this.
	 */
	public static String contentTextAnterior="";
	private String contentTitle="";
	private String contentText="";	
	/**
	 * Counts RED replies; reset by any OK reply that carries a trip state, and after each error
	 * notification.
	 */
	private int erroresServidor	= 0;	//cantidad de errores (para informarlos).
	
	public ProcessMessages(final Context contexto) {
		context = contexto;
		messages = new Stack<String>();
		conf= new Configuracion(context);
	}

	/**
	 * Queues a message and wakes run; because run holds this monitor while it processes, callers
	 * block until run reaches wait.
	 */
	public synchronized void add(String mensaje) {
		messages.add(mensaje);
		notify();
	}

	public void setIdViaje(long idViaje) {
		this.idViaje = idViaje;
	}
	
	/**
	 * Writes the static state, so change detection in every instance sees it.
	 */
	public void setEstadoViaje(String estado) {
		estadoViaje = estado;
	}

	/**
	 * Clears running and wakes the thread; the loop ends the next time it tests running, after the
	 * current message, even if messages are still queued.
	 */
	public synchronized void stopme() {
		running= false;
		notify();
	}

	/**
	 * Holds the monitor for the whole loop; wait releases it so add and stopme can enter.
	 */
	@Override
	public synchronized void run() {
		while (running) {
			if (!messages.empty()) {
				String mensaje = messages.remove(0);

				try {
					// Messages of zero or one character are skipped entirely: no parse and no
					// broadcast.
					if (mensaje.length() > 1) {
						JSONObject obj = new JSONObject(mensaje);
						Log.wtf("JSON", mensaje);
						if (obj.getString("Status").equals("OK") && obj.has("EstadoViaje")) {
							DbViajesHistorial dbv = new DbViajesHistorial();
							ViajesHistorial vh = dbv.getViaje(idViaje);
							erroresServidor = 0;
							String estado = obj.getString("EstadoViaje");
							String sonido = "job_done";
							contentTitle = "Mensaje";
					
							//cuando cambia el estado del viaje
							if (!estadoViaje.equals(estado) ||  (estado.equals("M"))) {

								// lee los datos del movil y los guarda
								estadoViaje = estado;
								
								// Both A and M store the vehicle data, so an M reply must also
								// carry NroMovil, NroPatente, ModeloMovil and NombreConductor; a
								// missing key throws JSONException, which skips the notification
								// and the broadcast for that message.
								if (estado.equals("A")  
										|| (estado.equals("M")))
								{				
									if (estado.equals("A")) 
									{
										conf.setInt("estadoV", 1); 
									} else 
									{
										conf.setInt("estadoV", 3);
									}
									String empresa = "";

									String movil = obj.getString("NroMovil");
									contentTitle = "Movil Asignado";
									String patente = obj.getString("NroPatente");
									String modelo = obj.getString("ModeloMovil");
									String conductor = obj.getString("NombreConductor");
									if (obj.has("Empresa")){
										empresa = obj.getString("Empresa");	
									}
									
									if (estado.equals("A")) 
									{
										// Only A gets this text; for M the next state check
										// replaces both title and text.
										contentText = "Nro Movil:" + movil + ", modelo:"+ modelo +", patente:"+ patente +",conductor:"+ conductor;
									}
									vh.setMovil(Integer.parseInt(movil));
									vh.setPatente(patente);
									vh.setModelo(modelo);
									vh.setChofer(conductor);
									vh.setEmpresa(empresa);

									if (estado.equals("A")) 
									{
										vh.setEstado("A");
									} else 
									{
										vh.setEstado("M");
									}
									// "2015-03-01T14:05:00" after replacing T becomes
									// "2015-03-01 14:05:00".
									SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);
									long horaAsignado  = 0;
									try {
										// If parsing fails, horaAsignado stays 0 and is stored as
										// 0.
										horaAsignado = parser.parse(obj.getString("FechaHoraAsignacion").replace('T', ' ')).getTime();
									} catch (ParseException e) {
										Start.log("ProcessMessages.Estado(A).parse",e);
									}
									vh.setHoraAsignado(horaAsignado);
								    dbv.actualizar(vh);
								    
								}
								// Runs after the A/M block, so for M it overrides the title set
								// there and picks a different sound.
								if (estado.equals("M")) {
									conf.setInt("estadoV", 3);
									sonido = "la_cucaracha";
									contentTitle = "Movil en Puerta";
									// This text is fixed, so repeated M replies pass the change
									// check but raise only one notification until a different text
									// has been shown.
									contentText	= "Su móvil está en la puerta";
									vh.setEstado("M");
									vh.setHoraEnPuerta(new Date().getTime());
									dbv.actualizar(vh);
									
								} else if (estado.equals("T") 
										|| (estado.equals("?")))   
								{
									/* "T" y "?" se tratan como viaje terminado */
									conf.setInt("estadoV", 0);
									// "T" and "?" both end the trip: estadoV goes back to 0 and
									// the waiting-animation flag is cleared.
									conf.setBoolean("historico", false);
									Start.animacionesperarTaxi= false;
									vh.setEstado("T");
									dbv.actualizar(vh);
									contentTitle = "Viaje Terminado";
									contentText = "Su viaje ha terminado";

								} else if (estado.equals("C")) 
								{
									// Cancellation resets the same flags but leaves the history
									// row as it was.
									conf.setInt("estadoV", 0);
									conf.setBoolean("historico", false);
									Start.animacionesperarTaxi= false;
									contentTitle="Viaje Cancelado";
									if (obj.has("Texto") && obj.getString("Texto").length() > 0) {
										contentText = obj.getString("Texto");	
									}else 
									{
										contentText = "Viaje cancelado por el operador";	
									}
								}
							} // chequea el cambio de estado
							/* obtiene la ubicacion del movil Lat y lon */
							if (obj.has("LatitudActual") && obj.getString("LatitudActual").length() > 0 && obj.getString("LongitudActual").length() > 0 ) {
								// The position is saved on any OK reply, even with no state
								// change, as long as both strings are non-empty.
								vh.setLatitudMovil(obj.getDouble("LatitudActual"));
								vh.setLongitudMovil(obj.getDouble("LongitudActual"));
								dbv.actualizar(vh);
							}
							/* Muestro la notificacion */
							if ((!contentTitle.equals("") && contentText.length()>0) &&  (!contentText.equals(contentTextAnterior))) {
								 contentTextAnterior =contentText ;
								 startNotification(contentTitle,contentText,NOTIFICATIONID,sonido);	
							}
						}
						else /*Error -> guardo el mensaje */
						{
							// A non-OK reply, or one without EstadoViaje, raises no notification;
							// a Texto only replaces contentText.
							if (obj.has("Texto") && obj.getString("Texto").length() > 0) {
								contentText		= obj.getString("Texto");
							}
							else if (obj.getString("Status").equals("RED")) {
								// Example: RED, RED, RED takes erroresServidor to 3 on the third
								// reply, which resets it to 0 and shows the error notification
								// only when the app is not in the foreground; an OK reply in
								// between restarts the count.
								erroresServidor++;
								if (erroresServidor > 2) {
									erroresServidor = 0;
									if (!Start.isForeground()) {
										new NotificationError(context).showNotification();
									}
								}
							}
						}
						// Sent for every parsed message, OK or not, so screens can read the raw
						// reply and the trip id; setPackage limits delivery to this app.
						Intent intentB = new Intent("ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar");
						intentB.putExtra("ViajeConsultar.Resultado", mensaje);
						intentB.putExtra("ViajeConsultar.IdViaje", idViaje);
						intentB.setPackage(context.getPackageName());
						context.sendBroadcast(intentB);
					}

				} catch (JSONException e) {
					// Malformed JSON is only logged, and the loop moves on to the next message.
					Log.d(this.getClass().getCanonicalName(), "JSONObject", e);
				}
				// Drains the whole queue before waiting again.
				continue; // procesa los mensajes pendientes antes de esperar
			}
			try {
				wait(); // espera a que se encole algo
			} catch (Exception e) {
				// An interrupted wait is logged, and the loop checks running again.
				Start.log("ProcessMessages.run.wait", e);
			}
		}
	}
	/**
	 * Establece los atributos de la notificacion y muestra la notificacion
	 */
	private void startNotification(String contentTitle,String contentText,int id,String sonido){
		// The sonido parameter, not the field, names the sound that rsonido plays after the
		// notification is shown.
		NotificationMessage noti= new NotificationMessage();
		noti.showNotification(context, contentTitle, contentText, id, false);
		rsonido.reproducir(context,sonido);
	}
}
