/*
 * Screen where the user enters an area code and phone number to receive an SMS verification code.
 * On creation it asks for READ_SMS permission. The verify button checks that both fields add up to
 * ten characters and stores them in the configuration. It then starts the
 * VerificarCodigoNuevamente service with the two values joined and replaces itself with
 * VerificarCodigo, which waits for the code.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.servicios.VerificarCodigoNuevamente;

public class VerificarNumero extends AbstractFragment {
    
    public static final String TAG = "VerificarNum"; 

    private VerificarNumListener listener;

    private WaitDialogFragment dialogWait = null;
    
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        requestSmsPermission();
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		showBarraAbajo(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setVerificarNumListener(VerificarNumListener listener) {
        this.listener = listener;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.verificar_num, container, false);

		Button btnV = (Button) view.findViewById(R.id.verificarNum);
		
		
		btnV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
				Intent verificarCodigo = new Intent(getActivity(), VerificarCodigoNuevamente.class);
				
				String telefono = ((EditText) view.findViewById(R.id.verificarNroTelefono)).getText().toString();
				String caracteristica = ((EditText) view.findViewById(R.id.verificarNroCaracteristica)).getText().toString();
				Configuracion conf = StartApplication.getConfiguracion();
				// Checks only the combined length; for example, "11" plus "12345678" passes. The
				// characters are not checked to be digits.
				if ((telefono.length() + caracteristica.length()) == 10){
				// Stored so that VerificarCodigo can show the number and reenviarCod can send it
				// again.
				conf.setString("telefono",telefono);
				conf.setString("caract",caracteristica);
				dialogWait = new WaitDialogFragment();
				Bundle b = new Bundle();
				b.putString("MyDialogFragmentWaitText", "Espere... Enviando Codigo");
				dialogWait.setArguments(b);
				dialogWait.show(getActivity().getSupportFragmentManager(), "dialogWaiting");
				verificarCodigo.putExtra("RegistrarDispositivo.Telefono", caracteristica + telefono);

				// VerificarCodigo listens for a broadcast under this service's class name once the
				// transaction below creates it.
				getActivity().startService(verificarCodigo);
				
				// Closes this screen's wait dialog only while resumed; VerificarCodigo shows its
				// own wait dialog when it is created.
				dismissWait();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				String tag = VerificarCodigo.TAG;
				Fragment fragment = new VerificarCodigo();
				ft.replace(R.id.content_frame, fragment, tag);
				ft.commit();
	
				} else {
					showDialog("Por favor ingrese un nro de celular válido");
				}
			}
		});
		
		
						
		return view;
	}
	/**
	 * Skipped when the fragment is not resumed, because a plain dismiss could throw after state is
	 * saved.
	 */
	private void dismissWait(){
		if (dialogWait != null && isResumed())
          dialogWait.dismiss();
	}
	
	
	/**
	 * Request code passed to requestPermissions, used to match the permission result.
	 */
	final int MY_PERMISSIONS_REQUEST_READ_SMS = 23;
	
	private void requestSmsPermission() {

		
		int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
		        Manifest.permission.READ_SMS);
		// Requests READ_SMS only when it is not granted and Android reports that no rationale is
		// needed; otherwise nothing is asked.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// SMS permission has not been granted.

	    	// Only ask when no rationale has to be shown.
	    	if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
	    	        Manifest.permission.READ_SMS)) {

	    		ActivityCompat.requestPermissions(getActivity(),new String[] {Manifest.permission.READ_SMS},
	    				MY_PERMISSIONS_REQUEST_READ_SMS);
	    	}
		}
    }
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			
		}
		
	};
}
