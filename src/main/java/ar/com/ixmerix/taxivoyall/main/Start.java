/*
 * Runs the passenger side of a taxi-request app: it picks the first screen from stored
 * registration data, sends a trip request for the map pin's address, then tracks that trip until
 * it is taken, cancelled or finished. Requests go to started services whose results come back as
 * broadcasts to one receiver, which updates the local trip history, map markers, bottom bar and
 * dialogs. Once a trip id is known, consultarViaje starts and binds the ViajeConsultar polling
 * service, whose results flow through the same receiver. The field idViajeActual is the shared
 * switch: zero means no active trip.
 */
package ar.com.ixmerix.taxivoyall.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.db.Favoritos;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.pantallas.AbstractFragmentActivity;
import ar.com.ixmerix.taxivoyall.pantallas.Ayuda;
import ar.com.ixmerix.taxivoyall.pantallas.AyudaListener;
import ar.com.ixmerix.taxivoyall.pantallas.BarraAbajoBotonesClickListener;
import ar.com.ixmerix.taxivoyall.pantallas.BarraAbajoFragment;
import ar.com.ixmerix.taxivoyall.pantallas.BarraDireccionBotonesClickListener;
import ar.com.ixmerix.taxivoyall.pantallas.BarraDireccionFragment;
import ar.com.ixmerix.taxivoyall.pantallas.BarraViajeBotonesClickListener;
import ar.com.ixmerix.taxivoyall.pantallas.BarraViajeFragment;
import ar.com.ixmerix.taxivoyall.pantallas.DialogFragmentComun;
import ar.com.ixmerix.taxivoyall.pantallas.DialogFragmentTerminar;
import ar.com.ixmerix.taxivoyall.pantallas.DireccionDialogFragmentListener;
import ar.com.ixmerix.taxivoyall.pantallas.DomicilioDetalleFragment;
import ar.com.ixmerix.taxivoyall.pantallas.FavoritoListaListener;
import ar.com.ixmerix.taxivoyall.pantallas.FavoritosLista;
import ar.com.ixmerix.taxivoyall.pantallas.FavoritosVer;
import ar.com.ixmerix.taxivoyall.pantallas.Login;
import ar.com.ixmerix.taxivoyall.pantallas.LoginListener;
import ar.com.ixmerix.taxivoyall.pantallas.MapaFragment;
import ar.com.ixmerix.taxivoyall.pantallas.MapaListener;
import ar.com.ixmerix.taxivoyall.pantallas.MovilEnPuerta;
import ar.com.ixmerix.taxivoyall.pantallas.MovilEnPuertaListener;
import ar.com.ixmerix.taxivoyall.pantallas.NoRegistro;
import ar.com.ixmerix.taxivoyall.pantallas.Registro;
import ar.com.ixmerix.taxivoyall.pantallas.VerificarCodigoListener;
import ar.com.ixmerix.taxivoyall.pantallas.VerificarNumListener;
import ar.com.ixmerix.taxivoyall.pantallas.VerificarNumero;
import ar.com.ixmerix.taxivoyall.pantallas.ViajeGuardadoDialog;
import ar.com.ixmerix.taxivoyall.pantallas.ViajeGuardadoDialogListener;
import ar.com.ixmerix.taxivoyall.pantallas.ViajesHistoricoLista;
import ar.com.ixmerix.taxivoyall.pantallas.ViajesHistoricoListaListener;
import ar.com.ixmerix.taxivoyall.pantallas.ViajesHistoricoVer;
import ar.com.ixmerix.taxivoyall.pantallas.ViajesHistoricoVerListener;
import ar.com.ixmerix.taxivoyall.pantallas.WaitDialogFragment;
import ar.com.ixmerix.taxivoyall.pantallas.YesNoDialogFragment;
import ar.com.ixmerix.taxivoyall.pantallas.YesNoDialogFragmentListener;
import ar.com.ixmerix.taxivoyall.servicios.CtaCteChequear;
import ar.com.ixmerix.taxivoyall.servicios.GpsServicio;
import ar.com.ixmerix.taxivoyall.servicios.GpsServicioListener;
import ar.com.ixmerix.taxivoyall.servicios.MQTTservice;
import ar.com.ixmerix.taxivoyall.servicios.NotificationMessage;
import ar.com.ixmerix.taxivoyall.servicios.ProcessMessages;
import ar.com.ixmerix.taxivoyall.servicios.RunningService;
import ar.com.ixmerix.taxivoyall.servicios.ValidaDireccion;
import ar.com.ixmerix.taxivoyall.servicios.ValidaLogin;
import ar.com.ixmerix.taxivoyall.servicios.ViajeCancelar;
import ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar;
import ar.com.ixmerix.taxivoyall.servicios.ViajeDejarDeSeguir;
import ar.com.ixmerix.taxivoyall.servicios.ViajeEnviar;
import ar.com.ixmerix.taxivoyall.utiles.AuthTokenGuardar;
import ar.com.ixmerix.taxivoyall.utiles.Fecha;
import ar.com.ixmerix.taxivoyall.utiles.Sonido;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single activity implements every listener interface, so child fragments, dialogs and the GPS
 * service all call back here. Most callbacks either swap the fragment in R.id.content_frame (whole
 * screens) or in R.id.barra_abajo (the bottom bar).
 */
