/*
 * Collects the pickup address for a trip order. Street and height arrive in the fragment
 * arguments, floor and detail are typed in, and an account holder may pick how to pay. Pressing
 * the order button checks the height against the stored "altura" and checks the payment choice. It
 * then queues a back-stack pop and passes this fragment to the host activity's
 * DireccionDialogFragmentListener, which reads the entered values through the public getters. The
 * host must implement that listener, because onAttach casts the activity to it.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

import java.util.Calendar;

public class DomicilioDetalleFragment extends AbstractFragment {

	public static final String TAG = "DialogFragmentDireccion";
	private Spinner spinner;
	private AppCompatSpinner spinFormasDePago;
	/**
	 * Argument keys; only the street (a String) and the height (an int) are read in this class.
	 */
	public static final String DOMICILIO_CALLE = "DomicilioCalle";
	public static final String DOMICILIO_ALTURA = "DomcilioAltura";
	public static final String DOMICILIO_DETALLE = "DomicilioDetalle";
	public static final String DOMICILIO_FECHA = "DomicilioFecha";
	public static final String DOMICILIO_PISO = "DomicilioPiso";
	private DireccionDialogFragmentListener botonClickListener;
	private EditText txtDomicilioCalle;
	private EditText txtDomicilioAltura;
	private EditText txtDomicilioPiso;
	private EditText txtDomicilioDetalle;
	private Spinner spinCalle;
	private RadioButton radio1;
	private RadioButton radio2;
	private String fechaDiferido;
	private TextView formadepagoText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			botonClickListener = (DireccionDialogFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DireccionDialogFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.domicilio_detalle, container,
				false);

		txtDomicilioCalle = (EditText) view
				.findViewById(R.id.domicilioCalle);
		spinCalle = (Spinner) view.findViewById(R.id.domicilioSpinnerCalle);

		boolean direccion = false;

		radio1 = (RadioButton) view
				.findViewById(R.id.radio1);
		radio2 = (RadioButton) view
				.findViewById(R.id.radio2);
		formadepagoText = (TextView) view
				.findViewById(R.id.formadepago);

		// With the flag false, the street spinner is hidden and the street field cannot be edited,
		// so the street comes only from the arguments.
		if (!direccion) {
			spinCalle.setVisibility(View.GONE);
			txtDomicilioCalle.setEnabled(false);
		}
		else {
			spinCalle
					.setAdapter(new CallesAutoCompleteAdapter(getActivity(),
							android.R.layout.simple_dropdown_item_1line,
							txtDomicilioCalle));
		}
		txtDomicilioAltura = (EditText) view
				.findViewById(R.id.domicilioAltura);

		Bundle bundle = getArguments();
		if (bundle != null) {
			txtDomicilioCalle.setText(bundle
					.getString(DOMICILIO_CALLE));
			// Bundle.getInt gives 0 for a missing key, so the height field stays empty unless a
			// positive height was passed; 0 or -5, for example, leaves it blank.
			int altura = bundle
					.getInt(DOMICILIO_ALTURA);
			if (altura > 0) {
				txtDomicilioAltura.setText(altura + "");
			}
		}

		// Added after the initial setText, so filling in the arguments does not show the spinner.
		// Any later change to the street text makes the spinner visible, and from then on getCalle
		// and the order check use the spinner instead of the text field.
		txtDomicilioCalle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				spinCalle.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		txtDomicilioPiso = (EditText) view.findViewById(R.id.domicilioPiso);

		txtDomicilioDetalle = (EditText) view
				.findViewById(R.id.domicilioDetalle);

		Button btnPedido = (Button) view
				.findViewById(R.id.domicilioBotonPedido);

		btnPedido.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				Configuracion conf = StartApplication.getConfiguracion();

				// An empty field gives -1, which is too far from any stored altura.
				int  alturaTxt = getAltura();
				int alturaReal = conf.getInt("altura");

				// Both bounds are strict: with a stored altura of 1500, heights 1301 to 1699 pass,
				// while 1300 and 1700 show the message below.
				if (alturaTxt < (alturaReal + 200) && alturaTxt > (alturaReal - 200)){
					String ctacteNro = conf.getString("CtaCteNroCuenta");

					// An account holder must choose account or cash before ordering.
					if (!radio1.isChecked() && !radio2.isChecked() && ctacteNro.length()>0) {
						((Start) getActivity()).FormaDePago();
					} else if (spinCalle.getVisibility() == View.VISIBLE
									&& spinCalle.getSelectedItemId() == Spinner.INVALID_ROW_ID) {
						showDialog("Debe seleccionar una calle válida");
					} else {
						// The pop is only queued, so the listener still reads this fragment's fields, and a
						// message it shows comes after the pop instead of being popped with it.
						getActivity().getSupportFragmentManager().popBackStack();
						botonClickListener.onBotonPedidoClick(DomicilioDetalleFragment.this);
					}
				}
				else {
					showDialog("La altura no debe tener una diferencia de 200 con su altura actual");
				}
			}
		});

		// The same account number the order button reads; when it is empty, the label and both
		// radio buttons are hidden.
		String ctacteNro = StartApplication.getConfiguracion().getString("CtaCteNroCuenta");


		// Only an account holder chooses how to pay.
		if (ctacteNro.length()>0) {
		} else {
			formadepagoText
					.setVisibility(View.GONE);
			radio1.setVisibility(View.GONE);
			radio2.setVisibility(View.GONE);
		}

		// In a debuggable build the payment choice is hidden whatever the account number.
		if (Start.isDebuggable) {
			formadepagoText
					.setVisibility(View.GONE);
			radio1.setVisibility(View.GONE);
			radio2.setVisibility(View.GONE);
		}

		return view;
	}

	private void diferidoSetearHora() {
		TimeDialogFragment ddf = new TimeDialogFragment();
		ddf.setTimeDialogFragmentListener(new TimeDialogFragmentListener() {

			@Override
			public void timeDialogFragmentTimeSet(Calendar date) {
			}
		});
		ddf.show(getActivity().getSupportFragmentManager(),
				"time picker dialog fragment");

	}

	/**
	 * Reads the spinner's selected item while the spinner is shown, otherwise the street text
	 * field.
	 */
	public String getCalle() {
		return (spinCalle.getVisibility() == View.VISIBLE) ? spinCalle
				.getSelectedItem().toString() : txtDomicilioCalle.getText()
				.toString();
	}

	/**
	 * Returns -1 for an empty field, otherwise the text parsed as an int.
	 */
	public int getAltura() {
		return (txtDomicilioAltura.getText().toString().length() > 0) ? Integer
				.parseInt(txtDomicilioAltura.getText().toString()) : -1;
	}

	/**
	 * True when the first radio button, the account option, is checked; false covers both the
	 * other option and no choice at all.
	 */
	public boolean isCtaCte() {
		return radio1.isChecked();
	}

	public String getPiso() {
		return txtDomicilioPiso.getText().toString();
	}

	public String getDetalle() {
		return txtDomicilioDetalle.getText().toString();
	}

	public String getFecha() {
		return "";
	}
}
