/*
 * Runs the login screen: the entered user and password go to the ValidaLogin service, and the
 * answer comes back as a broadcast to the receiver registered in onCreate and unregistered in
 * onDestroy. A successful validation for the user already stored with a license saves the
 * credentials, pops this fragment off the back stack and calls the host's LoginListener. Otherwise
 * the same credentials are sent on to RegistrarDispositivo, whose broadcast returns to the same
 * receiver and finishes the login in a similar way. Password recovery uses RecuperarContrasena the
 * same way, and every request shows a wait dialog that the receiver dismisses on any broadcast it
 * gets.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.servicios.CtaCteChequear;
import ar.com.ixmerix.taxivoyall.servicios.RecuperarContrasena;
import ar.com.ixmerix.taxivoyall.servicios.RegistrarDispositivo;
import ar.com.ixmerix.taxivoyall.servicios.ValidaLogin;
import ar.com.ixmerix.taxivoyall.utiles.AuthTokenGuardar;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AbstractFragment {
	public static final String TAG = "Login";
	private CheckBox password_view;
	private EditText txtUsuario;
	

	/**
	 * Holds only the latest wait dialog; each new request replaces the reference, so the receiver
	 * can dismiss only the most recent one.
	 */
	private WaitDialogFragment dialogWait = null;
	/**
	 * Picks the branch by which result key the extras carry, checked in order: ValidaLogin, then
	 * RecuperarContraseña, then RegistrarDispositivo; a bundle with none of them only dismisses
	 * the dialog.
	 */
	private BroadcastReceiver receiver =new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			
			Bundle bundle = intent.getExtras();

			// Runs before any key check, so the wait dialog closes even when the extras match no
			// branch.
			if (dialogWait != null)
				dialogWait.dismissAllowingStateLoss();

			if (bundle != null
					&& bundle.containsKey("ValidaLogin.Resultado")) {
				String result = bundle
						.getString("ValidaLogin.Resultado");

				// The raw service answer is handed to AuthTokenGuardar, and a true result from
				// guardar() is the only path counted as a successful login.
				AuthTokenGuardar authTokenGuardar = new AuthTokenGuardar(result);

				if (authTokenGuardar.guardar()) {
					if (getView() == null) return; // sin la pantalla no hay usuario ni contraseña que guardar
					Configuracion conf = StartApplication.getConfiguracion();
					
					String usuario = ((TextView) getView().findViewById(
							R.id.loginUsuario)).getText().toString();
					
					String password = ((TextView) getView().findViewById(
							R.id.loginContraseña)).getText().toString();
					
					// The device counts as already registered only when a license id is stored and
					// the stored user is non-empty and equal to the typed one; for example stored
					// "ana" with typed "ana" closes the screen here, while typed "beto" or an
					// empty stored user goes to RegistrarDispositivo.
					if (conf.getString("idLicencia").length() > 0
							&& conf.getString("usuario").length() > 0 
							&& conf.getString("usuario").equals(usuario)) {

						conf.setString("usuario", usuario);
						conf.setString("contraseña", password); 
						// An empty stored name falls back to the user, so the name value is
						// non-empty after a login.
						if (conf.getString("nombre").length() == 0) conf.setString("nombre", usuario);

						// The fragment is removed from the back stack before the listener is told,
						// so the host reacts with this screen already gone.
						getActivity().getSupportFragmentManager()
								.popBackStack();
						
						loginListener.onLoginDone();

						// A URL of two characters or fewer counts as unset, so "" or "-" starts no
						// account check service.
						if (conf.getString("CtaCteValidarURL").length() > 2) {
							Intent ctacteIntent = new Intent(getActivity(),
									CtaCteChequear.class);
							getActivity().startService(ctacteIntent);
						}
					} else {
						// The device is registered with an empty name and phone "0"; its answer
						// comes back through the RegistrarDispositivo branch below.
						Intent intent2 = new Intent(getActivity(),
								RegistrarDispositivo.class);

						intent2.putExtra(
								"RegistrarDispositivo.Usuario",
								usuario);
						intent2.putExtra(
								"RegistrarDispositivo.Contraseña",
								password);
						intent2.putExtra(
								"RegistrarDispositivo.Nombre",
								"");
						intent2.putExtra(
								"RegistrarDispositivo.Telefono",
								"0");

						getActivity().startService(intent2);

					}

				} else {
					// A result longer than one character is read as a server rejection; null,
					// empty or one character is reported as a connection failure.
					if (result != null  && result.length() > 1) {
						showDialog("Usuario o Contraseña Incorrectos");
					} else {
						showDialog("Error en la conexión, intente nuevamente");
					}
				}

			} else if (bundle != null
					&& bundle.containsKey("RecuperarContraseña.Resultado")) {
				String result = bundle
						.getString("RecuperarContraseña.Resultado");

				try {
					// A body that is not JSON or lacks Status throws JSONException and ends in the
					// same generic error as a non-OK status.
					JSONObject json = new JSONObject(result);
					if (json.getString("Status").equals("OK")) {
						showDialog("La contraseña fue enviada a su mail");	
					} else {
						showDialog("Ocurrió un error, intentelo nuevamente");
					}
				} catch (JSONException e) {
					Start.log("Login.OnReceive", e);
					showDialog("Ocurrió un error, intentelo nuevamente");
				}
				
			}else if (bundle != null
					&& bundle.containsKey("RegistrarDispositivo.Resultado")) {
				String result = bundle.getString("RegistrarDispositivo.Resultado");

				AuthTokenGuardar authTokenGuardar = new AuthTokenGuardar(
						result);

				if (authTokenGuardar.guardar()) {
					
					// The broadcast can arrive when the fragment has no view, so the fields are
					// read only when both the view and the user field exist; otherwise the token
					// is kept but nothing else happens.
					View lastUsuarioView = getView();
					
					if (lastUsuarioView != null) {
						
						TextView t = (TextView) getView().findViewById(R.id.loginUsuario);
						
						if (t != null) {
							
							String usuario = ((TextView) getView()
									.findViewById(R.id.loginUsuario)).getText()
									.toString();
							
							String password = ((TextView) getView().findViewById(
											R.id.loginContraseña)).getText()
											.toString();
							
							Configuracion conf = StartApplication.getConfiguracion();
							
							conf.setString("usuario", usuario);
							conf.setString("contraseña", password);
							if (conf.getString("nombre").length() == 0) conf.setString("nombre", usuario);
	
							getActivity().getSupportFragmentManager()
									.popBackStack();
	
							loginListener.onLoginDone();
						}
					}

				} else {
					// Unlike the validation branch, any non-empty result here counts as a
					// rejection; only null or empty means a connection error.
					if (result != null  && result.length() > 0) {
						showDialog("Usuario o Contraseña Incorrectos");
					} else {
						showDialog("Error de conexión, intente nuevamente");
					}
				}

			}

		}
	};
	/**
	 * The host activity, cast in onAttach; the receiver calls onLoginDone on it after a successful
	 * login.
	 */
	private LoginListener loginListener;
	private Start start;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    // A host that does not implement LoginListener fails at attach time with a message naming
	    // the activity, rather than later in the receiver.
	    try {
	    	loginListener = (LoginListener)activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement LoginListener");
	    }
	    showBarraAbajo(false);
	}
	
	
	@Override
	public View onCreateView (final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		final View view = inflater.inflate(R.layout.login, container, false);
		
		Button btnOk = (Button)view.findViewById(R.id.loginBotonIngresar);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are read from the inflated view at click time, so whatever is typed
				// when the button is pressed is what gets validated.
				String usuario = ((TextView) view.findViewById(
						R.id.loginUsuario)).getText().toString();
				
				String password = ((TextView) view.findViewById(
						R.id.loginContraseña)).getText().toString();
				
				validarLogin(usuario, password);
			}
		});
		
		txtUsuario = (EditText)view.findViewById(R.id.loginUsuario);
		// The stored user pre-fills the field; a value longer than two characters locks it, so a
		// known user can only retype the password, while "" leaves it editable.
		String strUsuario = StartApplication.getConfiguracion().getString("usuario");
		
		txtUsuario.setText(strUsuario);
		if (strUsuario.length() >2) {
			txtUsuario.setEnabled(false);
		}
		
		Button btnRecuperar = (Button)view.findViewById(R.id.loginBotonRecuperar);
		btnRecuperar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Start) getActivity()).RecuperarContra();
			}
		});
		
		
		
		CheckBox clickPassword = (CheckBox) view.findViewById(R.id.password_view_checkBox);
		clickPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText password_text = (EditText)view.findViewById(R.id.loginContraseña);
				
				// password_view is assigned below, after this listener is set, but a click can
				// only happen once the view is shown, so the field is set by then.
				if(password_view.isChecked()){
					// Toggles between visible and masked input depending on the checkbox state at
					// the moment of the click.
					password_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else{
					password_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
					
			}
		});
		
		password_view=(CheckBox) view.findViewById(R.id.password_view_checkBox);
		
		return view;
	}
	
	

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The receiver gets only intents with these three actions; within them the branch is
		// chosen by the extras key.
		IntentFilter iF = new IntentFilter("ar.com.ixmerix.taxivoyall.servicios.ValidaLogin");
		iF.addAction("ar.com.ixmerix.taxivoyall.servicios.RegistrarDispositivo");
		iF.addAction("ar.com.ixmerix.taxivoyall.servicios.RecuperarContraseña");
		StartApplication.registrarReceptor(getActivity(), receiver, iF);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration made in onCreate, so the receiver stops getting answers once
		// the fragment is destroyed.
		getActivity().unregisterReceiver(receiver);
		
	}

	/**
	 * Shows the wait dialog before starting the service; the dialog is dismissed by the receiver
	 * when the answer broadcast arrives.
	 */
	private void validarLogin(String usuario, String password) {
		dialogWait = new WaitDialogFragment();

		Bundle b = new Bundle();
		b.putString("MyDialogFragmentWaitText",
				"Espere... Validando Usuario");
		dialogWait.setArguments(b);

		dialogWait
				.show(getActivity().getSupportFragmentManager(), "dialogWaiting");

		Intent intent = new Intent(getActivity(), ValidaLogin.class);
		intent.putExtra("ValidaLogin.Usuario", usuario);
		intent.putExtra("ValidaLogin.Contraseña", password);

		getActivity().startService(intent);

	}


	/**
	 * The user field must hold more than three characters, so "a@b" is rejected with a message and
	 * nothing is sent.
	 */
	public void recuperarContraseña() {
		String usuario = ((TextView) getView().findViewById(R.id.loginUsuario)).getText().toString();
		
		if (usuario.length() > 3) {
			dialogWait = new WaitDialogFragment();

			Bundle b = new Bundle();
			b.putString("MyDialogFragmentWaitText",
					"Espere... Enviando datos al servidor");
			dialogWait.setArguments(b);

			dialogWait.show(getActivity().getSupportFragmentManager(), "dialogWaiting");

			Intent intent = new Intent(getActivity(),RecuperarContrasena.class);

			intent.putExtra("RecuperarContraseña.USUARIO", usuario);
			
			getActivity().startService(intent);
		} else
			showDialog("Por favor ingrese un email válido");
	}


	/**
	 * The empty body writes nothing into the bundle and does not call the superclass.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {


	}

}