public class Start extends AbstractFragmentActivity implements BarraDireccionBotonesClickListener, MapaListener,
		DireccionDialogFragmentListener, BarraViajeBotonesClickListener,
		BarraAbajoBotonesClickListener, ViajeGuardadoDialogListener,
		MovilEnPuertaListener, GpsServicioListener,
		YesNoDialogFragmentListener, ViajesHistoricoListaListener, ViajesHistoricoVerListener, FavoritoListaListener,
		VerificarCodigoListener, LoginListener, AyudaListener, VerificarNumListener {

	/**
	 * Codes passed to onBarraAbajoChanged; DIRECCION and VIAJE are also remembered in ultimaBarra
	 * so onBackClickListener can restore the right bar after the menu bar was shown.
	 */
	public static final int BARRA_ABAJO_DIRECCION = 0;
	public static final int BARRA_ABAJO_MENU = 1;
	public static final int BARRA_ABAJO_VIAJE = 2;
	/**
	 * Intent extra key read in onCreate; a value equal to PANTALLA_REGISTRO opens Registro, and
	 * any other value opens Login.
	 */
	public static final String PANTALLA = "Pantalla";
	public static final int PANTALLA_REGISTRO = 1;
	public static final int PANTALLA_LOGIN = 2;
	public static final String TAG = "Start";
	/**
	 * Chooses where the static log methods write: true prints to the console, false appends to the
	 * log file on external storage.
	 */
	public static boolean isDebuggable = false;
	/**
	 * When true, onResume starts and binds the MQTT push service on every resume; when false,
	 * onStop and onResume stop push while no trip is active.
	 */
	public static boolean ispush = true;
	private static boolean conectado = false;
	/**
	 * Counter raised and lowered by HttpThreadSumar/HttpThreadRestar and compared in
	 * HttpThreadLimite; it is static, so every caller in the process shares it.
	 */
	private static int HttpThreadTotal = 0;
	public static boolean animacionesperarTaxi; 
	public static String Version;
	public static boolean panico=false;
	public static boolean foreground=false; 
	/**
	 * onResume shows pending cargatxt dialogs only when this count is above 1.
	 */
	public static int carga=0;
	public static int viajeCancelado=0;
	/**
	 * Set to 1 when a poll result arrives while the activity is in the background; onResume then
	 * replays the stored trip state through viajebackground().
	 */
	public static int viajebackground=0;
	/**
	 * Selects in cancelarViaje between the normal cancel flow (false) and the stop-following flow
	 * (true).
	 */
	public static boolean siguiendoViaje=false;
	public static boolean enmenu = false; 
	
	private GpsServicio gpsService;
	
    private ViajeConsultar viajeConsultarServicio;
    LinearLayout barraAr;
    ListView lv;
    private PopupWindow taxiPopUp;

	/**
	 * Last street and door number reported by onPositionChanged; onTaxiClickListener prefills the
	 * address form with them.
	 */
	private int altura = 0;
	private String calle = "";
	/**
	 * Zero means no trip in progress; isPedirViaje tests exactly this, and canceloViaje,
	 * onAceptarClick and the E4 cancel reply reset it to 0.
	 */
	private long idViajeActual = 0;
	/**
	 * Last trip-related bar (address or trip) so the menu bar can be replaced by the correct one
	 * on back.
	 */
	private int ultimaBarra = 0;
	/**
	 * Last trip state acted on, used so toasts and the taxi-at-door dialog fire only on a change
	 * of state; "C" marks that a cancellation was already handled.
	 */
	private String estadoAnterior = "";
	/**
	 * Address of the trip being sent; enviarViaje fills these and the ViajeEnviar result reuses
	 * them to build the history row.
	 */
	private String domicilioCalle = "";
	private int domicilioAltura;
	private String domicilioDetalle = "";
	private String domicilioPiso = "";
	private String domicilioFecha = "";
	/**
	 * Defaults used until onPositionChanged overwrites them with the map's reverse-geocoded
	 * values.
	 */
	private String localidad = "Rosario";
	private String pais = "Argentina";
	private String provincia = "Santa Fe";
	/**
	 * Wait dialog shown while a service request runs; the receiver dismisses it when the matching
	 * result arrives.
	 */
	private WaitDialogFragment dialogWaitViaje;
	private boolean isBindConsultarViajes = false;
	private boolean isBindGps = false;
	/**
	 * Accuracy in meters of the last GPS fix, -1 before any fix; onPositionChanged disconnects GPS
	 * once it is above 0 and at most 50.
	 */
	private float precision = -1;
	/**
	 * Caller ids handed to YesNoDialogFragment and dispatched back in onYesButtonClicked; each id
	 * maps to one action.
	 */
	private final int DIALOG_SALIR_APLICACION_ID = 1;
	private final int DIALOG_CANCELAR_VIAJE_ID = 2;
	private final int DIALOG_RESETCONTRA_ID = 3;
	private final int DIALOG_LIMPIARHIST_ID = 4;
	private final int DIALOG_SEGUIR_VIAJE_ID = 5;
	private final int DIALOG_CAMBIAR_CONTRA_ID = 6;
	public static String cargatxt;
	public static long id_viaje_historico;
	private  Sonido reproducirSonido = new Sonido();
	/**
	 * Gate checked in onLocationChange: fixes arriving after desconectarGps are not stored or
	 * forwarded to the map.
	 */
	private boolean gpsConectado =false;
	private ViajeGuardadoDialog dg = null;
	/**
	 * True from onPause until onResume; while set, fragment dialogs are not shown and the two
	 * flags below record what to show after resuming.
	 */
	boolean  mIsStateAlreadySaved = false;
	boolean mPendingShowDialog = false;
	private boolean movilEnPuertaPendienteDialog = false;
    /**
     * Records an operator cancellation that arrived while paused, so onResume shows the message
     * once and clears it.
     */
    private boolean viajeCanceladorOperador = false;
    /**
     * Only the first location fix makes the map send its position; onLocationChange and onDestroy
     * clear it.
     */
    private boolean first = true;
    /**
     * Counts consecutive "RED" poll replies; an "OK" reply resets it to 0.
     */
    private int erroresConexion = 0;
    final int MY_PERMISSIONS_REQUEST_ACCES_FINE_LOCATION = 22;
    Configuracion config = StartApplication.getConfiguracion();
    /**
     * Appended to the external storage directory path to form the append-only log file used by all
     * log methods.
     */
    private static final String archivoLog = "/ar.com.ixmerix.taxivoyall.log";
    /**
     * One receiver registered for several actions; the branch is chosen by which result key the
     * extras carry, tested in order, so a bundle holding several keys is handled only by the first
     * match.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Login revalidation result: the token is saved, and only on success the account check
            // service starts, and only when its URL setting is longer than two characters.
            if (bundle != null && bundle.containsKey("ValidaLogin.Resultado")) {
                String result = bundle.getString("ValidaLogin.Resultado");
                AuthTokenGuardar authToken = new AuthTokenGuardar(result);
                if(!authToken.guardar())
                {
                	showDialog("No se pudo validar la sesión");
                }
                else
                {
                	if (config.getString("CtaCteValidarURL").length() > 2) {
                		Intent ctacteIntent = new Intent(Start.this, CtaCteChequear.class);
                		startService(ctacteIntent);
            		}
                }
                
            } else if (bundle != null && bundle.containsKey("ViajeConsultar.Resultado") && !new DbViajesHistorial().getViaje(bundle.getLong("ViajeConsultar.IdViaje")).isCancelado()) {

                // Reached only when the local history row for this id is not marked cancelled, so
                // poll results arriving after a local cancel are ignored.
                String result = bundle.getString("ViajeConsultar.Resultado");
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean cancelado = false;
                    // A successful poll resets the error counter and refreshes the stored history
                    // row before any UI work, so the UI below always reads the saved state.
                    if (obj != null && obj.getString("Status").equals("OK")) {
                        //cada vez que se ejecuta exitosamente el service ViajeConsultar el contador de errores se resetea
                        erroresConexion = 0;
                    	DbViajesHistorial dbv = new DbViajesHistorial();
                        idViajeActual = bundle.getLong("ViajeConsultar.IdViaje");
                        ViajesHistorial vh = dbv.getViaje(idViajeActual);
                        // Only states A and M carry vehicle data (position, plate, model, driver,
                        // vehicle number); other states keep the stored vehicle fields, but the
                        // state itself is always saved.
                        if (obj.has("EstadoViaje")) {
                            String estado = obj.getString("EstadoViaje");
                            if (!estado.equals("C")) {
                                if (estado.equals("A") || estado.equals("M")) {
                                    vh.setLatitudMovil(obj.getDouble("LatitudActual"));
                                    vh.setLongitudMovil(obj.getDouble("LongitudActual"));
                                    vh.setPatente(obj.getString("NroPatente"));
                                    vh.setModelo(obj.getString("ModeloMovil"));
                                    vh.setChofer(obj.getString("NombreConductor"));
                                    vh.setMovil(obj.getInt("NroMovil"));
                                    vh.setIdViaje(obj.getInt("IdViaje"));
                                }
                            }
                            vh.setEstado(estado);
                            dbv.actualizar(vh);
                        }

                        // State P (still searching) skips all marker and dialog updates; every
                        // other state goes through the map, toast and dialog handling.
                        if (vh.getEstado() != null && !vh.getEstado().equals("P")) {
                            LatLng point = new LatLng(vh.getLatitudMovil(), vh.getLongitudMovil());
                            long distancia = 0;
                            MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
                            // A finished trip (T) does not move the taxi marker; the distance
                            // stays 0 in that case.
                            if (frag != null && !vh.getEstado().equals("T")) {

                                Location taxi = new Location("");
                                taxi.setLatitude(point.latitude);
                                taxi.setLongitude(point.longitude);
                                Location cliente = new Location("");
                                // A stored pickup latitude of exactly 0 is treated as no saved
                                // pickup point, so the map's current pin is used instead.
                                if(vh.getLatitud()==0)
                                {
                                    cliente.setLatitude(frag.getCurrentPosition().latitude);
                                    cliente.setLongitude(frag.getCurrentPosition().longitude);
                                }
                                else
                                {
                                    cliente.setLatitude(vh.getLatitud());
                                    cliente.setLongitude(vh.getLongitud());
                                }
                                // Location.distanceTo returns meters as a float; the cast
                                // truncates it, e.g. 523.7 m becomes 523 in the messages.
                                distancia = (long) (taxi.distanceTo(cliente));
                                // Assigned (A) always redraws the taxi marker and fits the camera;
                                // the block below does the same when the previous state was
                                // at-the-door (M).
                                if (vh.getEstado().equals("A")) {
                                    setTaxiMarker(point, "" + vh.getMovil(), vh.getPatente(), vh.getModelo(), vh.getChofer(),vh.getEmpresa());
                                    frag.animateCameraBounds(point,false);
                                    frag.animateSearchStop();
                                }
                                if (estadoAnterior.equals("M")) {
                                    setTaxiMarker(point, "" + vh.getMovil(), vh.getPatente(), vh.getModelo(), vh.getChofer(),vh.getEmpresa());
                                    frag.animateCameraBounds(point,false);
                                    frag.animateSearchStop();
                                }
                            }
                            // The toast fires only when the state changes into A or I; updating
                            // estadoAnterior here means polls A, A, A produce one toast, not
                            // three.
                            if (!estadoAnterior.equals(vh.getEstado()) && (vh.getEstado().equals("A") || vh.getEstado().equals("I"))) {
                                estadoAnterior = vh.getEstado();
                                Toast.makeText(Start.this, "El Móvil " + vh.getMovil() + " está en camino a " + distancia + " metros", Toast.LENGTH_LONG).show();
                            }
                            // In the foreground the bar text is refreshed and the trip-saved
                            // dialog closed; in the background the flag makes onResume replay this
                            // through viajebackground().
                            if(isForeground())
                            {
                            if (vh.getEstado().equals("A")) {
                                setBarraViajeText("El Móvil " + vh.getMovil() + " está en camino a " + distancia + " metros", null);
                            }
                            	if (dg!= null) {
                            		dg.dismiss(); 
                            	}
                            } else {
                            	viajebackground = 1;
                            }

                            // Taxi at the door is shown once per transition into M; if the
                            // activity is paused, movilEnPuerta defers and this flag asks onResume
                            // to show it.
                            if (vh.getEstado().equals("M")) {
                                if (!estadoAnterior.equals(vh.getEstado())) {
                                    estadoAnterior = vh.getEstado();
                                    movilEnPuerta();
                                    if (mIsStateAlreadySaved) {
                                        movilEnPuertaPendienteDialog = true;
                                    }
                                }
                            } else if (vh.getEstado().equals("C")) {
                                // Operator cancellation: the message is shown or deferred by
                                // canceladoNoti, the map is cleared, and a paused activity gets a
                                // flag so onResume repeats the message.
                                canceladoNoti();
                                if (frag != null) {
                                    frag.limpiar();
                                    frag.animateCameraBounds(point,true);
                                }
                                if (mIsStateAlreadySaved) {
                                    viajeCanceladorOperador = true; 
                                }
                            } else if (vh.getEstado().equals("T") || vh.getEstado().equals("?")) {
                                // Finished (T) or unknown (?) adds the finish dialog with
                                // commitAllowingStateLoss, so it is added even after the activity
                                // state has been saved.
                                DialogFragmentTerminar dialogFrag = new DialogFragmentTerminar();
                                Bundle bundle2 = new Bundle();
                                dialogFrag.setArguments(bundle2);
                                getSupportFragmentManager().beginTransaction().add(dialogFrag, "DialogFragmentTerminar").commitAllowingStateLoss();
                            }
                        }
                        // The cancelled flag is acted on after the vehicle list below, through
                        // cancelarViaje.
                        if (vh.getEstado() != null && vh.getEstado().equals("C")) {
                            cancelado = true;
                        }
                        String contentText = "";
                        if (obj.has("Texto") && obj.getString("Texto").length() > 0) {
                            contentText = obj.getString("Texto");
                        }

                        // Server text is toasted only in the foreground and only when it differs
                        // from the last toasted text, which is kept in a static field on
                        // ViajeConsultar so repeats across polls are suppressed.
                        if (contentText.length() > 0 && !contentText.equals(ViajeConsultar.contentTextAnterior) && isForeground()) {
                            ViajeConsultar.contentTextAnterior = contentText;
                            Toast.makeText(Start.this, obj.getString("Texto"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // "RED" replies are counted: the third in a row shows the connection error
                        // and restarts the count, e.g. RED, RED, RED gives one error dialog. Any
                        // other non-OK status shows the status and ends the trip.
                        if(obj.getString("Status").equals("RED")) {
                            erroresConexion ++;
                            if(erroresConexion > 2) {
                                erroresConexion = 0;
                                errorDeConexion();  
                            }
                        }else {
                        showDialog("Ocurrió un error:"+obj.getString("Status"));
                        cancelado = true;
                        }
                    }
                    // A "Moviles" array redraws the map with one marker per vehicle and centres on
                    // all of them; a vehicle with no readable "Empresa" field is drawn with an
                    // empty company.
                    if(obj.has("Moviles")){
                    	ArrayList<LatLng> points = new ArrayList<LatLng>();
                    	MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
                        JSONArray getArray = obj.getJSONArray("Moviles");
                        if (frag != null) {
                            frag.limpiar();

                            for (int i = 0; i < getArray.length(); i++)
                            {
                                JSONObject movilJson = getArray.optJSONObject(i);
                                double latitud = movilJson.getDouble("LatitudActual");
                                double longitud = movilJson.getDouble("LongitudActual");
                                int NroMovil = movilJson.getInt("NroMovil");
                                LatLng point = new LatLng(latitud, longitud);
                                points.add(point);
                                try{
                                    String empresa = movilJson.getString("Empresa");
                                    setMultipleTaxiMarkers(point, "" + NroMovil, "", "", "",empresa);
                                }catch (Exception e){
                                    setMultipleTaxiMarkers(point, "" + NroMovil, "", "", "","");
                                }
                            }
                            // centrarMultiplePoints receives every point collected in the loop;
                            // with an empty array it gets an empty list after the map is cleared.
                            frag.centrarMultiplePoints(points);
                        }
                    }
                    // Runs once per cancellation because estadoAnterior becomes "C"; cancelarViaje
                    // with true does the local cleanup directly when not following, or asks about
                    // stopping following otherwise.
                    if (cancelado && !estadoAnterior.equals("C")) {
                        estadoAnterior = "C";
                        if (obj.has("Texto") && obj.getString("Texto").length() > 0) {
                            showDialog(obj.getString("Texto"));
                        }
                        long idViaje = bundle.getLong("ViajeConsultar.IdViaje");
                        cancelarViaje(idViaje, true);
                    }
                } catch (JSONException e) {
                    log(TAG,e);
                }
            } else if (bundle != null && bundle.containsKey("ValidaDireccion.Resultado")) {
                // Address validation result: the wait dialog is closed first, then a geocoded
                // address is turned into a trip request.
                String resultado = bundle.getString("ValidaDireccion.Resultado");
                if (dialogWaitViaje != null && isForeground()) {
                	dialogWaitViaje.dismiss();
                }
                try {
                    // Replies of two characters or fewer are treated as a failed call rather than
                    // parsed as JSON.
                    if (resultado.length() > 2) {
                        JSONObject obj = new JSONObject(resultado);

                        if (obj.getString("Status").equals("RED")) {
                            errorDeConexion();
                        }
                        else if (obj.getString("Latitud").equals("0") || obj.getString("Longitud").equals("0")) {
                            // A latitude or longitude of "0" means the server could not place the
                            // address.
                            if (isForeground()) {
                                showDialog("No pudimos validar la Dirección, intente nuevamente");
                            }
                        } else {
                            // The server's point moves the map pin, and the trip is then built
                            // from the pin's position as read back from the map, plus the stored
                            // door number, detail and floor and the street name the server
                            // returned.
                            LatLng point = new LatLng(Double.parseDouble(obj.getString("Latitud")), Double.parseDouble(obj.getString("Longitud")));
                            MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
                            double latitud = 0;
                            double longitud = 0;
                            if (frag != null) {
                                frag.setCurrentPositionMarker(point);
                                latitud = frag.getCurrentPosition().latitude;
                                longitud = frag.getCurrentPosition().longitude;
                            }
                            domicilioCalle = obj.getString("NombreCalle");
                            ViajesHistorial vh = new ViajesHistorial();
                            vh.setAltura(domicilioAltura);
                            vh.setCalle(domicilioCalle);
                            vh.setDetalle(domicilioDetalle);
                            vh.setLatitud(latitud);
                            vh.setLongitud(longitud);
                            vh.setLocalidad(localidad);
                            vh.setPais(pais);
                            vh.setProvincia(provincia);
                            vh.setPiso(domicilioPiso);
                            enviarViaje(vh);
                        }
                    } else {
                        if (isForeground()) {
                            showDialog("Ocurrió un error validando la dirección, intente nuevamente");
                        }
                    }
                } catch (Exception e) {
                    log("Start.onReceive.ValidaDireccion", e);
                }
            }else if(bundle != null && bundle.containsKey("ViajeEnviarResultado")){
            	// Trip-send result: on OK the trip id becomes the active trip, polling starts, and
            	// a history row is written before the confirmation dialog.
            	String resultado = bundle.getString("ViajeEnviarResultado");
            	if (dialogWaitViaje != null && isForeground()) {
                	dialogWaitViaje.dismiss();
                }
            	try {
            		if (resultado.length() > 2) {
                        JSONObject obj = new JSONObject(resultado);
                        if (obj.getString("Status").equals("OK")) {
                        	   String mensaje;
                               String mensajeBarra;
                               String estado = "P";
                               // A vehicle number that is present, non-empty and not the text
                               // "null" means a cab was assigned at once (state A); otherwise the
                               // trip starts as P and the search animation runs.
                               if (obj.has("NroMovil") && obj.getString("NroMovil")!=null && (obj.getString("NroMovil")==null||(!obj.getString("NroMovil").equals("")&&!obj.getString("NroMovil").equalsIgnoreCase("null")))) {
                                   estado = "A";
                                   mensaje = "El Móvil " + obj.getString("NroMovil") + " está en camino";
                                   mensajeBarra = "El Móvil " + obj.getString("NroMovil") + " está en camino";
                               } else {
                                   mensaje = "Viaje guardado con éxito, buscando el móvil más cercano";
                                   mensajeBarra = "Buscando el móvil más cercano";
                               }
                               // Setting idViajeActual makes isPedirViaje false, which blocks
                               // further requests until the trip is cleared; consultarViaje then
                               // starts polling this id.
                               long idViaje = obj.getLong("IdViaje");
                               idViajeActual = idViaje;
                               if ("".length() > 0) {
                                   runPush();
                               }
                               consultarViaje(idViaje);
                               double latitud = 0;
                               double longitud = 0;
                               MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
                               if (frag != null) {
                                   latitud = frag.getCurrentPosition().latitude;
                                   longitud = frag.getCurrentPosition().longitude;
                                   if (estado.equals("P")) {
                                       frag.animateSearch(new LatLng(latitud, longitud));
                                   }
                               }
                               ViajesHistorial vh = new ViajesHistorial();
                               DbViajesHistorial dbh = new DbViajesHistorial();
                               vh.setAltura(domicilioAltura);
                               vh.setCalle(domicilioCalle);
                               vh.setChofer("");
                               vh.setDetalle(domicilioDetalle);
                               vh.setFecha(new Date().getTime());
                               vh.setPiso(domicilioPiso);
                               vh.setLocalidad(localidad);
                               vh.setProvincia(provincia);
                               vh.setPais(pais);
                               vh.setIdViaje(idViaje);
                               // When the "historico" setting is on, the saved pickup point comes
                               // from historicoLatitud/historicoLongitud instead of the map pin.
                               if(config.getBoolean("historico")==true) {
                                   vh.setLatitud(config.getDouble("historicoLatitud"));
                                   vh.setLongitud(config.getDouble("historicoLongitud"));
                               }
                               else {
                                   vh.setLatitud(latitud);
                                   vh.setLongitud(longitud);
                               }
                               vh.setEstado(estado);
                               // The row is stored before the address bar is cleared with empty
                               // values, so the saved address keeps the fields captured by
                               // enviarViaje.
                               guardarViaje(vh);
                               onPositionChanged("", 0, "", "", "");
                               // The confirmation dialog is kept in dg so later poll results can
                               // dismiss it; it is only created in the foreground.
                               if (isForeground()) {
                                   dg = new ViajeGuardadoDialog();
                                   Bundle bund = new Bundle();
                                   bund.putString("ViajeGuardadoDialogMensaje", mensaje);
                                   bund.putLong("ViajeGuardadoDialogIdViaje", idViaje);
                                   dg.setArguments(bund);
                                   dg.show(getSupportFragmentManager(), "DialogViajeGuardado"); 
                               }
                               // Switches the bottom bar to trip mode showing the status line and
                               // the street with door number, e.g. "Córdoba 1234".
                               setBarraViajeText(mensajeBarra, domicilioCalle + " " + domicilioAltura);

                        }else {
                            showDialog("Ocurrió un error, intente nuevamente");
                        }
                    }else {
                        showDialog("Problemas de conexión, intente nuevamente");
                    }
				} catch (JSONException e) {
					  log("Start.ViajeEnviar", e);
				}
            	
            }else if(bundle != null && bundle.containsKey("ViajeCancelarResultado")){
            	// Cancel result: "OK" runs the local cleanup for the active trip; "E4" means the
            	// server has no such trip, so the UI and active trip are reset as well.
            	String resultado = bundle.getString("ViajeCancelarResultado");
            	 try {
            		 JSONObject obj = new JSONObject(resultado);
                     boolean cancelado = false;
                     if (obj.getString("Status").equals("OK"))
                     {
                    	 canceloViaje(idViajeActual);
                         cancelado = true;
                     }
                     if (dialogWaitViaje != null) {
                         dialogWaitViaje.dismiss();
                     }
                     if (cancelado) {
                         ponerBarraDireccion(null);
                         Toast.makeText(Start.this, "Viaje Cancelado",
                                 Toast.LENGTH_SHORT).show();
                     }
                     if (obj.getString("Status").equals("E4")) {
                         MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
                         showDialog("Viaje Inexistente");
                         ponerBarraDireccion(null);
                         // Reconnects GPS and re-centres the map on the last stored position so
                         // the user can start a new request.
                         volvertome();
                         if (dialogWaitViaje != null) {
                             dialogWaitViaje.dismiss();
                         }
                         notificacionesCancelar();
                         if (frag != null) {
                             frag.setViaje(false);
                             frag.setTaxiMarker(null, "", "", "", "","");
                             onBarraAbajoChanged(BARRA_ABAJO_DIRECCION);
                             idViajeActual = 0;
                         }
                     }
				} catch (Exception e) {
					log("Start.cancelarViaje", e);
					showDialog("Error inesperado, intente nuevamente");
				}
            	}else if(bundle != null && bundle.containsKey("DejarDeSeguirViajeResultado")){
            		// Stop-following result: on "OK" the message is requested and the process is
            		// then ended with System.exit(0).
            		String resultado = bundle.getString("DejarDeSeguirViajeResultado");
               	 try {
               		 JSONObject obj = new JSONObject(resultado);
               		if(obj.get("Status").equals("OK")){
               			showDialog("Gracias por Usar MobiTaxi");
               			System.exit(0);
               		}
   				} catch (Exception e) {
   					log("Start.DejarDeSeguirViaje", e);
   					showDialog("Error inesperado, intente nuevamente");
   				}
            	}
            }
    };
    MQTTservice.MQTTBinder pushBinder;
    /**
     * Handles local "MOVITEST" broadcasts; the "message" extra picks a sound, and "diversion" also
     * vibrates for 200 ms.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message.equals("hola")) {
                reproducirSonido.reproducir(Start.this, "job_done_corto");
                Toast.makeText(Start.this, "MoviTest: Hola Mundo", Toast.LENGTH_LONG).show();
            }
            if (message.equals("diversion")) {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
                Random r = new Random();
                // nextInt(3) returns 0 to 2, so adding 1 gives 1 to 3, one value for each of the
                // three sounds.
                int randomNum = r.nextInt(3) + 1;
                if (randomNum == 1) {
                    reproducirSonido.reproducir(Start.this, "arranque");
                } else if (randomNum == 2) {
                    reproducirSonido.reproducir(Start.this, "bocina");
                } else if (randomNum == 3) {
                    reproducirSonido.reproducir(Start.this, "xylophone");
                }
            }
            if (message.equals("ultradiversion")) {
                reproducirSonido.reproducir(Start.this, "la_cucaracha");
            }
        }
    };
    /**
     * Clears the map and wait dialog and removes the notification before ending the process with
     * System.exit(0).
     */
    public void terminarViaje() {
    	MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
        if (frag != null) {
        	frag.limpiar();
        }
        if (dialogWaitViaje != null) {
            dialogWaitViaje.dismiss();
        }
        notificacionesCancelar();
        System.exit(0);
    }
    /**
     * Messages are dropped, not queued, while the state is saved or the activity is in the
     * background; cargatxt is cleared on every shown message.
     */
    @Override
    public void showDialog(String text) {
        if (!mIsStateAlreadySaved && isForeground()) {
            cargatxt="";
            super.showDialog(text);
       }
    }
    /**
     * Once the window is attached, checkearViaje restores any unfinished trip from the local
     * history.
     */
    @Override
	public void onAttachedToWindow()
    {
    	checkearViaje();
	}
    /**
     * Shows the connection error and plays the "job_done" sound; the receiver calls it for "RED"
     * replies.
     */
    private void errorDeConexion()
    {
    	showDialog("Error en la conexión, reintentando...");
    	reproducirSonido.reproducir(this, "job_done");
    }

    @Override
    public void onSupportActionModeStarted(@NonNull ActionMode mode) {
        super.onSupportActionModeStarted(mode);
    }

	/**
	 * One unregisterReceiver call removes every filter registered for receiver, including the ones
	 * added later by enviarViaje, validarCalle and the cancel flows.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		first = false;
		unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		stopPush();
	}

	/**
	 * Starts the MQTT service only if RunningService reports it is not already running, then binds
	 * when there is no live binder; connectionPush hands it the active trip id once bound.
	 */
	private void runPush() {
			// Uso el administrador de actividades.
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			// Comprobamos el nombre del servicio.
			if (!RunningService.isServiceRunning(manager,
					MQTTservice.class.getCanonicalName())) {
				Intent pushConstructor = new Intent(this, MQTTservice.class);
				pushConstructor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(pushConstructor);
			}
			if (pushBinder == null || pushBinder.isBinderAlive() == false) {
				Intent pushConstructor = new Intent(this, MQTTservice.class);
				bindService(pushConstructor, connectionPush,
						Context.BIND_AUTO_CREATE);

			}
	}

	/**
	 * Unbinds before telling the binder to stop, then drops the binder so the next runPush
	 * rebinds.
	 */
	private void stopPush() {
		if (pushBinder != null && pushBinder.isBinderAlive() == true) {
			unbindService(connectionPush);
			pushBinder.stopPush();
			pushBinder = null;
		}

	}

	/**
	 * Returning true allows the panel menu for every feature id.
	 */
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return true;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must be called before setContentView, hence its place before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// API 10 and lower gets the custom title bar; newer versions wire the back and logo
		// buttons instead.
		if(Build.VERSION.SDK_INT <= 10){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_custom);
			barraAr= (LinearLayout) findViewById(R.id.barra_arriba);

		}

		// Tables must exist before any DbViajesHistorial access, including checkearViaje run when
		// the window attaches.
		crearTablas();
        Configuracion conf  = StartApplication.getConfiguracion();
        String imei = conf.getString("IMEI");
        // With no stored id a random UUID is saved under "IMEI"; failures are only logged, so
        // startup continues.
        if(TextUtils.isEmpty(imei)){
        	try {
				setImei();
			} catch (Exception e) {
				Log.d(getClass().getCanonicalName(),"setImei",e);
			}	
        }
        if(Build.VERSION.SDK_INT > 10){

		ImageButton btnVolver = (ImageButton) findViewById(R.id.barraArribaVolver);
		btnVolver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				cerrarAplicacion();
			}
		});


        // The logo toggles the GPS binding: bound disconnects, unbound connects.
        ImageButton btnLogo = (ImageButton) findViewById(R.id.logoImage);
        btnLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                if (isBindGps)
                    desconectarGps();
                else
                    conectarGps();

            }
        });
        }
        Bundle extra = this.getIntent().getExtras();
		// When "BorrarTablas" is set, tables are reset and recreated, then the flag is cleared so
		// this runs on one start only.
		boolean borrar = conf.getBoolean("BorrarTablas");
		
		if (borrar) {
			borrarTablas();
			crearTablas();
			conf.setBoolean("BorrarTablas", false);
		}
		
		// A PANTALLA extra puts Registro or Login on the back stack in the content area.
		if (extra != null && extra.containsKey(PANTALLA)) {
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment fragment;
			String tag;
			int pantalla = extra.getInt(PANTALLA);
			
			if (pantalla == Start.PANTALLA_REGISTRO) {
				fragment = new Registro();
				tag = "Registro";
			} else {
				fragment = new Login();
				tag = "Login";
			}
			ft.addToBackStack(tag);
			ft.replace(R.id.content_frame, fragment, tag);
			ft.commit();
		}
		
		// This registration lasts for the whole activity; the other result actions are added to
		// the same receiver when their requests start.
		registerReceiver(receiver, new IntentFilter("ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar"));

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 

        getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        // GPS is bound before iniciarStart picks the first screen and may ask the user to enable
        // location.
        conectarGps();
        iniciarStart();
        Log.wtf("IMEI",conf.getString("IMEI"));
		}
    /**
     * Stores a new random UUID under the "IMEI" key each time it is called.
     */
    private void setImei(){
    	
    	 Configuracion conf = StartApplication.getConfiguracion();
	    String imei = UUID.randomUUID().toString();
	    conf.setString("IMEI", imei);   
    }
 	/**
 	 * Shows a popup with three shortcuts, each replacing the content area and closing the popup.
 	 */
 	private void  showStatusPopup(final Activity context, Point p) {

		// Inflate the taxi_popup layout
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.taxi_popup,null);

					// Creating the PopupWindow
		taxiPopUp = new PopupWindow(context);
		taxiPopUp.setContentView(layout);
		taxiPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		taxiPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		taxiPopUp.setFocusable(true);

		LinearLayout btnMiUbicacion = (LinearLayout) layout.findViewById(R.id.popupTaxiBotonUbicacion);
		btnMiUbicacion.setOnClickListener(new View.OnClickListener() {

											  @Override
											  public void onClick(View v) {

												  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
												  MapaFragment fragment = new MapaFragment();
												  String tag;

												  tag = "MapaFragment";
												  ft.addToBackStack(tag);

												  ft.replace(R.id.content_frame, fragment, tag);
												  ft.commit();
												  cerrarTaxiPopUp();
											  }
										  });


		LinearLayout btnFavoritos = (LinearLayout) layout.findViewById(R.id.popupTaxiBotonFavoritos);
		btnFavoritos.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Fragment fragment = new FavoritosLista();
												String tag = "FavoritosLista";

												FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
												ft.replace(R.id.content_frame, fragment, tag);
												ft.addToBackStack(null);

												ft.commit();
												cerrarTaxiPopUp();
											}
										});


		LinearLayout btnHistorial = (LinearLayout) layout.findViewById(R.id.popupTaxiBotonHistorial);
		btnHistorial.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												ViajesHistoricoLista fragment = new ViajesHistoricoLista();
												String tag = "ViajesHistoricoLista";

												fragment.setViajeHistoricoListener(Start.this);
												FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
												ft.replace(R.id.content_frame, fragment, tag);
												ft.addToBackStack(null);

												ft.commit();
												cerrarTaxiPopUp();
											}
										});

		int OFFSET_X = -20;
		int OFFSET_Y = 20;

		// The layout is measured so the popup can sit above the point: for p = (300, 800) and a
		// measured height of 150 it is shown at x = 280, y = 800 - (150 + 20) = 630.
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		// Displaying the popup at the specified location, + offsets.
		taxiPopUp.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y - (layout.getMeasuredHeight() + OFFSET_Y));

	}
	/**
	 * Requires showStatusPopup to have created taxiPopUp first.
	 */
	private void cerrarTaxiPopUp(){
		taxiPopUp.dismiss();
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * With push disabled and no active trip, the push connection is stopped when the activity is
     * no longer visible.
     */
    @Override
	protected void onStop() {
		if(isPedirViaje() && !ispush){
			stopPush();
		}
		super.onStop();
		foreground=false; 
	}

    @Override
	protected void onResume() {
		
		super.onResume();
		
        // Push is started or rebound on every resume when enabled, and background notifications
        // are turned off now that the activity is visible.
        if(ispush) {
        	runPush();
        }
		foreground=true;
		if (pushBinder!=null) {
			pushBinder.stopNotificationBackground();
		}

		if(isPedirViaje()&& !ispush){
			stopPush();
		}
		
        // The loop raises i while lowering carga, so about half are shown: carga = 4 shows two
        // dialogs and leaves carga at 2.
        if(carga>1)
        {
        	for (int i=0; i<carga; i++) {
                showDialog(cargatxt);
        	carga--;
        	}
        }
        notificacionesCancelar();
        // Le colocamos oyentes al LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver); // once, however often it resumes
        // Registered after the unregister above so repeated resumes never leave two registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MOVITEST"));
        // Replays a poll result that arrived while the activity was in the background.
        if (viajebackground>0) {
        	viajebackground();
        }
        // Cleared before the pending dialog is shown, so movilEnPuerta shows the dialog instead of
        // deferring it again.
        mIsStateAlreadySaved = false;
        
        if(mPendingShowDialog)
        {
            mPendingShowDialog = false;
         if (movilEnPuertaPendienteDialog) {
            movilEnPuerta();
         }
        }

        // Verificamos si el viaje se canceló por el operador mientras estaba en pausa.
        if(viajeCanceladorOperador) {
            // Shown after the flag reset above, so it appears once per operator cancellation that
            // arrived while paused.
            showDialog("Viaje Cancelado por el operador");
            viajeCanceladorOperador = false;
        }
	}

	/**
	 * On pause, push switches to background notifications only while a trip is active, polling and
	 * GPS are unbound, and later dialogs are deferred until onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		foreground = false;
		if (pushBinder != null) {
			if (isPedirViaje() == false) {
				
				pushBinder.startNotificationBackground();
				
			} 
		}
		unbindConsultarViajes();
		desconectarGps();
		
		mIsStateAlreadySaved = true;
	}
	/**
	 * Removes the notification posted with ProcessMessages.NOTIFICATIONID.
	 */
	private void notificacionesCancelar(){
		NotificationMessage noti = new NotificationMessage();
		noti.cancelNotification(this, ProcessMessages.NOTIFICATIONID);
	}
	
	public static boolean isForeground() {
		return foreground;
	}

	public static void borrarTablas()
	{
	}

	/**
	 * Creates both tables only if missing, then adds the vehicle-position columns to a history
	 * table created without them.
	 */
	public static void crearTablas(){
        SQLiteDatabase mDb = StartApplication.getDatabase();
        mDb.execSQL("create table if not exists viajes_historial (rowid INTEGER primary key autoincrement,"
				+ "idviaje INTEGER,"
				+ "fecha INTEGER,"
				+ "calle TEXT,"
				+ "altura INTEGER,"
				+ "movil INTEGER,"
				+ "chofer TEXT,"
				+ "piso TEXT,"
				+ "detalle TEXT,"
				+ "patente TEXT,"
				+ "modelo TEXT,"
				+ "horaasignado INTEGER,"
				+ "horaenpuerta INTEGER,"
				+ "latitud REAL,"+ "longitud REAL,"
				+ "latitudMovil REAL,"+ "longitudMovil REAL,"
				+ "localidad TEXT,"
				+ "provincia TEXT,"
				+ "pais TEXT,"
				+ "cancelado INTEGER,"
				+ "horatomado REAL,"
				+ "estado TEXT,"
				+ "favorito INTEGER);");
        mDb.execSQL("create table if not exists favoritos (rowid INTEGER primary key autoincrement,"
                + "fecha INTEGER,"
                + "calle TEXT,"
                + "altura INTEGER,"
                + "piso TEXT,"
                + "detalle TEXT,"
                + "latitud REAL,"+ "longitud REAL,"
                + "localidad TEXT,"
                + "provincia TEXT,"
                + "pais TEXT);");

        DbViajesHistorial dbh = new DbViajesHistorial();
        // Both columns are added together, so checking one of them is enough.
        if(!dbh.columnExists("latitudMovil"))
        {
            dbh.addColumn("latitudMovil", "REAL");
            dbh.addColumn("longitudMovil", "REAL");
        }
		}


	/**
	 * Appends a timestamp, the caller label and the stack trace to the log file; any failure while
	 * writing is only printed.
	 */
	public static void log(String clase,Exception e){
        try {
            if(isDebuggable){
                e.printStackTrace();
            }else {

                PrintWriter pw= new PrintWriter(new FileWriter(Environment.getExternalStorageDirectory() + archivoLog, true));

                String fecha = Fecha.getFechaActual(true);
                pw.write(fecha+"\r\n");
                pw.write(clase+"\r\n");
                e.printStackTrace(pw);
                pw.write("\r\n");
                pw.flush();
                pw.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
	}
	public static void log(Context contexto,String clase,Throwable e){
        try{
            if(isDebuggable){
                e.printStackTrace();
            }else {

                PrintWriter pw= new PrintWriter(new FileWriter(Environment.getExternalStorageDirectory() + archivoLog, true));
                String fecha = Fecha.getFechaActual(true);
                pw.write(fecha+"\r\n");
                pw.write(clase + "\r\n");
                e.printStackTrace(pw);
                pw.write("\r\n");
                pw.flush();
                pw.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

	}
	/**
	 * Logs a text message with its caller label through logGuardar, or prints it when isDebuggable
	 * is set.
	 */
	public static void log(Context contexto,String clase, String mensaje){
        if(isDebuggable) {
            System.out.println("Clase=" + clase+ ",mensaje=" + mensaje);
        }else{
            String[] lineas = {Fecha.getFechaActual(true),clase,mensaje};
            logGuardar(lineas);
        }
	}


	public static void HttpThreadRestar(){
		HttpThreadTotal--;
	}
	public static void HttpThreadSumar(){
		HttpThreadTotal++;
	}
    
    /**
     * Returns true when more than three requests are counted, e.g. 4 in flight gives true, 3 gives
     * false.
     */
    public static boolean HttpThreadLimite(){
    	boolean devolver = false;
    	if(HttpThreadTotal>3)
    		devolver = true;
    		
    	return devolver;
    }
    public static boolean getConectando()
    {
    	return conectado;
    }
    public static void setConectando(boolean conect)
    {
    	 conectado = conect;
    }
	public static void log(String texto){
        if(isDebuggable) {
            System.out.println("Log=" + texto);
        }else{
            String[] lineas = {Fecha.getFechaActual(true),texto};
            logGuardar(lineas);
        }
	}

	/**
	 * Writes each line with CRLF and an empty line after the entry; an IOException is swallowed so
	 * logging never interrupts the caller.
	 */
	private static void logGuardar(String[] lineas){
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(Environment.getExternalStorageDirectory() + archivoLog, true));

			for (int i = 0; i < lineas.length; i++) {
				pw.write(lineas[i] + "\r\n");
			}
			pw.write("\r\n");
			pw.flush();
			pw.close();
		} catch (IOException e2) {
		}
	}

	/**
	 * Always returns 1.
	 */
	static public int getSeñal() {
		return 1;
	}

	public void actualizar() {
	}

	 
	protected String getDescripcion() {
		return "Inicio";
	}

	/**
	 * Chooses the first screen, then offers to open location settings when the GPS provider is
	 * disabled.
	 */
	public void iniciarStart() {
		irAMapa();
		
		LocationManager locManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
		boolean confirmacion = locManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		if(confirmacion == false){
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			            Intent inte = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			            startActivity(inte)    ;
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            break;
			        }
			    }
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("El posicionamiento se encuentra deshabilitado, desea activarlo?").setPositiveButton("Si", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener).show();
		
		}
	}

    /**
     * Returns the provider state at the time of the call, before the user answers the dialog, so a
     * true result only comes from a GPS already enabled.
     */
    public boolean checkGPS(){
        boolean confirmacion = false;
        LocationManager locManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
        confirmacion = locManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        if(confirmacion == false){

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent inte = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(inte);
			            	Toast.makeText(Start.this,"Iniciando Gps esto tomara 1 minuto... ",Toast.LENGTH_SHORT).show();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("El posicionamiento se encuentra deshabilitado, desea activarlo?").setPositiveButton("Si", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();


        }

        return confirmacion;
    }
	/**
	 * Decides the first screen from stored settings: Google Play services missing shows an alert,
	 * a registered user goes to login revalidation, number verification or the map, and others go
	 * to registration or NoRegistro.
	 */
	private void irAMapa() {
		Configuracion conf = new Configuracion(this);
		String usuario = conf.getString("usuario");
		String nombre = conf.getString("nombre");
		String token = conf.getString("authtoken");
		boolean debe_reeinscribir = conf.getBoolean("debe_reeinscribirse2");
		int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(res== ConnectionResult.SUCCESS)
		{
		// A stored user and name with no re-enrolment flag counts as registered.
		if (usuario.length() > 0 && nombre.length() > 0 && debe_reeinscribir == false) {
			String tag;
			Fragment fragment;
			boolean verificarCodigo = conf.getBoolean("VerificarCodigo");
			// A registered user without an auth token goes back to Registro with ValidarLogin set.
			if (token.length() <= 0) {
				log(this,"IniciarStart","Registro-ValidarLogin");
				fragment = new Registro();
				Bundle b = new Bundle();
				b.putBoolean("Registro.ValidarLogin", true);
				fragment.setArguments(b);
				tag = "Registro";
			} else {
				
				// The first transaction holds only a back-stack entry; the verification fragment
				// is added by the shared transaction at the end of the branch.
				if (verificarCodigo) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					tag = "VerificarNum";
					fragment = new VerificarNumero();
					ft.addToBackStack(tag);
					ft.commit();
					((VerificarNumero)fragment).setVerificarNumListener(this);
					conf.setBoolean("debe_reeinscribir", false);
				} else {
					log(this,"IniciarStart","Mapa");
					fragment = new MapaFragment();
					tag = "MapaFragment";
					long ahora = new Date().getTime();
					// The token is revalidated once older than six days: 86400 × 1000 × 6 =
					// 518,400,000 ms, which still fits in an int before it is added to the stored
					// long. If this throws, the stored value is logged as text.
					try {
						// el token se revalida pasados 6 dias
						if ((conf.getLong("fechatoken") + (86400 * 1000 * 6)) < ahora) {
							StartApplication.registrarReceptor(this, receiver, new IntentFilter("ar.com.ixmerix.taxivoyall.servicios.ValidaLogin"));
						     Intent intent1 = new Intent(this, ValidaLogin.class);
						     intent1.putExtra("ValidaLogin.Usuario", usuario);
						     intent1.putExtra("ValidaLogin.Contraseña", conf.getString("contraseña"));
						     startService(intent1);
						}
					} catch (Exception e) {
						log("fechaString="+conf.getString("fechatoken"));
					}
					// The address bar is set up only for the map branch; the other branches leave
					// the bottom bar alone.
					onBarraAbajoChanged(BARRA_ABAJO_DIRECCION);
				}
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.content_frame, fragment, tag);
			ft.commit();
		}else {
			// A known user flagged for re-enrolment replaces the content with Registro and sets
			// "reinscrito"; anyone else sees NoRegistro.
			if (usuario.length() > 0 && debe_reeinscribir == true) {
				String tag = "Registro";
				Fragment fragment;
				fragment = new Registro();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment, tag);
				ft.commit();
				conf.setBoolean("reinscrito",true);
			} else {
			String tag = NoRegistro.TAG;
			Fragment fragment;
			fragment = new NoRegistro();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment , tag);
			ft.commit();
			}
		}
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Ocurrió un problema con google play, por favor ingrese a google play y actualice a la última versión").show();
		}
		
	}

	@Override
	public void actualizar(int type) {
	}

	/**
	 * True when no trip is active, meaning a new trip may be requested.
	 */
	private boolean isPedirViaje(){
		
		return ((idViajeActual == 0));
	}

	/**
	 * Opens the address form only when no trip is active and the form is not already showing,
	 * prefilled with the last reverse-geocoded address; GPS is then stopped so the pin stays where
	 * the user put it.
	 */
	@Override
	public void onTaxiClickListener()
	{
		if (isPedirViaje()) { 
				DomicilioDetalleFragment frag =(DomicilioDetalleFragment)getSupportFragmentManager().findFragmentByTag("DialogFragmentDireccion");
					if (frag == null) {
					 	DomicilioDetalleFragment dialogFrag = new DomicilioDetalleFragment();
					   	Bundle bundle = new Bundle();
					   	bundle.putInt("DomcilioAltura", altura);
					   	bundle.putString("DomicilioCalle", calle);
					   	log("MapaDireccion.calle="+calle);
					   	dialogFrag.setArguments(bundle);
					   	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					   	ft.addToBackStack(null);
						
						ft.replace(R.id.content_frame, dialogFrag,"DialogFragmentDireccion");
					   	ft.commit();
					   	desconectarGps();
					}
		}
	}

	/**
	 * Replaces the bottom bar with the menu bar, removing any existing one in the same
	 * transaction.
	 */
	@Override
	public void onMenuClickListener() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment;
		String tag;
		Fragment frag = getSupportFragmentManager().findFragmentByTag("BarraAbajoFragment");
		if (frag != null) {
			ft.remove(frag);
		}

		fragment = new BarraAbajoFragment();
		tag = "BarraAbajoFragment";
		ft.replace(R.id.barra_abajo, fragment, tag);
		
		ft.commit();

	}

	/**
	 * Keeps the last address fields for later requests and shows the street on the bar; an empty
	 * street clears the bar. With accuracy in (0, 50] m GPS stops, e.g. 30 m stops it, 80 m or -1
	 * keeps listening.
	 */
	@Override
	public void onPositionChanged(String calle, int altura, String localidad, String provincia, String pais) {
		this.calle = calle;
		this.altura = altura;
		this.localidad = localidad;
		this.provincia = provincia;
		this.pais = pais;
		BarraDireccionFragment frag = (BarraDireccionFragment) getSupportFragmentManager().findFragmentByTag("BarraDireccionFragment");
		MapaFragment frag2 = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
		if (frag != null) {
			if (calle.length() > 0) {
				frag.setDireccion(calle, altura);
				frag2.setDireccion(calle, altura);
			} else {
				frag.limpiar();
			}
		}
		if (precision > 0&&precision <= 50) {
			 desconectarGps();
		}
	}

	/**
	 * Dragging the pin stops GPS so new fixes cannot move the chosen point.
	 */
	@Override
	public void onMarkerDrag() {
		desconectarGps();
	}

	

	/**
	 * Only acts when the bottom container holds a visible fragment; errors are logged instead of
	 * thrown.
	 */
	private void onBarraAbajoChanged(int tipo) {
		try {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.barra_abajo);
			if (fragment!= null && !fragment.isHidden()) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment barra;
		
				if (tipo == BARRA_ABAJO_MENU) {
					barra = new BarraAbajoFragment();
					ft.replace(R.id.barra_abajo, barra, "BarraAbajoFragment");
				} else if (tipo == BARRA_ABAJO_DIRECCION) {
					ultimaBarra = BARRA_ABAJO_DIRECCION;
					ponerBarraDireccion(ft);
	
				} else if (tipo == BARRA_ABAJO_VIAJE) {
					ultimaBarra = BARRA_ABAJO_VIAJE;
	 
					barra = new BarraViajeFragment();
					ft.replace(R.id.barra_abajo, barra, "BarraViajeFragment");
					MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
	
					if (frag != null) {
						frag.setViaje(true);
					}
				}
				ft.commit();
			}
	
		} catch (Exception e) {
			log("Start.onBarraAbajoChanged", e);
		}
	}

	/**
	 * Commits only when it began the transaction itself; when a caller passes one in, the caller
	 * commits it.
	 */
	private void ponerBarraDireccion(FragmentTransaction ft) {
		BarraDireccionFragment mapaDireccion = new BarraDireccionFragment();
		mapaDireccion.limpiar();
		boolean isFtNull = false;
		if (ft == null) {
			ft = getSupportFragmentManager().beginTransaction();
			isFtNull = true;
		}
		ft.replace(R.id.barra_abajo, mapaDireccion, "BarraDireccionFragment");
		if (isFtNull) {
			ft.commit();
		}
	}

	/**
	 * Requires a map fragment and a non-empty street; door number 0 is accepted, negative numbers
	 * are refused. The pickup point is the map's current position.
	 */
	@Override
	public void onBotonPedidoClick(DomicilioDetalleFragment dialog) {
		animacionesperarTaxi=true;
		
		MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
		if (frag != null) {
			if(dialog.getCalle()==null||dialog.getCalle().equals("")||dialog.getAltura()<0)
			{
				showDialog("Debe completar calle y altura");
			}
			else {
				ViajesHistorial vh = new ViajesHistorial();
				vh.setAltura(dialog.getAltura());
				vh.setCalle(dialog.getCalle());
				vh.setDetalle(dialog.getDetalle());
				vh.setFechaDiferido(dialog.getFecha());
				vh.setLatitud(frag.getCurrentPosition().latitude);
				vh.setLongitud(frag.getCurrentPosition().longitude);
				vh.setLocalidad(localidad);
				vh.setPais(pais);
				vh.setProvincia(provincia);
				vh.setPiso(dialog.getPiso());
				vh.setCtaCte(dialog.isCtaCte());
				enviarViaje(vh);
				frag.setViaje(true); 
				// Stored state 2 marks a trip being requested; setBarraViajeText checks for state
				// 3 and cancelarViaje resets it to 0.
				config.setInt("estadoV", 2);
				if (frag != null) {
					frag.limpiar();
				}
			}
		}
		
	}

	/**
	 * A user cancel goes through the confirmation dialog, since cancelarViaje is told not to
	 * cancel on the server directly.
	 */
	@Override
	public void onCancelar() {
		cancelarViaje(idViajeActual, false);
	}

	/**
	 * Rebuilds the bar remembered in ultimaBarra and asks the map for its location again.
	 */
	@Override
	public void onBackClickListener() {
		
		Fragment fragment;
		String tag;
		if (ultimaBarra == BARRA_ABAJO_DIRECCION) {
			fragment = new BarraDireccionFragment();
			tag = "BarraDireccionFragment";
			
		} else {
			fragment = new BarraViajeFragment();
			tag = "BarraViajeFragment";
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.barra_abajo, fragment, tag);
		ft.commit();
		MapaFragment fragM = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
		if (fragM != null) {
		fragM.barraPrincipalGetLocation();
		}
	}
	@Override
	public void onBackClickListenerLocation() {
		
		
		MapaFragment fragM = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
		if (fragM != null) {
		fragM.barraPrincipalGetLocation();
		}
	}

	/**
	 * Opens the trip history with this activity as its listener and adds the change to the back
	 * stack.
	 */
	@Override
	public void onHistoricoClickListener() {
		ViajesHistoricoLista fragment = new ViajesHistoricoLista();
		String tag = "ViajesHistoricoLista";

		fragment.setViajeHistoricoListener(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, fragment, tag);
		ft.addToBackStack(null);

		ft.commit();
	}
	@Override
	public void onAyudaClickListener(){

		Fragment fragment = new Ayuda();
		String tag = "Ayuda";

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, fragment, tag);
		ft.addToBackStack(null);

		ft.commit();
	}

	@Override
	public void onFavoritosClickListener() {
		FavoritosLista fragment = new FavoritosLista();
		fragment.setFavoritoListener(this);
		String tag = "FavoritosLista";

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.content_frame, fragment, tag);
		ft.addToBackStack(null);
        
		ft.commit();

	}


	/**
	 * Updates the trip bar if it exists (state 3 swaps its image); otherwise a new trip bar is
	 * created with the texts passed as arguments.
	 */
	@Override
	public void setBarraViajeText(String texto, String domicilio) {
		BarraViajeFragment frag = (BarraViajeFragment) getSupportFragmentManager().findFragmentByTag("BarraViajeFragment");
		if (frag != null) {
			frag.setTexto(texto);
			frag.setDireccion(domicilio);
			if (config.getInt("estadoV")==3) {
				frag.cambiarImagenSeguir(); 
			}
		} else {
			ultimaBarra = BARRA_ABAJO_VIAJE;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			BarraViajeFragment barra = new BarraViajeFragment();
			Bundle bundle = new Bundle();
			
			bundle.putString("BarraViajeTexto", texto);
			bundle.putString("BarraViajeDomicilio", domicilio);
			barra.setArguments(bundle);

			ft.replace(R.id.barra_abajo, barra, "BarraViajeFragment");
			ft.commit();
		}

	}

	/**
	 * The result of validating domicilioCalle and domicilioAltura arrives as a broadcast handled
	 * by the receiver, which closes this wait dialog.
	 */
	public void validarCalle() {
		Intent validarDireccion = new Intent(this, ValidaDireccion.class);
		validarDireccion.putExtra("ValidaDireccion.Calle", domicilioCalle);
		validarDireccion.putExtra("ValidaDireccion.Altura", domicilioAltura);
		startService(validarDireccion);
		registerReceiver(receiver, new IntentFilter("ar.com.ixmerix.taxivoyall.servicios.ValidaDireccion"));

		dialogWaitViaje = new WaitDialogFragment();
		Bundle b = new Bundle();
		b.putString("MyDialogFragmentWaitText", "Espere... Validando Dirección");
		dialogWaitViaje.setArguments(b);
		dialogWaitViaje.show(getSupportFragmentManager(), "dialogWaiting");

	}
	/**
	 * Only sends when no trip is active; the address fields are kept for the result handler.
	 * Payment is "C" for current account and "E" otherwise, and no requested time is sent.
	 */
	private void enviarViaje(Favoritos v){
		if (isPedirViaje()) {
			desconectarGps();
			domicilioAltura = v.getAltura();
			domicilioCalle = v.getCalle();
			domicilioDetalle = v.getDetalle();
			domicilioFecha = "";
			domicilioPiso = v.getPiso();
			
			Intent viaje = new Intent(this, ViajeEnviar.class);
			viaje.putExtra("Ciudad", v.getLocalidad()); 
			viaje.putExtra("Pais", v.getPais());
			viaje.putExtra("Comentario", v.getDetalle());
			String formaDePago= "E";
			if(v.isCtaCte())
				formaDePago="C";
			viaje.putExtra("FormadePago", formaDePago);
			viaje.putExtra("IdTipoServicio", "1");
			viaje.putExtra("Latitud", "" + v.getLatitud());
			viaje.putExtra("Longitud", "" + v.getLongitud());
			viaje.putExtra("NombreCalle", v.getCalle());
			viaje.putExtra("NroPuerta", v.getAltura());
			viaje.putExtra("Pasajero", "");
			viaje.putExtra("Provincia", v.getProvincia());
			viaje.putExtra("Ubicacion", v.getPiso());
			viaje.putExtra("FechaHoraRequerida", domicilioFecha);
			// The receiver is registered for the send result before the service starts.
			registerReceiver(receiver, new IntentFilter("ar.com.ixmerix.taxivoyall.ViajeEnviar"));
			startService(viaje);

			dialogWaitViaje = new WaitDialogFragment();
			Bundle b = new Bundle();
			b.putString("MyDialogFragmentWaitText", "Espere... Enviando Viaje");
			dialogWaitViaje.setArguments(b);
			dialogWaitViaje.show(getSupportFragmentManager(), "dialogWaiting");
		}
	}
	
	
	/**
	 * While the state is saved it only toasts and marks the dialog pending; otherwise it replaces
	 * any previous taxi-at-door dialog and updates the bar.
	 */
	private void movilEnPuerta() {
        if (mIsStateAlreadySaved) {
            mPendingShowDialog = true;
            Toast.makeText(this, "¡Movil en Puerta!",Toast.LENGTH_LONG).show();
        } else {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("movilenpuerta");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
 
		MovilEnPuerta newFragment = new MovilEnPuerta();
		newFragment.setMovilEnPuertaListener(this);
		newFragment.show(ft, "movilenpuerta");
		setBarraViajeText("¡Móvil en Puerta!", "");
        }
	}

	/**
	 * Four cases: not following with true cancels locally; not following with false asks for
	 * confirmation and resets request state; following with true asks about stopping and cancels
	 * locally; following with false stops following through the service at once.
	 */
	private void cancelarViaje(long idViaje, boolean cancelarenServidor) {
		 if(!siguiendoViaje){
			if (cancelarenServidor) {
					
					
					canceloViaje(idViaje);
				
			} else {
				YesNoDialogFragment dialogFrag = new YesNoDialogFragment();
				dialogFrag.setDialogListener(this, DIALOG_CANCELAR_VIAJE_ID);
				Bundle bundle = new Bundle();
				bundle.putString("DialogFragmentYesNo.Texto", getResources().getString(R.string.cancelar_viaje));
				dialogFrag.setArguments(bundle);
				dialogFrag.show(getSupportFragmentManager().beginTransaction(), "DialogYesNo");
				config.setInt("estadoV", 0);
				 config.setBoolean("historico",false);
				 animacionesperarTaxi=false;
			}
		}else{
			if (cancelarenServidor) {
				
				YesNoDialogFragment dialogFrag = new YesNoDialogFragment();
				dialogFrag.setDialogListener(this, DIALOG_SEGUIR_VIAJE_ID);
				Bundle bundle = new Bundle();
				bundle.putString("DialogFragmentYesNo.Texto", getResources().getString(R.string.dejar_de_seguir));
				dialogFrag.setArguments(bundle);
				dialogFrag.show(getSupportFragmentManager().beginTransaction(), "DialogYesNo");
				canceloViaje(idViaje);
				movilEnPuertaPendienteDialog = false;
			} else {
				
				dialogWaitViaje = new WaitDialogFragment();
				Bundle b = new Bundle();
				b.putString("MyDialogFragmentWaitText", getResources().getString(R.string.dejando_de_seguir));
				dialogWaitViaje.setArguments(b);
				dialogWaitViaje.show(getSupportFragmentManager(), "dialogWaiting");
				Intent viaje = new Intent(this, ViajeDejarDeSeguir.class); 
				viaje.putExtra("idViaje", idViajeActual);
				registerReceiver(receiver, new IntentFilter("ar.com.ixmerix.taxivoyall.DejarDeSeguirViaje"));
				startService(viaje);
			    stopPush();
			    canceloViaje(idViaje);
                movilEnPuertaPendienteDialog = false;
			}
		}
	}
	/**
	 * Local cleanup only: stops polling, marks the stored row cancelled, resets the bar, marker
	 * and active trip, then reconnects GPS. Failures, such as no stored row for the id, are
	 * logged.
	 */
	private void canceloViaje(long idViaje){
		
		try {
			viajeConsultarStop();
			DbViajesHistorial dbh = new DbViajesHistorial();
			ViajesHistorial v = dbh.getViaje(idViaje);
			v.setCancelado(true);
			dbh.actualizar(v);
			onBarraAbajoChanged(BARRA_ABAJO_DIRECCION);
			idViajeActual = 0;
			setTaxiMarker(null, "", "", "", "","");
			MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
			if (frag != null) {
				frag.setViaje(false);
				frag.animateSearchStop();
				
			}
			
			conectarGps();
		} catch (Exception e) {
			log("Start.canceloViaje", e);
		}
	}
	/**
	 * Tells the polling service to stop searching and wakes it before unbinding, so the service
	 * sees the flag.
	 */
	private void viajeConsultarStop() {
		if (viajeConsultarServicio != null) {
			viajeConsultarServicio.setSeguirBuscando(false);
			viajeConsultarServicio.notificar();
			unbindConsultarViajes();
		}
	}

	/**
	 * On binding, the push service is told which trip is active (0 when none).
	 */
	private ServiceConnection connectionPush = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			pushBinder = (MQTTservice.MQTTBinder) service;
			pushBinder.setIdViaje( idViajeActual);
		}

		public void onServiceDisconnected(ComponentName arg0) {

		}
	};
	/**
	 * The active trip id is taken from the service, so a polling service still running from
	 * earlier restores which trip this activity tracks.
	 */
	private ServiceConnection connectionViajeConsultar = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			  ViajeConsultar.ViajeConsultarBinder binder = (ViajeConsultar.ViajeConsultarBinder) service;
			  viajeConsultarServicio = binder.getService();
			  isBindConsultarViajes = true;  
			  idViajeActual = viajeConsultarServicio.getIdViaje();
			  viajeConsultarServicio.notificar();
		}

		public void onServiceDisconnected(ComponentName arg0) {
		}
	};
	/**
	 * Registers this activity for location updates and replays the last known fix at once so the
	 * map does not wait for a new one.
	 */
	private ServiceConnection connectionGps = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			  GpsServicio.GpsBinder binder = (GpsServicio.GpsBinder) service;
			  gpsService = binder.getService();
			  gpsService.setOnLocationChangeListener(Start.this); 
			  Location loc = gpsService.getLastLocation();
			  isBindGps = true;
				if(loc != null){
					onLocationChange(loc);
				}
		}

		public void onServiceDisconnected(ComponentName arg0) {
		}
	}; 
	
	/**
	 * Saves the taxi position and details in configuration before drawing; a null point stores 0.0
	 * for both coordinates and removes the marker.
	 */
	public void setTaxiMarker(LatLng point, String movil, String patente, String modelo, String conductor,String empresa) {
		MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");

		Configuracion conf = StartApplication.getConfiguracion();
		if (point == null) {
			conf.setDouble("taxilatitud", 0.0);
			conf.setDouble("taxilongitud", 0.0);
		} else {
			conf.setDouble("taxilatitud", point.latitude);
			conf.setDouble("taxilongitud", point.longitude);
		}

		if (frag != null) {
			if (point == null) {
				frag.setTaxiMarker(null, "", "", "", "","");
			} else {
				frag.setTaxiMarker(point,movil,patente,modelo,conductor,empresa);
			}
		}
		conf.setString("taxiConductor", conductor);
		conf.setString("taxiModelo", modelo);
		conf.setString("taxiMovil", movil);
		conf.setString("taxiPatente", patente);
		conf.setString("empresa",empresa);
	}
	/**
	 * Same storage as setTaxiMarker but without the company; each call overwrites the stored
	 * values, so after a loop the last vehicle drawn is the one kept.
	 */
	public void setMultipleTaxiMarkers(LatLng point, String movil, String patente, String modelo, String conductor,String empresa) {
		MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");

		Configuracion conf = StartApplication.getConfiguracion();
		if (point == null) {
			conf.setDouble("taxilatitud", 0.0);
			conf.setDouble("taxilongitud", 0.0);
		} else {
			conf.setDouble("taxilatitud", point.latitude);
			conf.setDouble("taxilongitud", point.longitude);
		}

		if (frag != null) {
			if (point == null) {
				frag.setMultipleTaxiMarkers(null, "");
			} else {
				frag.setMultipleTaxiMarkers(point,empresa);
			}
		}
		conf.setString("taxiConductor", conductor);
		conf.setString("taxiModelo", modelo);
		conf.setString("taxiMovil", movil);
		conf.setString("taxiPatente", patente);
	}
	/**
	 * If the polling service already runs it is only bound; otherwise it is started with this trip
	 * id and then bound.
	 */
	private void consultarViaje(long idViaje) {
		if (pushBinder != null) pushBinder.setIdViaje(idViaje);

		if ("".length() <= 0) {
			if (isViajeConsultarRunning()) {
				log("viajeConsultar is running");
				Intent intent = new Intent(this, ViajeConsultar.class);
				bindService(intent, connectionViajeConsultar, Context.BIND_AUTO_CREATE);
			} else if ("".length() == 0) {
				log("viajeConsultar NOT running");
				Intent intent = new Intent(this, ViajeConsultar.class);
				intent.putExtra("ViajeConsultar.IdViaje", idViaje);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intent);
				bindService(intent, connectionViajeConsultar, Context.BIND_AUTO_CREATE);
			}
		} else {
			if (pushBinder != null) {
				pushBinder.setIdViaje( idViaje);
			}
		}
	}

	/**
	 * Inserts the trip as a new history row.
	 */
	private void guardarViaje(ViajesHistorial vh) {
		DbViajesHistorial dbh = new DbViajesHistorial();
		dbh.insertar(vh);
	}

	/**
	 * Restores the newest history row as the active trip when it is not cancelled, has a state
	 * other than T and was never accepted; otherwise the address bar is shown.
	 */
	private void checkearViaje() {
		DbViajesHistorial dbh = new DbViajesHistorial();
		ViajesHistorial v = dbh.getUltimoViaje();
		String estado;
		if (v != null) {
			estado = v.getEstado();
			long ahora = new Date().getTime();
			log("idViaje=" + v.getIdViaje() + "ahora="+ahora+"v.getFecha="+v.getFecha()+",horaTomado=" + v.getHoraTomado() + ",estado=" + v.getEstado() + ",cancelado=" + v.isCancelado());
			
			if (v.isCancelado() == false && estado != null && !estado.equals("T") && v.getHoraTomado() <= 0) {
				estadoAnterior = estado;
				// A pending or assigned trip puts the pin back at the saved pickup point; only P
				// resumes the search animation.
				if (estado.equals("A") || estado.equals("P")) {
					
					MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
					if (v.getLatitud() != 0) {
						LatLng point = new LatLng(v.getLatitud(), v.getLongitud());
						if (frag != null) {
							frag.setCurrentPositionMarker(point);
							
							if(estado.equals("P"))
	                            frag.animateSearch(point);
		                    else
		                        frag.animateSearchStop();
						}
					}
				} else if (estado.equals("M")) {
					// An at-the-door trip shows the dialog again, or defers it until resume when
					// paused.
					movilEnPuerta();
                    if (mIsStateAlreadySaved) {
                        movilEnPuertaPendienteDialog = true;
                    }
				}
				// Making the trip active and polling it lets the receiver bring the UI back up to
				// date.
				idViajeActual = v.getIdViaje();
				consultarViaje(v.getIdViaje());
				if ("".length() > 0 && pushBinder != null) {
					pushBinder.setEstadoViaje( v.getEstado());
				}
				if ("".length() > 0) {
					Intent intentB = new Intent("ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar");
					intentB.putExtra("ViajeConsultar.Resultado", viajeArmar(v));
					intentB.putExtra("ViajeConsultar.IdViaje", v.getIdViaje());
					sendBroadcast(intentB);
				}
				onBarraAbajoChanged(BARRA_ABAJO_VIAJE);
				desconectarGps();
				if ("".length() > 0) {
					runPush();
				}

			} else {
				onBarraAbajoChanged(BARRA_ABAJO_DIRECCION);
				// GPS is reconnected here only when the "ConfiguracionGpsInicio" setting is on.
				if(StartApplication.getConfiguracion().getBoolean("ConfiguracionGpsInicio"))
			conectarGps();
				MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
				if (frag != null) {
					frag.setViaje(false);
					
					frag.setTaxiMarker(null, "", "", "", "","");
					onBarraAbajoChanged(BARRA_ABAJO_DIRECCION);
					idViajeActual = 0;
				}
			}
		}

	}

	/**
	 * Builds a minimal OK reply, e.g. trip 42 gives {"Status":"OK","IdViaje":"42"}.
	 */
	private String viajeArmar(ViajesHistorial v) {
		String datos = "{\"Status\":\"OK\",\"IdViaje\":\"" + v.getIdViaje() + "\"}";

		return datos;
	}
	 /**
	  * Opens a new trip-mode map for the given trip only when no map is visible, making that trip
	  * the active one.
	  */
	 @Override
	   public void onVerMapaClicked(long idViaje) {
		 MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
		 log("onVerMapaClicked.frag="+frag);
		   if (frag == null || !frag.isVisible()) {
			   FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			   MapaFragment fragment = new MapaFragment();
			   idViajeActual = idViaje;
			   fragment.setViaje(true);
			   ft.replace(R.id.content_frame, fragment, "MapaFragment");
			   ft.addToBackStack(null);
			   ft.commit();
		   }
		 }
	/**
	 * The bound flag keeps unbindService from being called twice.
	 */
	private void unbindConsultarViajes() {
		if (isBindConsultarViajes) {
			unbindService(connectionViajeConsultar);
			isBindConsultarViajes = false;
		}
	}

	/**
	 * Scans running services for the polling service's class name.
	 */
	private boolean isViajeConsultarRunning() {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar".equals(info.service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Picks the trip or address bar from whether a trip is active.
	 */
	@Override
	public void onActivityCreated() {
		if (idViajeActual > 0) {
			onBarraAbajoChanged(BARRA_ABAJO_VIAJE);
		} else {
			onBarraAbajoChanged(BARRA_ABAJO_DIRECCION);
		}
	}
	
	/**
	 * On API 23 and newer the location permission is checked first; older versions bind the GPS
	 * service directly.
	 */
	public void conectarGps() {
        Log.d(getClass().getCanonicalName(),"Version Codename="+Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT >= 23){
            //checkear permisos para version de android 6
            checkPermissionGPS();
        }else{
            //iniciar servicio gps
            iniciarGpsServicio();
        }
	}

    /**
     * Marks GPS wanted so fixes are accepted, and binds only when not already bound.
     */
    private void iniciarGpsServicio(){
        gpsConectado = true;
        if (isBindGps == false) {
            bindGps();
        }
    }

    /**
     * Without the permission a request is made using the request code field; with it the GPS
     * service starts.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionGPS() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCES_FINE_LOCATION);

                // MY_PERMISSIONS_REQUEST_ACCES_FINE_LOCATION: is an
                // app-defined int constant. The onCallback gets the
                // result of the request.
            }
        } else {
            //execute the service if the permission exists
            iniciarGpsServicio();
        }
    }

	private void bindGps() {
		Intent intentGps = new Intent(this, GpsServicio.class);
		bindService(intentGps, connectionGps, Context.BIND_AUTO_CREATE);
	}
	private void unbindGps() {
		if (isBindGps) {
			unbindService(connectionGps);
			isBindGps = false;
		}
	}
	/**
	 * Besides unbinding, the GPS service is stopped outright and the reference dropped, so
	 * conectarGps must bind it again.
	 */
	public void desconectarGps(){
		gpsConectado = false;
		unbindGps();
		if(gpsService!=null)
		{
		gpsService.stopService();
		gpsService.stopSelf();
		gpsService = null;
		log(TAG + ",GPS desconectado");
		}
		else {
			log(TAG + ",gpsService es nulo");
		}
	}
	 
	/**
	 * Stores each fix and moves the map only while no trip is active; push is started or rebound
	 * on every fix, and the first fix makes the map send its position once.
	 */
	@Override
	public void onLocationChange(Location location) {

        if (gpsConectado) {
            precision = location.getAccuracy();
            Configuracion conf = StartApplication.getConfiguracion();
            conf.setDouble("latitud", location.getLatitude());
            conf.setDouble("longitud", location.getLongitude());
            MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
            if (frag != null && isPedirViaje()) {
                frag.onLocationChanged(location);
            }
        }

		runPush();
        if(first) {
            MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
             if (frag != null) {
                 frag.EnviarPosicion();
             }
            first = false;
        }
	}
	 
	/**
	 * Accepting records horaTomado, which later keeps checkearViaje from restoring this trip, then
	 * clears the trip and steps back from the current screen.
	 */
	@Override
	public void onAceptarClick() {
		
		viajeConsultarStop();
		DbViajesHistorial dbh = new DbViajesHistorial();
		ViajesHistorial v = dbh.getViaje(idViajeActual);
		
		v.setHoraTomado(new Date().getTime());
		dbh.actualizar(v);
		onBarraAbajoChanged(BARRA_ABAJO_DIRECCION);
		idViajeActual = 0;
		setTaxiMarker(null, "", "", "", "","");
		
		MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
		if (frag != null) {
			frag.setViaje(false);
		}
		stopPush();
		cerrarAplicacion();
	}

	/**
	 * Records horaTomado like onAceptarClick but keeps idViajeActual and the polling.
	 */
	@Override
	public void onCancelarClick() {
		DbViajesHistorial dbh = new DbViajesHistorial();
		ViajesHistorial v = dbh.getViaje(idViajeActual);
		
		v.setHoraTomado(new Date().getTime());
		dbh.actualizar(v);
		onBarraAbajoChanged(BARRA_ABAJO_DIRECCION);
	
	   	MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
	   	frag.limpiar();
	}
//voltver atras
	@Override
	public void onBackPressed() {
		// Back steps through the back stack and only asks to exit when it is empty.
		cerrarAplicacion();
	}

	/**
	 * Pops one back-stack entry; when the stack is empty the exit confirmation is shown instead.
	 */
	public void cerrarAplicacion() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			Fragment frag = getSupportFragmentManager().findFragmentById( R.id.barra_abajo );
			if (frag!= null && !frag.isHidden()) {
				showBarraAbajo(true);
			}

		} else {
			salirAplicacion();
		}
	}

	/**
	 * The answer arrives in onYesButtonClicked with DIALOG_SALIR_APLICACION_ID.
	 */
	public void salirAplicacion() {
		
		YesNoDialogFragment dialogFrag = new YesNoDialogFragment();
		dialogFrag.setDialogListener(this, DIALOG_SALIR_APLICACION_ID);
		Bundle bundle = new Bundle();
		bundle.putString("DialogFragmentYesNo.Texto", "¿Salir de la aplicación?");
		dialogFrag.setArguments(bundle);
		dialogFrag.show(getSupportFragmentManager().beginTransaction(), "DialogYesNo");
		
	} 

	/**
	 * Runs the action for the confirmed dialog; each caller id matches one confirmation opened
	 * elsewhere in this class.
	 */
	@Override
	public void onYesButtonClicked(int callerId) {
		if (callerId == DIALOG_SALIR_APLICACION_ID) {
			stopPush();
			notificacionesCancelar();
			finish();

		} else if (callerId == DIALOG_CANCELAR_VIAJE_ID) {
		
			// Confirmed cancel: the server request runs through ViajeCancelar with the active trip
			// id, and its result is handled by the receiver's cancel branch.
			Intent viaje = new Intent(this, ViajeCancelar.class);
			viaje.putExtra("idViaje", idViajeActual);
			registerReceiver(receiver, new IntentFilter("ar.com.ixmerix.taxivoyall.ViajeCancelar"));
			startService(viaje);

			dialogWaitViaje = new WaitDialogFragment();
			Bundle b = new Bundle();
			b.putString("MyDialogFragmentWaitText", getResources().getString(R.string.cancelando_viaje));
			dialogWaitViaje.setArguments(b);
			dialogWaitViaje.show(getSupportFragmentManager(), "dialogWaiting");
			stopPush();
		} else if (callerId == DIALOG_RESETCONTRA_ID) {
			Login fragment = (Login) getSupportFragmentManager().findFragmentByTag("Login");
			fragment.recuperarContraseña();
			
		} else if (callerId == DIALOG_LIMPIARHIST_ID) {
			ViajesHistoricoLista fragment = (ViajesHistoricoLista) getSupportFragmentManager().findFragmentByTag("ViajesHistoricoLista");
			fragment.Limpiar();
		} else if (callerId == DIALOG_SEGUIR_VIAJE_ID) {
			// Confirmed stop-following: the result comes back in the receiver's DejarDeSeguirViaje
			// branch, which ends the process on OK.
			Intent viaje = new Intent(this, ViajeDejarDeSeguir.class); 
			viaje.putExtra("idViaje", idViajeActual);
			registerReceiver(receiver, new IntentFilter("ar.com.ixmerix.taxivoyall.DejarDeSeguirViaje"));
			startService(viaje);
			dialogWaitViaje = new WaitDialogFragment();
			Bundle b = new Bundle();
			b.putString("MyDialogFragmentWaitText", getResources().getString(R.string.dejando_de_seguir));
			dialogWaitViaje.setArguments(b);
			dialogWaitViaje.show(getSupportFragmentManager(), "dialogWaiting");
		    stopPush();
		}

	}
	/**
	 * Asks the history list shown now to reload itself.
	 */
	public void ActualizarHist(){
		ViajesHistoricoLista fragment = (ViajesHistoricoLista) getSupportFragmentManager().findFragmentByTag("ViajesHistoricoLista");
		fragment.ForzarActualizar();
	}

	@Override
	public void onNoButtonClicked(int callerId) {

	}

	/**
	 * A long press on a history entry asks for a new trip to the same address.
	 */
	@Override
	public void onViajeHistoricoLongClick(ViajesHistorial viajeHistorial) {
		enviarViaje(viajeHistorial);
	}

	/**
	 * Opens the detail view for one history trip, passing the id as an argument.
	 */
	@Override
	public void onViajeHistoricoVer(long idViaje) {
		ViajesHistoricoVer fragment = new ViajesHistoricoVer();
		fragment.setOnViajesHistoricoVerListener(this);
		String tag = "ViajesHistoricoVer";
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle bun = new Bundle();
		bun.putLong("MENSAJEDIALOGOIDVIAJE",idViaje);
		fragment.setArguments(bun);
		ft.replace(R.id.content_frame, fragment, tag);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onViajeHistoricoGrupoVer(long idViaje) {
	}
	
	@Override
	public void onViajeHistoricoGrupoLista(long idViaje) {
		
	}

	/**
	 * Marks a request in progress and clears the map before sending the favourite's address.
	 */
	@Override
	public void onViajeHistoricoVerPedirViaje(Favoritos favorito) {
		
		config.setInt("estadoV",2);
		MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
		if(frag!=null){
			
			frag.limpiar();
		}
		enviarViaje(favorito);
	}
	
	/**
	 * Removes the NoRegistro screen and reruns startup so irAMapa picks the next screen.
	 */
	@Override
	public void onLoginDone() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("NoRegistro");
		ft.remove(prev);
		ft.commit();
		iniciarStart();
	}

	/**
	 * Removes the code verification screen once done.
	 */
	@Override
	public void onVerificarCodigoDone() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("VerificarCodigo");
		ft.remove(prev);
		ft.commit();
	}

	/**
	 * Returning to the map restores the bottom bar and refreshes the location.
	 */
	@Override
	public void onMapaResume() {
		this.onBackClickListener();
	}

	@Override
	public void onAyudaClose() {
		
	}
	/**
	 * Opens the favourite's detail view with this activity as its listener.
	 */
	@Override
	public void onFavoritoVer(int id) {
		
		FavoritosVer fragment = new FavoritosVer();
		fragment.setOnFavoritosVerListener(this);
		String tag = "FavoritosVer";
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle bun = new Bundle();
		bun.putInt("FavoritosVerID",id);
		fragment.setArguments(bun);
		ft.replace(R.id.content_frame, fragment, tag);
		ft.addToBackStack(null);
		ft.commit();
	}


	@Override
	public void verificarCodigoCerrarAplicacion() {
		salirAplicacion();
	}
	@Override
	public void verificarNumCerrarAplicacion() {
		
	}

	/**
	 * Asks before clearing the history; the list is cleared in onYesButtonClicked.
	 */
	public void LimpiarHistTodo() {
		 
		YesNoDialogFragment dialogFrag = new YesNoDialogFragment();
		dialogFrag.setDialogListener(this, DIALOG_LIMPIARHIST_ID);
		Bundle bundle = new Bundle();
		bundle.putString("DialogFragmentYesNo.Texto", getResources().getString(R.string.limpiar_historial));
		dialogFrag.setArguments(bundle);
		dialogFrag.show(getSupportFragmentManager().beginTransaction(), "DialogYesNo");
	}

	/**
	 * Asks before sending the password by mail; the Login fragment does it in onYesButtonClicked.
	 */
	public void RecuperarContra() {
		YesNoDialogFragment dialogFrag = new YesNoDialogFragment();
		dialogFrag.setDialogListener(this, DIALOG_RESETCONTRA_ID);
		Bundle bundle = new Bundle();
		bundle.putString("DialogFragmentYesNo.Texto", "¿Desea recibir su contraseña por mail?");
		dialogFrag.setArguments(bundle);
		dialogFrag.show(getSupportFragmentManager().beginTransaction(), "DialogYesNo");
	}

	/**
	 * The dialog text is passed through a static field on DialogFragmentComun, so the bundle stays
	 * empty.
	 */
	public void FormaDePago(){
		DialogFragmentComun dialogFrag =new  DialogFragmentComun();

    	Bundle bundle = new Bundle();
    	DialogFragmentComun.texto = "¡Debe seleccionar una forma de Pago!";
    	dialogFrag.setArguments(bundle);
    	dialogFrag.show(getSupportFragmentManager().beginTransaction(), "MyDialogFragmentWaitText");
	}
    /**
     * While paused it only toasts and marks a pending dialog; otherwise it shows the message
     * directly.
     */
    public void canceladoNoti() {
        if (mIsStateAlreadySaved) {
            mPendingShowDialog = true;
            Toast.makeText(this, "¡Viaje cancelado por el operador!",Toast.LENGTH_LONG).show();
        }else{
            showDialog("Viaje Cancelado por el operador");
        }
    }
    
    /**
     * Reconnects GPS, re-centres the map on the last stored coordinates and clears the background
     * replay flag.
     */
    public void volvertome(){
    	   
        conectarGps();
        gpsConectado= true;
             MapaFragment fragM = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
               if (fragM != null) {
            	    LatLng Mypoint = new LatLng(config.getDouble("latitud"), config.getDouble("longitud"));
            	    fragM.myLocationButtonClick();
		             fragM.mostrarDireccion(Mypoint);
		   }
            	   if(viajebackground>0){
            		   viajebackground=0;
            	   }
        
    }

	/**
	 * Asks the bound GPS service for its last location; it needs a bound service.
	 */
	public void getLastLocation() {
		gpsService.getLastLocation();
	}
	
	/**
	 * Replays the stored trip after a return from the background: marker, distance toast and bar
	 * text, then the at-the-door dialog if that was the last state.
	 */
	public void viajebackground(){

		DbViajesHistorial dbv = new DbViajesHistorial();
		ViajesHistorial vh = dbv.getViaje(idViajeActual);
		LatLng point = new LatLng(vh.getLatitudMovil(), vh.getLongitudMovil());
		long distancia = 0;
		MapaFragment frag = (MapaFragment) getSupportFragmentManager().findFragmentByTag("MapaFragment");
		if (frag != null && vh.getEstado() != null && !vh.getEstado().equals("T")) {
			
			Location taxi = new Location("");
			taxi.setLatitude(point.latitude);
			taxi.setLongitude(point.longitude);
			Location cliente = new Location("");
			// As in the receiver, a saved pickup latitude of 0 falls back to the map's current
			// position.
			if(vh.getLatitud()==0)
			{
				cliente.setLatitude(frag.getCurrentPosition().latitude);
				cliente.setLongitude(frag.getCurrentPosition().longitude);
			}
			else
			{
				cliente.setLatitude(vh.getLatitud());
				cliente.setLongitude(vh.getLongitud());
			}
			distancia = (long) (taxi.distanceTo(cliente));
			setTaxiMarker(point,""+vh.getMovil(),vh.getPatente(),vh.getModelo(),vh.getChofer() ,vh.getEmpresa());
			frag.animateCameraBounds(point,false);
			frag.animateSearchStop();
			
			
		} 
		
		// Toasts only on a change into A or I, sharing estadoAnterior with the receiver so a
		// replay does not repeat a toast already shown.
		if ( vh.getEstado() != null &&  !estadoAnterior.equals(vh.getEstado()) && (vh.getEstado().equals("A")
				|| vh.getEstado().equals("I"))) { 
			estadoAnterior = vh.getEstado();
			Toast.makeText(this, "El Móvil " + vh.getMovil() + " está en camino a " + distancia + " metros", Toast.LENGTH_LONG).show();
		}
		// Still in the background, the flag stays set so the next resume replays again.
		if(isForeground()){
			setBarraViajeText("El Móvil " + vh.getMovil() + " está en camino a " + distancia + " metros", null);
			
		    if (dg!= null) {
		        	dg.dismiss();
		        	}
		 }
		else {
			viajebackground=1;
		}
		// A last state of M shows the taxi-at-door dialog again, or defers it while the state is
		// saved.
		if (estadoAnterior != null &&  estadoAnterior.equals("M")) {
			movilEnPuerta();
		}
		else if(vh.getEstado() != null &&  vh.getEstado().equals("T")||vh.getEstado() == null || !vh.getEstado().equals("?")){
		}
		
	}


}
