/*
 * Shows a map where the user picks a pickup point, sees either one assigned taxi or several
 * company taxis, and gets the street name and number for the chosen point. The host activity, cast
 * to MapaListener and to Start, feeds GPS fixes through onLocationChanged and taxi data through
 * setTaxiMarker or setMultipleTaxiMarkers, and gets drag events and geocoded addresses back
 * through the listener. Positions, taxi details and the service state under the key estadoV are
 * kept in the shared Configuracion store. Because of that, onResume, onMapLoaded and
 * onConfigurationChanged can rebuild markers and reframe the camera from stored values alone.
 * Reverse geocoding runs in a background task that tries the platform Geocoder first and falls
 * back to the Google Geocoding web service.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.servicios.UbicacionEnviar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento principal para manejar el mapa
 */
public class MapaFragment extends AbstractFragment implements OnMarkerDragListener, OnCameraChangeListener,
        MapaTouchListener {

    /**
     * Log tag constant; the code here logs through Start.log and Log.d with other tags.
     */
    public final static String TAG = "MapaFragment";

    /**
     * Host activity seen as the callback target; set in onAttach and used for drag, resume and
     * address events.
     */
    MapaListener mapaListener;

    /**
     * Last raw GPS fix, written by onLocationChanged whatever the trip or drag state; 0,0 is read
     * by cargarPosicion and myLocationButtonClick as no fix yet.
     */
    private double RealLatitud = 0, RealLongitud = 0;
    private GoogleMap mMap;
    private MapaCustomMapViewer mapView;

    /**
     * Set when the user drags the pickup marker or long-clicks, so later GPS fixes stop moving the
     * marker; reset only when no position marker exists.
     */
    private boolean markerDragged = false;
    private Marker currentPositionMarker;
    /**
     * The single assigned taxi. In multiple mode the markers live in taxiMarkers instead.
     */
    private Marker taxiMarker;
    private MarkerOptions currentPositionMarkerOption;
    private MarkerOptions taxiMarkerOption;
    private LocationAddress locationAddress;
    private final String newLine = System.getProperty("line.separator");
    /**
     * True while a trip is shown. It blocks geocoding, camera-follow from gestures and GPS updates
     * of the pickup marker, and it gates EnviarPosicion.
     */
    private boolean isViaje = false;
    /**
     * True after setMultipleTaxiMarkers and false after setTaxiMarker; onResume reads it to choose
     * between rebuilding one stored taxi or the multiple list.
     */
    private boolean multiple = false;

    /**
     * Street and number set by setDireccion; they become the snippet of the pickup marker the next
     * time it is created.
     */
    private String calle = "";
    private int altura = 0;
    private Circle animatedCircle;
    private ValueAnimator vAnimator;

    /**
     * taxiMarkers and taxiMarkersEmpresa are parallel lists: index i of each describes the same
     * taxi, and both are filled in setMultipleTaxiMarkers and cleared together in limpiar.
     */
    private ArrayList<Marker> taxiMarkers = new ArrayList<Marker>();
    private ArrayList<String> taxiMarkersEmpresa = new ArrayList<String>();
    /**
     * Temporary copies used only by onResume to re-add the multiple markers after limpiar has
     * emptied the live lists.
     */
    private ArrayList<Marker> taxiMarkersSalvados = new ArrayList<Marker>();
    private ArrayList<String> taxiMarkersEmpresaSalvados = new ArrayList<String>();

    /**
     * Stores the activity as MapaListener. A host that does not implement it fails at attach time
     * with a message naming the activity, instead of failing later on the first callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mapaListener = (MapaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MapaListener");
        }
    }

    /**
     * Shows exactly one taxi and persists its data. Any multiple-taxi markers are removed first
     * and multiple is set false, so onResume later restores this single taxi from the stored keys.
     * A null point deletes the marker and stores 0,0, which onResume reads as no taxi to restore.
     */
    public void setTaxiMarker(LatLng point, String movil, String patente, String modelo, String conductor, String empresa) {

        multiple = false;

        // Walks the list backwards while removing markers; the list itself is emptied after the
        // loop, so an error on one removal is logged and the clear still runs.
        try {
            for (int i = (taxiMarkers.size() - 1); i >= 0; i--) {
                taxiMarkers.get(i).remove();
            }
        } catch (Exception e) {
            Log.d("Error", "LIMPIAR TAXISMARKERS", e);

        }
        taxiMarkers.clear();

        Configuracion conf = StartApplication.getConfiguracion();

        // Stored 0 coordinates are the no-taxi signal checked in onResume (taxilatitud != 0).
        if (point == null) {
            conf.setDouble("taxilatitud", 0.);
            conf.setDouble("taxilongitud", 0.);
            if (taxiMarker != null) {
                taxiMarker.remove();
                taxiMarker = null;
                taxiMarkerOption = null;
            }
        } else {

            // The old marker is removed before a new one is added so two taxi markers never
            // overlap; taxiMarkerOption is replaced on both branches.
            if (taxiMarker != null) {
                taxiMarker.remove();
            }
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_taxi2);
            // A company name longer than one character adds an extra Empresa line to the snippet;
            // for example "X" or "" leaves it out.
            if (empresa.length() > 1) {
                taxiMarkerOption = new MarkerOptions().position(point).icon(icon).title("Movil:" + movil)
                        .snippet("Patente:" + patente + newLine + "Modelo:" + modelo + newLine + "Chofer:" + conductor + newLine + "Empresa:" + empresa).draggable(false);
                taxiMarker = mMap.addMarker(taxiMarkerOption);
            } else {
                taxiMarkerOption = new MarkerOptions().position(point).icon(icon).title("Movil:" + movil)
                        .snippet("Patente:" + patente + newLine + "Modelo:" + modelo + newLine + "Chofer:" + conductor).draggable(false);
                taxiMarker = mMap.addMarker(taxiMarkerOption);
            }

            // //// muestra el panel de info de los markers
            mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    // Returning false lets the map also run its default handling, which opens the
                    // info window, after the camera starts moving to the marker.
                    return false;
                }
            });

            // Persisted so VerViaje and onResume can recreate the marker later without the caller
            // sending the data again.
            conf.setDouble("taxilatitud", point.latitude);
            conf.setDouble("taxilongitud", point.longitude);
            Start.log("taxiMarker,lat=" + point.latitude + ",lon=" + point.longitude);
        }

        // Guarda algunos datos mas
        conf.setString("taxiConductor", conductor);
        // These details are saved even when point is null, so the stored text fields keep whatever
        // the caller passed in that case.
        conf.setString("taxiModelo", modelo);
        conf.setString("taxiMovil", movil);
        conf.setString("taxiPatente", patente);
        conf.setString("empresa",empresa);

    }

    /**
     * Adds one more taxi to the multiple-taxi list and sets multiple to true. Calls accumulate;
     * callers clear the list with limpiar before building a new set. The click listener installed
     * here replaces the one set by setTaxiMarker or onActivityCreated.
     */
    public void setMultipleTaxiMarkers(LatLng point,final String empresa) {

        multiple = true;

        BitmapDescriptor icon;
        icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_taxi2);
        // Each marker carries its own company name as snippet, which the click handler below and
        // onResume both rely on.
        taxiMarkerOption = new MarkerOptions().position(point).icon(icon).title("Empresa:").snippet(empresa).draggable(false);

        // //// muestra el panel de info de los markers
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                boolean mostrar;

                // each marker holds its own company as snippet
                if (marker.getSnippet() != null && marker.getSnippet().length()>1){
                    // Returning false lets the map show the info window; a snippet of length 0 or
                    // 1 returns true, which consumes the click, so only the camera moves and no
                    // window opens.
                    mostrar = false;
                }else{
                    mostrar = true;
                }

                mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                return mostrar;
            }
        });

        // Marker and company are appended at the same index so the two lists stay aligned for
        // onResume.
        taxiMarkers.add(mMap.addMarker(taxiMarkerOption));
        taxiMarkersEmpresa.add(empresa);

        Start.log("taxiMarker,lat=" + point.latitude + ",lon=" + point.longitude);

    }

    /**
     * Fits the camera to the pickup point plus all given taxi points, then animates a second time
     * to the pickup point at a fixed zoom of 15.2 in state 2 or 16.5 otherwise, facing north.
     */
    public void centrarMultiplePoints(ArrayList<LatLng> points) { // puntos
                                                                  // contiene
                                                                  // todos los
                                                                  // taxis
        // Mobile status :
        int estadoV = StartApplication.getConfiguracion().getInt("estadoV");
        LatLng zoomTo = new LatLng(0.004, 0.004); // Dif mas cercana de long y

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The pickup point is always included, so an empty list still gives a valid one-point
        // bounds; with no pickup marker that point is 0,0.
        builder.include(getCurrentPosition());

        for (int i = 0; i < points.size(); i++) {
            builder.include(points.get(i));
        }

        LatLngBounds bounds = builder.build();
        CameraUpdate cu;

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Padding is 10% of the screen width, for example 108 px on a 1080 px wide screen. Passing
        // the width and height explicitly lets newLatLngBounds work before the map has been laid
        // out.
        int padding = (int) (width * 0.1); // offset from edges of the map 10%
        cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

        // A second animateCamera call below starts right after this one; the Maps API runs one
        // camera animation at a time, so the later call replaces this one.
        mMap.animateCamera(cu);

        CameraPosition cameraPosition;
        // State 2 is the one where onResume starts the search pulse, and here it gets the wider
        // zoom.
        if (estadoV == 2) {
            cameraPosition = new CameraPosition.Builder().target(getCurrentPosition()).zoom(15.2f) // Sets
                                                                                                   // the
                                                                                                   // zoom
                    .bearing(0) // Sets the orientation of the camera to north
                    .build(); // Creates a CameraPosition from the builder
        } else {
            cameraPosition = new CameraPosition.Builder().target(getCurrentPosition()).zoom(16.5f) // Sets
                                                                                                   // the
                                                                                                   // zoom
                    .bearing(0) // Sets the orientation of the camera to north
                    .build(); // Creates a CameraPosition from the builder
        }

        // Final framing on the pickup point, which takes over from the bounds animation above.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * Frames the pickup point and a taxi point, but only when they are more than 200 m apart;
     * closer points leave the camera unchanged. When no trip is being followed and nothing was
     * cancelled it fits both points; when cancelado is true it returns to the pickup point at zoom
     * 16; otherwise it centres on the taxi at 15.8.
     */
    public void animateCameraBounds(LatLng point, boolean cancelado) {

        // ZOOMAR HASTA ENCONTRAR TAXI O CALCULAR LA DISTANCIA... SALTO

        Location cliente = new Location("");
        cliente.setLatitude(getCurrentPosition().latitude);
        cliente.setLongitude(getCurrentPosition().longitude);

        Location taxi = new Location("");
        taxi.setLatitude(point.latitude);
        taxi.setLongitude(point.longitude);

        // distanceTo gives metres as a float, which is truncated here; for example 200.9 m becomes
        // 200 and does not pass the check.
        long distance = (long) taxi.distanceTo(cliente);
        if (distance >200) {

        // Start.siguiendoViaje is a shared static flag; when it is set the camera goes to the
        // taxi, not to a bounds fit.
        if (!Start.siguiendoViaje && !cancelado) {

            LatLngBounds bounds = new LatLngBounds.Builder().include(point).include(getCurrentPosition()).build();

            CameraUpdate cu;

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // 37% of width as padding, e.g. 399 px on a 1080 px screen, leaves room around the two
            // points for overlays. Landscape uses half of it, about 199 px, because the screen is
            // shorter.
            int padding = (int) (width * 0.37); // offset from edges of the map 37%

            // Dependendiendo la orientacion hago bounds + padding
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait
                cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                mMap.animateCamera(cu);
            } else { // Landscape
                cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding / 2);
                mMap.animateCamera(cu);
            }
            ;

        } else if (cancelado) {
            // The cancelado branch is reached only when the distance is above 200 m, so this reset
            // needs the taxi to be far away.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(getCurrentPosition()) // Sets
                                                                                                       // the
                    .zoom(16f) // Sets the zoom mas cercano a las calles
                    .build(); // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            // Following a trip and not cancelled: centre on the taxi point, facing north.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(point) // Sets
                                                                                       // the
                                                                                       // center
                                                                                       // of
                                                                                       // the
                                                                                       // map
                                                                                       // to
                    .zoom(15.8f) // Sets the zoom
                    .bearing(0) // Sets the orientation of the camera to north
                    .build(); // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        }
    }

    /**
     * Falls back to a fixed area when the map is still at a world-level zoom of 4 or less, for
     * example right after creation with no stored position.
     */
    private void centrarMapaRosario() {
        if (mMap.getCameraPosition().zoom <= 4f) {
            LatLng point = new LatLng(-32.87066, -60.71736);
            LatLng point2 = new LatLng(-33.01702, -60.62191);
            LatLngBounds bounds = new LatLngBounds.Builder().include(point).include(point2).build();
            // newLatLngBounds with only a padding throws IllegalStateException if the map has no
            // size yet; cargarPosicion catches that and retries after layout.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }

    }

    /**
     * Appends, without clearing first, the live multiple markers and their companies to the saved
     * lists; onResume clears the saved lists after using them, so this must be called once per
     * restore.
     */
    public void guardarMarkersInformacion() {

        taxiMarkersSalvados.addAll(taxiMarkers);
        taxiMarkersEmpresaSalvados.addAll(taxiMarkersEmpresa);

    }

    /**
     * Removes the single taxi marker and every multiple-taxi marker. The single-marker field is
     * not set to null, so its stale reference remains for later checks against null.
     */
    public void limpiar() {

        // taxiMarker may be null here; the error is swallowed so the list clean-up below still
        // runs.
        try {
            taxiMarker.remove();

        } catch (Exception e) {

        }
        try {
            // Company names are cleared together with markers so the parallel lists stay the same
            // length.
            for (int i = (taxiMarkers.size() - 1); i >= 0; i--) {
                taxiMarkers.get(i).remove();
            }
            taxiMarkersEmpresa.clear();
            taxiMarkers.clear();

        } catch (Exception e) {
            Log.d("Error", "LIMPIAR TAXISMARKERS", e);
        }

    }

    /**
     * Switches to trip view: removes the pickup marker and centres at zoom 16 on the taxi,
     * recreating the taxi marker from stored data when none is on the map.
     */
    public void VerViaje() {

        // The removed marker stays referenced, so getCurrentPosition still reports its last
        // position afterwards.
        if (currentPositionMarker != null) {

            currentPositionMarker.remove();

        }

        // With a live taxi marker its current position is used directly, without reading the
        // stored keys.
        if (taxiMarker != null) {

            CameraPosition cameraPosition = new CameraPosition.Builder().target(taxiMarker.getPosition()) // Sets
                                                                                                          // the
                                                                                                          // center
                                                                                                          // of
                                                                                                          // the
                                                                                                          // map
                                                                                                          // to
                    .zoom(16f) // Sets the zoom
                    .build(); // Creates a CameraPosition from the builder

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        } else {
            // No marker in memory, for example after the fragment was rebuilt: the stored position
            // and details are the only source. Stored zeros give a point at 0,0.
            Configuracion conf = StartApplication.getConfiguracion();

            double taxiLatitud = conf.getDouble("taxilatitud");
            double taxiLongitud = conf.getDouble("taxilongitud");
            LatLng point;
            point = new LatLng(conf.getDouble("taxilatitud"), conf.getDouble("taxilongitud"));
            // setTaxiMarker also rewrites the same keys, so this round-trip leaves the store
            // unchanged.
            setTaxiMarker(point, conf.getString("taxiMovil"), conf.getString("taxiPatente"), conf.getString("taxiModelo"),
                    conf.getString("taxiConductor"), conf.getString("empresa"));

            LatLng taxiPosition = new LatLng(taxiLatitud, taxiLongitud);

            CameraPosition cameraPosition = new CameraPosition.Builder().target(taxiPosition) // Sets
                                                                                              // the
                                                                                              // center
                                                                                              // of
                                                                                              // the
                                                                                              // map
                                                                                              // to
                    .zoom(16f) // Sets the zoom mas cercano a las calles
                    .build(); // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }

    }

    /**
     * Wires the map once the activity exists: forwards onCreate to the MapView, installs touch,
     * camera, drag and click handlers, tells the host the map is ready, then loads the start
     * position. Without a map it shows a toast and stops before any of that.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Start.log("MapaFragment.onActivityCreated");

        // The layout must contain this custom MapView subclass at R.id.mapview; it also reports
        // touches back through onTouchFire.
        mapView = (MapaCustomMapViewer) getView().findViewById(R.id.mapview);
        // MapView needs each lifecycle call forwarded; the later onResume, onPause and onDestroy
        // overrides do the rest.
        mapView.onCreate(savedInstanceState);
        mapView.setOnTouchListener(this);
        // getMap can return null when the Maps service is not available; the null branch below
        // handles that case.
        mMap = mapView.getMap();

        // Cierra el teclado cuando entro a esta pantalla
        try {
            // Hides any keyboard left open by a previous screen; failures are only logged because
            // this is cosmetic.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        } catch (Exception e) {
            Log.d("Error", "MapaFragment.onActivityCreated", e);
        }

        // Evento de cuando dejo de hacer scrolling //////////////////////////
        mapView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent event) {
                // While not in a trip, moving the pointer drags the pickup marker to the camera
                // centre and lifting it looks up the address there.
                if (!isViaje) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        setCurrentPositionMarker(mMap.getCameraPosition().target);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mostrarDireccion(mMap.getCameraPosition().target);
                    }
                }

                // Returning false keeps the event available to the MapView itself.
                return false;
            }
        });

        //////////////////////////////////////////////////////////////////////

        if (mMap != null) {

            // Oculto los botones de zoom por defecto de google maps v2
            mMap.getUiSettings().setZoomControlsEnabled(false);

            // set custom info window adapter
            mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

            // Inicializa e mapa
            MapsInitializer.initialize(getActivity());

            // Custom my-location button; the map's own zoom controls were turned off just above.
            ImageButton btnL = (ImageButton) getView().findViewById(R.id.mapBotonMyLocation);
            btnL.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    myLocationButtonClick();
                }
            });

            // ///MANEJO DE EVNTOS DEL MAPA",LISTENERS,DRAGGING
            mMap.setOnCameraChangeListener(this);
            // Drag events go through onMarkerDragStart, onMarkerDrag and onMarkerDragEnd of this
            // class.
            mMap.setOnMarkerDragListener(this);

            // //// muestra el panel de info de los markers
            mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    // Default click: returning false lets the map open the info window;
                    // setTaxiMarker and setMultipleTaxiMarkers later replace this listener.
                    return false;
                }
            });

            // The host is told before cargarPosicion runs, so it can prepare state such as the GPS
            // connection first.
            mapaListener.onActivityCreated();
        } else {
            // Without a map, no listeners are set, mapaListener.onActivityCreated is not
            // called and no position is loaded.
            Toast.makeText(getActivity(), "Debe instalar google maps", Toast.LENGTH_LONG).show();
            return;
        }
        // Only reached when the map exists, because the null branch returns early.
        cargarPosicion();
    }

    /**
     * Reads the system location mode; a missing setting is logged and 0 is returned, which equals
     * LOCATION_MODE_OFF.
     */
    public int getLocationMode() {
        int mode = 0;
        try {
            mode = Settings.Secure.getInt(
                    getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * Draws a circle at the given point whose radius grows from 0 to 1000 m every 2 seconds,
     * restarting forever until animateSearchStop or another call. Runs only on API 12 and up,
     * where ValueAnimator is available.
     */
    @TargetApi(12)
    public void animateSearch(LatLng center) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

            // Ending the previous animator and removing its circle first keeps only one pulse on
            // the map.
            if (vAnimator != null) {
                vAnimator.end(); // only one pulse runs
            }
            if (animatedCircle != null) {
                animatedCircle.remove();
            }

            // The circle starts with radius 0 and gets its size only from the update listener.
            animatedCircle = mMap.addCircle(new CircleOptions().center(center).strokeColor(Color.rgb(96, 128, 255)).radius(0));

            final Circle circle = animatedCircle;

            // The local final copy binds each animator to its own circle, so a later call that
            // replaces animatedCircle cannot make an old listener resize the new circle.
            vAnimator = new ValueAnimator();
            vAnimator.setRepeatCount(ValueAnimator.INFINITE);
            vAnimator.setRepeatMode(ValueAnimator.RESTART);
            vAnimator.setIntValues(0, 100, 250, 500, 800, 1000);
            vAnimator.setDuration(2000);
            vAnimator.setEvaluator(new IntEvaluator());
            vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Radius comes from the eased fraction, not from the int values: for example
                    // at fraction 0.5 the radius is 500 m, and at 1.0 it is 1000 m.
                    float animatedFraction = valueAnimator.getAnimatedFraction();

                    circle.setRadius(1000.f * animatedFraction);
                }
            });
            vAnimator.start();
        }
    }

    /**
     * Stops the pulse and removes its circle. The circle is only removed when an animator exists,
     * and both fields keep their references.
     */
    @TargetApi(12)
    public void animateSearchStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (vAnimator != null) {

                vAnimator.end();

                if (animatedCircle != null) {

                    animatedCircle.remove();
                }

            }
        }
    }

    /**
     * Inflates the layout that holds the custom map view; the map itself is wired later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mapa_main, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Releases the MapView and cancels any pending address lookup so no result reaches a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        desconectarLocationAddress();
        Start.log("Map.onDestroy()");
    }

    /**
     * Cancelling with interrupt lets the task's retry loop stop at its isCancelled check, and a
     * cancelled AsyncTask does not run onPostExecute.
     */
    public void desconectarLocationAddress() { // Asyntask

        if (locationAddress != null) {
            locationAddress.cancel(true);
        }

    }

    /**
     * Chooses the start position. With no stored latitude it starts GPS and uses the last fix if
     * there is one, or else a fixed area. With the historico flag it uses the stored historical
     * point, and otherwise the last stored pickup point. It also unlocks screen orientation.
     */
    @TargetApi(16)
    public void cargarPosicion() {

        // libera la orientacion de la pantalla
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        try {

            // The stored latitud and longitud keys are written by setCurrentPositionMarker, so
            // they hold the last chosen pickup point.
            Configuracion conf = StartApplication.getConfiguracion();
            LatLng point = new LatLng(RealLatitud, RealLongitud);

            // Si no tengo info cargo gps
            if (conf.getDouble("latitud") == 0) {

                ((Start) getActivity()).conectarGps();

                // Both coordinates must be non-zero; a fix with exactly 0 in either one counts as
                // no fix.
                if (RealLatitud != 0 && RealLongitud!= 0){
                    irAPosition(point, false);
                    setCurrentPositionMarker(point);
                    mostrarDireccion(point);

                }else{
                    // No stored point and no fix yet: show the fallback area until
                    // onLocationChanged delivers a position.
                    centrarMapaRosario();
                }

            }else if (conf.getBoolean("historico")) {

                    // Historical point takes priority over the last pickup point whenever a
                    // latitude is stored.
                    LatLng point2 = new LatLng(conf.getDouble("historicoLatitud"), conf.getDouble("historicoLongitud"));
                    irAPosition(point2, false);
                    setCurrentPositionMarker(point2);
                    mostrarDireccion(point2);

            } else {

                // Each branch moves the camera, sets the marker and requests the address, in that
                // order; setCurrentPositionMarker runs twice because irAPosition calls it too.
                LatLng point2 = new LatLng(conf.getDouble("latitud"), conf.getDouble("longitud"));
                irAPosition(point2, false);
                setCurrentPositionMarker(point2);
                mostrarDireccion(point2);

            }


        } catch (IllegalStateException e) {

            // Reached when the camera update needs a laid-out map; the call is retried once layout
            // has finished.
            if (mapView.getViewTreeObserver().isAlive()) {

                mapView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // gets called after layout has been done but
                                // before display.

                                if (Build.VERSION.SDK_INT < 16) {
                                    // The listener removes itself before retrying so it runs only
                                    // once per layout; the older method name is used below API 16.
                                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                                // A second IllegalStateException would register a new listener, so
                                // the retry repeats until layout allows the camera move.
                                cargarPosicion();

                            }
                        });
            }
        }
    }

    /**
     * Pauses the MapView and cancels the address lookup so its result does not arrive while the
     * fragment is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        desconectarLocationAddress();
        Start.log("Map.onPause()");
    }

    /**
     * Restores what the map shows when the screen returns. It reloads the start position unless a
     * trip runs in the background, rebuilds the single or multiple taxi markers from memory or the
     * store, restarts the search pulse in state 2, and sets a map-loaded callback for camera
     * framing. On API 21 and up it also asks for a better location mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The host is notified even when there is no map, before the early return below.
        if (mapaListener != null) {
            mapaListener.onMapaResume();
        }
        if (mMap == null) {
            return; // sin mapa no hay posicion ni moviles que mostrar
        }

        // Start.viajebackground is a shared static counter; any non-zero value skips reloading the
        // start position.
        if (Start.viajebackground == 0) {
            cargarPosicion();
        }

        // SETEO EL TAXIMARKER //PERO LE TENGO Q SETEAR LA INFO ANTES...CON
        // ONSTATE...PARA QUE SE CONTENGA LA INFO AL

        // Obtengo la informacion del estado del servicio

        Configuracion conf = StartApplication.getConfiguracion();
        // estadoV is read here and again inside the map-loaded callback, which may run later with
        // a different value.
        int estadoV = conf.getInt("estadoV");

        // Single-taxi restore needs state 1, a non-zero stored taxi latitude and multiple false;
        // otherwise the multiple list is rebuilt if it has entries.
        if (estadoV == 1 && (conf.getDouble("taxilatitud")!=0) && !multiple){ // SOLO MUESTRO UN MARKER si tengo solo 1
            LatLng point = new LatLng(conf.getDouble("taxilatitud"), conf.getDouble("taxilongitud"));
            setTaxiMarker(point, conf.getString("taxiMovil"), conf.getString("taxiPatente"), conf.getString("taxiModelo"),
                    conf.getString("taxiConductor"), conf.getString("empresa"));
        } else {

            //SI tengo un array grande ... significa que hay mas de un marker guardado
            if (taxiMarkers.size() > 0) {

                // Order matters: the live lists are copied first because limpiar empties them and
                // removes the markers from the map.
                guardarMarkersInformacion();
                limpiar();

                for (int i = 0; i < taxiMarkersSalvados.size(); i++) {

                    // Re-adds each saved taxi from its old marker's position and its aligned
                    // company name; this also sets multiple back to true and reinstalls the click
                    // listener.
                    setMultipleTaxiMarkers(taxiMarkersSalvados.get(i).getPosition(),taxiMarkersEmpresaSalvados.get(i));
                }
                // finalmente limpio  el taxiMarkers Salvados para poder usarlo nuevamente
                taxiMarkersSalvados.clear();
                // Clearing both saved lists keeps the next guardarMarkersInformacion from adding
                // duplicates.
                taxiMarkersEmpresaSalvados.clear();
            }

        }

        // State 2 restarts the search pulse at the pickup point and zooms to 15.2.
        if (estadoV == 2) { // solo muestro el circulo cuando estoy buscando
            animateSearch(getCurrentPosition());

            CameraPosition cameraPosition = new CameraPosition.Builder().target(getCurrentPosition()) // Sets
                                                                                                      // the
                                                                                                      // center
                                                                                                      // of
                                                                                                      // the
                                                                                                      // map
                                                                                                      // to
                    .zoom(15.2f) // Sets the zoom
                    .bearing(0) // Sets the orientation of the camera to north
                    .build(); // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }

        // Runs once the map tiles have loaded, so framing that depends on the view size, as in
        // animateCameraBounds and centrarMultiplePoints, happens then.
        mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                // Map is ready

                int estadoV = StartApplication.getConfiguracion().getInt("estadoV");

                // State 1 with one taxi fits pickup and taxi, which animateCameraBounds does only
                // when they are more than 200 m apart.
                if (estadoV == 1 && taxiMarkers.size() <= 0) {
                    if (taxiMarker!=null){
                    animateCameraBounds(taxiMarker.getPosition(), false);
                    }
                } else {
                    if (estadoV == 2) {
                        animateSearch(getCurrentPosition());

                        CameraPosition cameraPosition = new CameraPosition.Builder().target(getCurrentPosition()) // Sets
                                                                                                                  // the
                                                                                                                  // center
                                                                                                                  // of
                                                                                                                  // the
                                                                                                                  // map
                                                                                                                  // to
                                .zoom(15.2f) // Sets the zoom
                                .bearing(0) // Sets the orientation of the camera
                                            // to north
                                .build(); // Creates a CameraPosition from the builder
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    } else {
                        // Any state other than 1 and 2 with taxis in the list frames them all; the
                        // points are collected from last to first, which does not change the
                        // bounds.
                        if (taxiMarkers.size() >= 1) {
                            ArrayList<LatLng> points = new ArrayList<LatLng>();
                            for (int i = (taxiMarkers.size() - 1); i >= 0; i--) {

                                points.add(taxiMarkers.get(i).getPosition());

                            }
                            centrarMultiplePoints(points);

                        } else {

                            // State 3 with only the single taxi centres on it at zoom 16.5.
                            if (estadoV == 3 && taxiMarkers.size() <= 0) {
                                if (taxiMarker!=null){
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(taxiMarker.getPosition()) // Sets
                                                                                                                              // the
                                                                                                                              // center
                                                                                                                              // of
                                                                                                                              // the
                                                                                                                              // map
                                                                                                                              // to
                                        .zoom(16.5f) // ZOOM MAYOR PARA OBSERVAR
                                                     // EL TAXI EN EL MAPA
                                        .bearing(0) // Sets the orientation of the camera
                                                    // to north
                                        .build(); // Creates a CameraPosition from the builder
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }
                            }
                        }
                    }
                }
            }
        }

        );

        // Location modes exist from API 19; this check only runs on 21 and up.
        if (android.os.Build.VERSION.SDK_INT >= 21 ){

            // Only high-accuracy and battery-saving modes are accepted, so sensors-only or off
            // both show the dialog. getLocationMode is read twice here.
            if (getLocationMode()!=Settings.Secure.LOCATION_MODE_HIGH_ACCURACY && getLocationMode()!=Settings.Secure.LOCATION_MODE_BATTERY_SAVING){
                showDialogGPS("Por favor active el GPS en modo precisión alta para una mejor experiencia!");
            }
        }

        Start.log("Map.onResume()");
    }

    /**
     * Every drag step tells the host that the pickup point is being changed.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        mapaListener.onMarkerDrag();
    }

    /**
     * On release the pickup marker is recreated at the drop point, which also stores it, and the
     * address lookup starts.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        mapaListener.onMarkerDrag();
        setCurrentPositionMarker(marker.getPosition());
        mostrarDireccion(marker.getPosition());

    }

    /**
     * Marks a manual position so GPS updates in onLocationChanged no longer move the marker.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {

        markerDragged = true;

    }

    /**
     * Starts a reverse-geocoding task for the point, first cancelling any task still running so
     * only the latest request can report. Does nothing during a trip.
     */
    public void mostrarDireccion(LatLng latlon) {
        if (!isViaje) {
            if (locationAddress != null) {
                locationAddress.cancel(true);
            }
            locationAddress = new LocationAddress();
            locationAddress.execute(latlon.latitude, latlon.longitude);
        }
    }

    /**
     * Touch events from the custom map view: on release or cancel the address at the camera centre
     * is looked up; while moving, outside a trip, the pickup marker follows the camera centre and
     * the host is told.
     */
    @Override
    public void onTouchFire(MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_CANCEL || evt.getAction() == MotionEvent.ACTION_UP) {
            // Unlike the move branch, this is not guarded here; mostrarDireccion checks isViaje
            // itself.
            mostrarDireccion(mMap.getCameraPosition().target);
        } else if (evt.getAction() == MotionEvent.ACTION_MOVE) {

            if (!isViaje) {
                setCurrentPositionMarker(mMap.getCameraPosition().target);
                mapaListener.onMarkerDrag();
            }

        }

    }

    /**
     * Places the pickup marker at a long-pressed point outside a trip. markerDragged is set so GPS
     * does not move it back.
     */
    public void onMapLongClick(LatLng point) {
        if (!isViaje) {
            markerDragged = true;
            mapaListener.onMarkerDrag();
            setCurrentPositionMarker(point);
            // The address comes from the marker's position as set just above.
            mostrarDireccion(currentPositionMarker.getPosition());
        }

    }

    /**
     * Registered as the camera listener but does nothing; position updates come from touch and
     * drag events instead.
     */
    @Override
    public void onCameraChange(CameraPosition position) {

    }

    /**
     * Reacts to the my-location button only when a pickup marker exists. In state 0 it restarts
     * GPS and goes to the last fix, or shows a waiting toast when there is none; in the other
     * states it reframes the camera as onMapLoaded does, with zoom 17 for the state-3 taxi.
     */
    public void myLocationButtonClick() {

        if (currentPositionMarker != null) {
            // The point is built from the last fix before conectarGps runs, so it is the previous
            // fix and not a new one.
            LatLng point = new LatLng(RealLatitud, RealLongitud);

            // Obtengo la informacion del estado del servicio

            Configuracion conf = StartApplication.getConfiguracion();
            int estadoV = conf.getInt("estadoV");

            // State 0 only acts when Start.checkGPS returns true.
            if (estadoV == 0) {

                if (((Start) getActivity()).checkGPS()) {
                    ((Start) getActivity()).conectarGps();

                    // A 0 in either coordinate means no fix yet, as in cargarPosicion.
                    if (RealLatitud != 0 && RealLongitud!= 0){
                        mostrarDireccion(point);
                        irAPosition(point, true);
                        setCurrentPositionMarker(point);

                    }else{
                        Toast.makeText(getActivity(), "Iniciando Gps esto podra llevar hasta un minuto... ",Toast.LENGTH_SHORT).show();
                    }

                }

            } else {
                // The remaining states repeat the framing rules of onMapLoaded.
                if (estadoV == 1 && taxiMarkers.size() <= 0) {
                    if (taxiMarker!=null){
                        animateCameraBounds(taxiMarker.getPosition(), false);
                    }
                } else {

                    if (estadoV == 2) {
                        animateSearch(getCurrentPosition());

                        CameraPosition cameraPosition = new CameraPosition.Builder().target(getCurrentPosition()) // Sets
                                                                                                                  // the
                                                                                                                  // center
                                                                                                                  // of
                                                                                                                  // the
                                                                                                                  // map
                                                                                                                  // to
                                .zoom(15.2f) // Sets the zoom
                                .bearing(0) // Sets the orientation of the camera
                                            // to north
                                .build(); // Creates a CameraPosition from the builder
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    } else {

                        if (estadoV == 3 && taxiMarkers.size() <= 0) {
                            if (taxiMarker!=null){
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(taxiMarker.getPosition()) // Sets
                                                                                                                          // the
                                                                                                                          // center
                                                                                                                          // of
                                                                                                                          // the
                                                                                                                          // map
                                                                                                                          // to
                                    .zoom(17f) // ZOOM MAYOR PARA OBSERVAR EL TAXI EN EL MAPA
                                    .bearing(0) // Sets the orientation of the camera to north
                                    .build(); // Creates a CameraPosition from the builder
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Replaces the pickup marker with a new one at the point and stores the point under latitud
     * and longitud. Skipped while Start.siguiendoViaje is set, so during a followed trip neither
     * the marker nor the stored point changes.
     */
    public void setCurrentPositionMarker(LatLng point) {
        if (!Start.siguiendoViaje) {
            if (currentPositionMarker != null) {
                // Removing before adding keeps a single pickup marker on the map.
                currentPositionMarker.remove();
            }

            BitmapDescriptor icon;
            icon = BitmapDescriptorFactory.fromResource(R.drawable.gps_icon_orange);

            // The snippet uses the street and number from the last setDireccion call, so the text
            // can lag behind the new point until the host calls setDireccion again.
            currentPositionMarkerOption = new MarkerOptions().position(point).icon(icon).title("Su posicion")
                    .snippet(calle + " " + altura).draggable(false);
            currentPositionMarker = mMap.addMarker(currentPositionMarkerOption);
            // Guarda la posicion y direccion inicial de busqueda
            Configuracion conf = StartApplication.getConfiguracion();

            // These keys are what cargarPosicion and EnviarPosicion read back.
            conf.setDouble("latitud", point.latitude);
            conf.setDouble("longitud", point.longitude);

            // The marker was just created at this point, so this call does not move it.
            currentPositionMarker.setPosition(point);
        }

    }

    /**
     * Stores the street and number used for the pickup marker's snippet; only the number is also
     * persisted, under altura.
     */
    public void setDireccion(String calle, int altura) {
        this.calle = calle;
        this.altura = altura;
        StartApplication.getConfiguracion().setInt("altura", altura);

    }

    /**
     * Sets the pickup marker and centres the camera on the point at zoom 16, animated or instant.
     */
    private void irAPosition(LatLng point, boolean animate) {
        setCurrentPositionMarker(point);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(point) // Sets
                                                                                   // the
                                                                                   // center
                                                                                   // of
                                                                                   // the
                                                                                   // map
                .zoom(16) // Sets the zoom
                .build(); // Creates a CameraPosition from the builder
        if (animate) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            // An instant move is used during start-up loading, where cargarPosicion catches the
            // IllegalStateException a not-yet-laid-out map can raise.
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }
    }

    /**
     * Position of the pickup marker as a new LatLng. With no marker it returns 0,0, which callers
     * such as centrarMultiplePoints and animateCameraBounds then use as a real point.
     */
    public LatLng getCurrentPosition() {
        LatLng point;
        if (currentPositionMarker != null) {
            point = new LatLng(currentPositionMarker.getPosition().latitude,
                    currentPositionMarker.getPosition().longitude);
        } else {
            point = new LatLng(0, 0);
        }
        return point;
    }

    /**
     * Receives GPS fixes from the host. Outside a trip and when the user has not placed the marker
     * by hand, it moves the pickup marker and camera to the fix and looks up its address. The raw
     * fix is stored in any case.
     */
    public void onLocationChanged(Location location) {
        if (!isViaje) {
            // With no marker there is nothing manual to protect, so following GPS resumes.
            if (currentPositionMarker == null) {
                markerDragged = false;
            }
            if (!markerDragged) {
                LatLng lt = new LatLng(location.getLatitude(), location.getLongitude());
                // Exact coordinate comparison: a fix identical to the marker position causes no
                // geocoding and no camera move.
                if (currentPositionMarker == null || (currentPositionMarker.getPosition().latitude != lt.latitude)
                        || (currentPositionMarker.getPosition().longitude != lt.longitude)) {
                    mostrarDireccion(lt);
                    irAPosition(lt, true);
                }
            }
        }
        // Stored after the checks, so RealLatitud and RealLongitud always hold the newest fix even
        // during a trip.
        RealLatitud = location.getLatitude();
        RealLongitud = location.getLongitude();
    }

    /**
     * Enters or leaves trip mode; the pickup marker can be dragged only outside a trip.
     */
    public void setViaje(boolean isviaje) {
        isViaje = isviaje;
        if (currentPositionMarker != null) {
            currentPositionMarker.setDraggable(!isViaje);
        }
    }

    /**
     * Calls the Google Geocoding web service for the coordinates and returns the parsed JSON. If
     * the request or the parsing fails, the error is logged and an empty JSONObject is returned,
     * so callers must expect missing keys.
     */
    public static JSONObject getLocationInfo(double lat, double lng) {

        HttpGet httpGet = new HttpGet("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng
                + "&sensor=true");
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        // Left empty when the request throws, so the parse below fails and the empty object is
        // returned.
        String stringResponse = "";

        try {
            response = client.execute(httpGet);
            stringResponse = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (Exception e) {
            Start.log("MapaFragment.getLocationInfo", e);
        }
        // The client is created per call and its connections are shut down whether or not the
        // request succeeded.
        client.getConnectionManager().shutdown();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringResponse);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static Address getCurrentLocationViaJSON(double lat, double lng) {

        // MANUALY GET
        JSONObject jsonObj = getLocationInfo(lat, lng);

        String currentLocation = null;
        Address add = new Address(Locale.getDefault());

        try {
            String status = jsonObj.getString("status");
            Start.log("status=" + status);
            // A missing status key, as in the empty object from a failed request, throws and ends
            // in the catch below.
            if (status.equalsIgnoreCase("OK")) {
                JSONArray results = jsonObj.getJSONArray("results");
                int i = 0;
                // do-while reads index 0 before any length check, so an empty results array throws
                // JSONException here.
                do {
                    JSONObject r = results.getJSONObject(i);
                    JSONArray typesArray = r.getJSONArray("types");
                    // Only the first type of each result is checked; a result listing
                    // street_address second is ignored.
                    String types = typesArray.getString(0);

                    if (types.equalsIgnoreCase("street_address")) {
                        currentLocation = r.getString("formatted_address");
                        // With several street_address results, the last one wins. For example, a
                        // formatted address "Name 123, City" gives "Name 123".
                        currentLocation = currentLocation.split(",")[0];
                    } else if (types.equalsIgnoreCase("postal_code")) {
                    }
                    i++;
                } while (i < results.length());

                add.setAddressLine(0, currentLocation);
                return add;
            }

        } catch (JSONException e) {
            Start.log("MapaFragment.getCurrentLocationViaJSON=", e);
        }

        // Non-OK status, for example ZERO_RESULTS, also ends here.
        return null;
    }

    /**
     * Background reverse geocoding started by mostrarDireccion with latitude and longitude as
     * params 0 and 1; only the most recent instance is kept in locationAddress.
     */
    private class LocationAddress extends AsyncTask<Double, Integer, Address> {

        /**
         * Splits the address line into street and number and sends them to the host with locality,
         * admin area and country. Cancelled tasks and missing lines are dropped.
         */
        @Override
        protected void onPostExecute(Address ad) {
            if (ad != null && ad.getAddressLine(0) != null && !isCancelled()) {
                // Example: "Name 123-125, City" becomes "Name 123-125"; the last space at index 4
                // gives street "Name" and rest " 123-125".
                String address = ad.getAddressLine(0).split(",")[0];
                int lastIndex = address.lastIndexOf(" ");
                // No space gives -1 and a leading space gives 0; both use the full length, so the
                // street is the whole text and the number part is empty.
                if (lastIndex <= 0) {
                    lastIndex = address.length();
                }
                String calle = address.substring(0, lastIndex);
                // The number part keeps its leading space; trim below removes it.
                String strAltura = address.substring(lastIndex, address.length());
                int indexAltura = strAltura.indexOf("-");
                // A range is cut at the dash, so " 123-125" becomes " 123" and then 123.
                if (indexAltura > 0) {
                    strAltura = strAltura.substring(0, indexAltura);
                }
                String s = strAltura.trim();
                int altura = -1;
                try {
                    // A number part that is not an integer, such as "" or "bis", leaves altura at
                    // -1.
                    altura = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                }

                // Without a valid number the whole first part is reported as the street, with
                // altura -1.
                if (altura == -1) {
                    calle = address;
                }

                mapaListener.onPositionChanged(calle, altura, ad.getLocality(), ad.getAdminArea(), ad.getCountryName());
            }
        }

        /**
         * Tries the platform Geocoder up to 5 times, waiting one second after each failed try, and
         * stops early on cancellation. If that gives nothing or no Geocoder exists, it asks the
         * web service. synchronized is needed because wait may only be called while holding the
         * object's monitor.
         */
        @Override
        protected synchronized Address doInBackground(Double... params) {
            Address ad = null;
            try {
                Start.log("Pido direccion");
                if (Geocoder.isPresent()) {
                    Geocoder geocoder = new Geocoder(MapaFragment.this.getActivity(), Locale.getDefault());
                    Address returnedAddress = null;
                    int counter = 0;
                    // Worst case about 5 lookups and 5 one-second waits before the fallback runs.
                    while (returnedAddress == null && !isCancelled() && counter < 5) {
                        try {
                            List<Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);
                            if (addresses != null && !addresses.isEmpty()) {
                                returnedAddress = addresses.get(0);
                            }
                        } catch (Exception e) {
                            Start.log("LocationAddress.doinBackground", e);
                        }
                        counter++;
                        if (returnedAddress == null) {
                            // An interrupt from cancel(true) ends this wait with an exception,
                            // which the outer catch logs, so the web fallback below still runs.
                            wait(1000);
                        }
                    }
                    ad = returnedAddress;
                } else {
                    Start.log("GeoCoder isNull");
                }
            } catch (Exception e) {
                Start.log("MapaFragment.LocationAddress.doInBackground", e);
            }
            // Also reached after a cancellation; onPostExecute is not run for cancelled tasks, so
            // that result is dropped.
            if (ad == null) {
                ad = MapaFragment.getCurrentLocationViaJSON(params[0], params[1]);
            }
            return ad;
        }
    }

    /**
     * Supplies the info-window layout for every marker, built from its title and snippet.
     */
    private class CustomInfoWindowAdapter implements InfoWindowAdapter {

        /**
         * One inflated view is reused for every marker; each call overwrites its two text fields.
         */
        private View view;

        public CustomInfoWindowAdapter() {
            // Inflated with the activity's inflater and no parent, because the map draws the view
            // itself.
            view = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {

            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
            return null;
        }

        /**
         * Fills title and snippet, using an empty string for null, and returns the whole window
         * view.
         */
        @Override
        public View getInfoWindow(Marker marker) {

            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            if (snippet != null) {
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }
            // A non-null view here replaces the map's default window frame entirely.
            return view;

        }

    }

    /**
     * Looks up the address of the last raw GPS fix; with no fix yet that point is 0,0.
     */
    public void barraPrincipalGetLocation(){

        //Call obtener posicion 
        LatLng point = new LatLng(RealLatitud, RealLongitud);
        mostrarDireccion (point);
    }

    /**
     * Starts the UbicacionEnviar service with the stored pickup point, only outside a trip and
     * only when latitude plus longitude is not zero; for example the unset pair 0,0 is skipped.
     */
    public void EnviarPosicion() {

        // Obtengo la informacion del estado del servicio

        Configuracion conf = StartApplication.getConfiguracion();
        double testLatitud = conf.getDouble("latitud");
        double testLongitud = conf.getDouble("longitud");

        // The stored values are read into locals for this check and then read again for the intent
        // extras.
        if (!((testLongitud + testLatitud) == 0) && !isViaje) {

            Intent intent = new Intent(getActivity(), UbicacionEnviar.class);

            intent.putExtra("UbicacionEnviar.Latitud", conf.getDouble("latitud"));
            intent.putExtra("UbicacionEnviar.Longitud", conf.getDouble("longitud"));

            // startService passes the point as two double extras under the UbicacionEnviar keys.
            getActivity().startService(intent);
        }
    }

    /**
     * After a rotation or other configuration change, reframes the camera per state: state 1 with
     * one taxi fits both points, state 2 restarts the pulse at zoom 15.2, and state 3 with one
     * taxi centres on it at 16.5.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Obtengo la informacion del estado del servicio

        Configuracion conf = StartApplication.getConfiguracion();
        int estadoV = conf.getInt("estadoV");

        // Same choice as onMapLoaded, except that here the multiple-taxi case is not reframed.
        if (estadoV == 1 && taxiMarkers.size() <= 0) {
            if (taxiMarker!=null){
                animateCameraBounds(taxiMarker.getPosition(), false);
            }
        } else {

            if (estadoV == 2) {
                animateSearch(getCurrentPosition());

                CameraPosition cameraPosition = new CameraPosition.Builder().target(getCurrentPosition()) // Sets
                                                                                                          // the
                                                                                                          // center
                                                                                                          // of
                                                                                                          // the
                                                                                                          // map
                                                                                                          // to
                        .zoom(15.2f) // Sets the zoom
                        .bearing(0) // Sets the orientation of the camera to north
                        .build(); // Creates a CameraPosition from the builder
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            } else {

                if (estadoV == 3 && taxiMarkers.size() <= 0) {
                    if (taxiMarker!=null){
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(taxiMarker.getPosition()) // Sets
                                                                                                                  // the
                                                                                                                  // center
                                                                                                                  // of
                                                                                                                  // the
                                                                                                                  // map
                                                                                                                  // to
                            .zoom(16.5f) // ZOOM MAYOR PARA OBSERVAR EL TAXI EN EL MAPA
                            .bearing(0) // Sets the orientation of the camera to north
                            .build(); // Creates a CameraPosition from the builder
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }

                }

            }
        }

    }
}
