/*
 * Registration screen: the typed name and user are sent to the RegistrarDispositivo service with
 * an empty password and referral "0". When the arguments carry VALIDAR_LOGIN as true, stored
 * credentials are sent right away while the view is built. The answer arrives through a receiver
 * registered in onCreate and unregistered in onDestroy, which hands it to finalizar. There an OK
 * status with a saved token stores the user and name, clears the password and reinscription flags,
 * and replaces the screen with VerificarNumero, while error statuses become messages.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.servicios.RegistrarDispositivo;
import ar.com.ixmerix.taxivoyall.utiles.AuthTokenGuardar;

import org.json.JSONObject;

public class Registro extends AbstractFragment {
	
	public static final String TAG = "Registro";
	/**
	 * Argument key; when true, registration with stored credentials starts without a tap.
	 */
	public static final String VALIDAR_LOGIN = "Registro.ValidarLogin";

	private WaitDialogFragment dialogWait = null;
	private DialogFragmentComun dialogFragmentComun = null;
	
	private CheckBox password_view;
	
	/**
	 * Reacts only to extras with RegistrarDispositivo.Resultado; other broadcasts on the action
	 * are ignored and leave the wait dialog open.
	 */
	private BroadcastReceiver receiver =  new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			if (bundle != null
					&& bundle
							.containsKey("RegistrarDispositivo.Resultado")) {
				String result = bundle
						.getString("RegistrarDispositivo.Resultado");

				finalizar(result);

			}

		}
	};

	@Override 
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Only this one action is listened to, matching what registrarUsuario starts.
		StartApplication.registrarReceptor(getActivity(), receiver,
				new IntentFilter("ar.com.ixmerix.taxivoyall.servicios.RegistrarDispositivo"));

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		showBarraAbajo(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration made in onCreate.
		getActivity().unregisterReceiver(receiver);
		
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.registro_sinlogin,
				container, false);

		Button btnOk = (Button) view.findViewById(R.id.registroBotonLogin);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nombre = ((TextView) view.findViewById(
						R.id.registroNombre)).getText().toString();

				String usuario = ((TextView) view.findViewById(
						R.id.registroUsuario)).getText().toString();

				registrarUsuario(usuario, "", nombre, "0");

			}
		});

		if (getArguments() != null
				&& getArguments().containsKey(VALIDAR_LOGIN)) {
			boolean validar = getArguments().getBoolean(VALIDAR_LOGIN);

			if (validar) {
				// Reads the stored values through a new Configuracion on the view's context.
				Configuracion conf = new Configuracion(view.getContext());

				String usuario = conf.getString("usuario");
																				
				String password =  conf.getString("contraseña");

				String nombre = conf.getString("nombre");
				
				String referido = conf.getString("Referido");
				((TextView) view.findViewById(R.id.registroUsuario)).setText(usuario);
				((TextView) view.findViewById(R.id.registroNombre)).setText(nombre);

				// Runs during onCreateView, so the wait dialog appears as the screen is first
				// built.
				registrarUsuario(usuario, password, nombre, referido);

			}

		}
		
		TextView reeinscribirse = (TextView) view.findViewById(R.id.espera);
		
		ImageView imagenEspera = (ImageView) view.findViewById(R.id.imagenEspera);
		
		Configuracion db = StartApplication.getConfiguracion();
		// Only an explicit true shows the wait text and image; otherwise both are removed from
		// layout.
		if (db.getBoolean("reinscrito") == true){
			
			reeinscribirse.setVisibility(View.VISIBLE);
			imagenEspera.setVisibility(View.VISIBLE);
			
		}else{
			reeinscribirse.setVisibility(View.GONE);
			imagenEspera.setVisibility(View.GONE);	
		}
		

		return view;

	}

	/**
	 * Shows the wait dialog, then starts the service; the answer returns through the receiver to
	 * finalizar.
	 */
	private void registrarUsuario(String usuario, String password, String nombre , String referido) {
		dialogWait = new WaitDialogFragment();

		Bundle b = new Bundle();
		b.putString("MyDialogFragmentWaitText",
				"Espere... ");
		dialogWait.setArguments(b);

		dialogWait
				.show(getActivity().getSupportFragmentManager(), "dialogWaiting");

		Intent intent = new Intent(getActivity(), RegistrarDispositivo.class);

		intent.putExtra("RegistrarDispositivo.Usuario", usuario);
		intent.putExtra("RegistrarDispositivo.Contraseña", password);

		intent.putExtra("RegistrarDispositivo.Nombre", nombre);
		intent.putExtra("RegistrarDispositivo.Referido", referido);
		getActivity().startService(intent);

	}

	/**
	 * Dismisses the dialog first so every outcome, including a parse failure, closes it.
	 */
	private void finalizar(String result) {
		if (dialogWait != null)
			dialogWait.dismissAllowingStateLoss();
		
		// Surrounding whitespace is trimmed before parsing; the trimmed text is also what
		// AuthTokenGuardar receives.
		String resultado = result.trim();

		try {
			JSONObject json = new JSONObject(resultado);
			if (json.has("Status") && json.getString("Status").equals("OK")) {
			
				AuthTokenGuardar authTokenGuardar = new AuthTokenGuardar(
						resultado);

				// The success steps run only when the token is saved; if guardar returns false
				// nothing is shown.
				if (authTokenGuardar.guardar()) {

					Configuracion conf = StartApplication.getConfiguracion();

					// Usuario; la contraseña queda vacía

					String usuario = ((TextView) getView().findViewById(
							R.id.registroUsuario)).getText().toString();

					// Registration stores an empty password next to the typed user.
					conf.setString("contraseña", "");
					conf.setString("usuario", usuario);

					// Nombre

					String nombre = ((TextView) getView().findViewById(
							R.id.registroNombre)).getText().toString();

					conf.setString("nombre", nombre);

					// The referral is reset to "0" after it has been sent once.
					conf.setString("Referido", "0");
					
				    
				    // reinscrito y debe_reeinscribirse2 en false
				    conf.setBoolean("debe_reeinscribirse2", false);
				    // Both flags go false, so the wait text and image stay hidden the next time
				    // this screen is built.
				    conf.setBoolean("reinscrito", false);
					 
				      
					Fragment fragment = new VerificarNumero();
					String tag = "VerificarNum";
					showBarraAbajo(false);
					
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					// replace removes this screen from the container, and with no back stack entry
					// going back does not return to it.
					ft.replace(R.id.content_frame, fragment, tag);
					ft.commit();
					
				}

			}else if(json.has("Status") && json.getString("Status").equals("E2")){
				showDialog("Usuario o Contraseña incorrecta");
				
			} else {
				// Any other status is logged raw, then E1, E5 and E8 get their own messages and
				// anything else, including a missing Status, gets the generic one.
				Start.log("error="+resultado);

				if(json.has("Status") && json.getString("Status").equals("E2")){
					showDialog("El usuario ya existe pero la contraseña es incorrecta");
				}
				else if(json.has("Status") && json.getString("Status").equals("E1")){
					showDialog("La dirección de correo no tiene un formato válido");
				}else if (json.has("Status") && json.getString("Status").equals("E5")) {
					showDialog(" La licencia de la empresa indicada no es válida para operar en la plataforma mobile.");
				}else if (json.has("Status") &&json.getString("Status").equals("E8")) {
					showDialog(" La contraseña es muy corta. ");
				}
				else {
					showDialog("Ocurrio un error registrando el usuario");
				}
								
				
			}

		} catch (Exception e) {
			// Every exception, from JSON parsing or from reading the views, ends in the same
			// generic registration error.
			Start.log("Registro", e);
			showDialog("Ocurrio un error registrando el usuario");
		}
	}
	

}
