/*
 * Settings screen that shows the stored name and user and saves the GPS-at-start checkbox at once.
 * It also changes the password through the CambiarPassword service and switches development mode
 * from taps on the version text. A password change stores the typed value, shows a wait dialog and
 * starts the service. The receiver, registered in onCreate and removed in onDestroy, gets a
 * broadcast carrying a JSON result. The new password is saved to configuration only when that
 * result's Status is "OK".
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.servicios.CambiarPassword;

import org.json.JSONObject;

public class ConfiguracionFragment extends AbstractFragment {
	public static final String TAG = "Configuracion";
	private TextView usuarioConf;
	private TextView emailConf;
	/**
	 * Created by the change-password click and closed by the receiver.
	 */
	private WaitDialogFragment dialogWait = null;
	/**
	 * Never reset, so from the seventh tap on, every tap toggles the mode again.
	 */
	private int clicks = 0;
	/**
	 * Holds the password typed at click time, so the receiver saves that value even if the field
	 * changes while the service runs.
	 */
	private String nuevaContraseña;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();

			// Any broadcast closes the wait dialog while the fragment is resumed, even one without
			// a result extra.
			if (dialogWait != null && isResumed()) {
				dialogWait.dismiss();
			}
			if (data != null
					&& data.containsKey("CambiarPassword.Resultado")) {
				String datos = data.getString("CambiarPassword.Resultado");
				try {
					JSONObject source = new JSONObject(datos);
					// Only an exact "OK" counts as success. A missing Status key throws and takes
					// the error path below.
					if (source.getString("Status").equals("OK")) {
						showDialog(
										"Contrase\u00f1a cambiada con \u00e9xito, necesitar\u00e1 la nueva contrase\u00f1a la pr\u00f3xima vez que inicie sesi\u00f3n");

						// Reached only on success, so a failed change keeps the old stored
						// password.
						StartApplication.getConfiguracion().setString("contraseña", nuevaContraseña);
					} else {
						showDialog(
										"Ocurri\u00f3 un error cambiando la contrase\u00f1a, intente nuevamente");
					}
				} catch (Exception e) {
					Start.log("ConfiguracionFragment", e);
					showDialog(
									"Ocurri\u00f3 un error cambiando la contrase\u00f1a, intente nuevamente");
				}
				if (dialogWait != null) {
					dialogWait.dismiss();
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receives broadcasts with this action for the whole life of the fragment instance, not
		// only while its view exists.
		getActivity().registerReceiver(
				receiver,
				new IntentFilter(
						"ar.com.ixmerix.taxivoyall.servicios.CambiarPassword"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout
		View view = inflater.inflate(R.layout.configuracion, container, false);
		Start.enmenu = true;
		
		//acutalizamos el estado de gps en el inicio
		final CheckBox btnGps = (CheckBox) view.findViewById(R.id.configuracionGpsInicio);
		
		//cargar la configuracion para obtener nombre y email
		Configuracion conf = StartApplication.getConfiguracion();
		
		
		usuarioConf = (TextView) view.findViewById(R.id.usuarioConf);
		usuarioConf.setText(conf.getString("nombre"));
		emailConf = (TextView) view.findViewById(R.id.emailConf);
		emailConf.setText(conf.getString("usuario"));
		
		// The checkbox starts from the stored flag. Each click writes the new checked state
		// straight back.
		btnGps.setChecked(conf.getBoolean("ConfiguracionGpsInicio"));
		btnGps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Configuracion conf = StartApplication.getConfiguracion();
				conf.setBoolean("ConfiguracionGpsInicio", ((CheckBox)v).isChecked());
			}
		});
		final EditText txtContraseña = (EditText) view.findViewById(R.id.configuracionContraseña);
		view.findViewById(R.id.configuracionCambiarContraseña).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nuevaContraseña = txtContraseña.getText().toString();
				dialogWait = new WaitDialogFragment();
				Bundle b = new Bundle();
				b.putString("MyDialogFragmentWaitText", "Espere... Cambiando Contrase\u00f1a");
				dialogWait.setArguments(b);
				dialogWait.show(getActivity().getSupportFragmentManager(), "dialogWaiting");
				Intent intent = new Intent(getActivity(), CambiarPassword.class);
				// The service receives the new password under the CambiarPassword.CONTRASEÑA key.
				intent.putExtra(CambiarPassword.CONTRASEÑA, nuevaContraseña);
				getActivity().startService(intent);
			}
		});
		TextView txtVersion = (TextView) view.findViewById(R.id.configuracionVersion);
		// A partir del septimo toque alterna el modo desarrollo
		txtVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clicks++;
				// The seventh tap turns the mode on if it was off, the eighth turns it back off,
				// and so on.
				if (clicks >= 7) {
					Configuracion conf = StartApplication.getConfiguracion();
					if (conf.getBoolean("desarrollo")) {
						conf.setBoolean("desarrollo", false);
						Toast.makeText(getActivity(), "Ahora sos usuario normal", Toast.LENGTH_SHORT).show();
					} else {
						conf.setBoolean("desarrollo", true);
						Toast.makeText(getActivity(), "Ya sos todo un desarrollador", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		try {
			// If the package cannot be found, the error is logged and the text keeps its layout
			// value.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			txtVersion.setText("Version: " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Start.log("ConfiguracionFragment", e);
		}
		return view;
	}
}
