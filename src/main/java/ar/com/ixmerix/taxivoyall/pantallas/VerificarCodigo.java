/*
 * Screen where the user confirms a phone number with a four-digit code sent by SMS. On creation it
 * registers one receiver for two broadcast actions and shows a wait dialog. A broadcast with a
 * server result restarts the retry countdown and schedules a 30-second notice, and a broadcast
 * carrying the SMS code fills the four boxes. The countdown lasts 60 or 300 seconds depending on
 * the stored validar_oportunidad count, and enEspera keeps the resend and change-number actions
 * blocked until it ends. Confirming compares the typed digits with the stored Codigo and, on a
 * match, moves to MapaFragment.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.servicios.CtaCteChequear;
import ar.com.ixmerix.taxivoyall.servicios.VerificarCodigoNuevamente;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificarCodigo extends AbstractFragment {
	
    public static final String TAG = "VerificarCodigo"; 

    /**
     * Host activity, cast in onAttach, or a replacement passed to setVerificarCodigoListener.
     */
    private VerificarCodigoListener listener;

    private EditText charCode1,charCode2,charCode3,charCode4;
    
	private WaitDialogFragment dialogWait=null;
	private DialogFragmentComun dialogNoti=null;
	
	private TextView waitingbartext;
	private TextView esperatxt;
	private TextView verTEL;
	private ProgressBar waitingbar;
	/**
	 * Value pushed to waitingbar on each countdown tick; progressbar resets it to the bar maximum.
	 */
	private int progress = 60;
	/**
	 * True while the countdown runs; the clickable text links act only after onFinish sets it
	 * false.
	 */
	private boolean enEspera=true;
	/**
	 * Latest countdown started by progressbar; onDestroy cancels it.
	 */
	private CountDownTimer cuentaRegresiva;
	
	private Button btnC;
	private Button btnV;
	
	Handler primerAviso = new Handler();
	
	/**
	 * Runs the delayed no-SMS notice posted by dismissWait(false).
	 */
	Handler segundoAviso = new Handler();
	
	/**
	 * True after onPause and false after onResume, so the delayed notice is not shown while the
	 * fragment is paused.
	 */
	boolean mIsStateAlreadySaved = false;
	/**
	 * Set instead of showing the notice when it comes due while paused; onResume resets it.
	 */
	boolean mPendingShowDialog = false;
	
   	/**
   	 * Empty body, so neither this fragment nor the base class writes anything into outState.
   	 */
   	@Override

   	public void  onSaveInstanceState(Bundle  outState) {

   	} 
   	
   	/**
   	 * With false, posts a check for 30 seconds later that, unless the fragment is paused, closes
   	 * the wait dialog and shows the Sms_no_llega notice. With true, clears what is queued on both
   	 * handlers and closes the wait dialog if one exists, otherwise the notice dialog.
   	 */
   	private void dismissWait(boolean msg){
   		if (!msg){
   			segundoAviso.postDelayed(new Runnable(){
   				@Override
   				public void run(){
   					 if (mIsStateAlreadySaved) {
   				            mPendingShowDialog = true;
   				        } else {
   				        	// dismissAllowingStateLoss avoids the IllegalStateException a plain
   				        	// dismiss can throw once state has been saved.
   				        	dialogWait.dismissAllowingStateLoss();
   				    		dialogNoti = new DialogFragmentComun();
   				    		Bundle b = new Bundle();
   				    		b.putString("MyDialogFragmentText", getResources().getString(R.string.Sms_no_llega));
   				    		dialogNoti.setArguments(b);
   				    		dialogNoti.show(getActivity().getSupportFragmentManager(), "dialogWaiting");
   				    		
   				        }
   				}
   			}, 30*1000);
   		}else{
   			primerAviso.removeMessages(0);
   			segundoAviso.removeMessages(0);
   			
   			if (dialogWait != null && isResumed())
   				dialogWait.dismissAllowingStateLoss();
   			else if (dialogWait != null){
   				dialogWait.dismissAllowingStateLoss();
   			}else if (dialogNoti !=null){
   				dialogNoti.dismissAllowingStateLoss();
   			}
   		}
   	}
	
	/**
	 * Serves both registered actions; one intent may carry either extra or both, and each is
	 * handled on its own.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			
			if (bundle != null && bundle.containsKey("RegistrarDispositivo.Resultado")) {
				waitingbar.setProgress(60);
				// Starts the 30-second no-SMS timer alongside the fresh countdown.
				dismissWait(false);
				enEspera=true;
				// Locks resend and change-number until the new countdown's onFinish enables them
				// again; half alpha shows them as disabled.
				btnC.setEnabled(false);
				btnV.setEnabled(false);
				btnC.setAlpha(0.5f);
				btnV.setAlpha(0.5f);
				progressbar();
				String result = bundle.getString("RegistrarDispositivo.Resultado");
				JSONObject response;
				try {
					response = new JSONObject(result);
					if (response != null) {
						response.has("CodigoAct");
					}

				} catch (JSONException e1) {
					Log.d("VerificarCodigo", "receiver", e1);
				}
				
			}
			// The SMS extra must hold at least four characters, and only the first four are shown,
			// one per box; for example, "4821" fills 4, 8, 2 and 1.
			if (bundle != null && bundle.containsKey("RegistrarDispositivo.SMS")){
				dismissWait(true);
				String code = bundle.getString("RegistrarDispositivo.SMS");
				String[] res = new String[code.length()];
				
				for (int i =0;i< code.length();i++){
					res[i] = Character.toString(code.charAt(i));
				}
			
				charCode1.setText(res[0]);
					charCode2.setText(res[1]);
						charCode3.setText(res[2]);
							charCode4.setText(res[3]);
							// Puts focus and the cursor after the text in the last box.
							charCode4.requestFocus();
	  					charCode4.setSelection(charCode4.getText().length());
				}
		
			
		}

	};
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Both actions go to the same receiver, which is registered on the activity here and
		// unregistered in onDestroy.
		getActivity().registerReceiver(receiver, new IntentFilter("ar.com.ixmerix.taxivoyall.servicios.VerificarCodigoNuevamente"));
		getActivity().registerReceiver(receiver, new IntentFilter("ar.com.ixmerix.taxivoyall.servicios.SmsReceiver"));
		// Shown as soon as the fragment is created, before any view exists; the receiver later
		// closes it through dismissWait.
		dialogWait = new WaitDialogFragment();
		Bundle bb = new Bundle();
		bb.putString("MyDialogFragmentWaitText", "Espere... Enviando Codigo");
		dialogWait.setArguments(bb);
	    dialogWait.show(getActivity().getSupportFragmentManager(), "dialogWaiting");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// VerificarCodigoListener.
		listener = (VerificarCodigoListener) activity;
		showBarraAbajo(false);
	}
	@Override
	public void onResume() {
	    super.onResume();

	    mIsStateAlreadySaved = false;

	    if(mPendingShowDialog) {
	        mPendingShowDialog = false;
	    }
	    // The root view has to be focusable to get key events for the listener below; returning
	    // false leaves every key to normal handling.
	    this.getView().setFocusableInTouchMode(true);
	    this.getView().requestFocus();
	    this.getView().setOnKeyListener( new View.OnKeyListener()
	    {
	        @Override
	        public boolean onKey( View v, int keyCode, KeyEvent event )
	        {
	            if( keyCode == KeyEvent.KEYCODE_HOME )
	            {
	            	Toast.makeText(VerificarCodigo.this.getView().getContext(),"665656565", Toast.LENGTH_LONG).show();
	            }
	            return false;
	        }
	    } );
	    
	}

	@Override
	public void onPause() {
	    super.onPause();

	    mIsStateAlreadySaved = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		if (cuentaRegresiva != null) {
			cuentaRegresiva.cancel();
		}
	}

	public void setVerificarCodigoListener(VerificarCodigoListener listener) {
        this.listener = listener;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		progress= 60;
		final View view = inflater.inflate(R.layout.verificarcodigo, container, false);

		Button btnOk = (Button) view.findViewById(R.id.verificarCodigoBotonOk);
		
		charCode1 = (EditText)view.findViewById(R.id.charCode1);
		// Colour 0 is fully transparent, so selected text shows no highlight.
		charCode1.setHighlightColor(0);
		
		charCode2 = (EditText)view.findViewById(R.id.charCode2);
		charCode2.setHighlightColor(0);
		
		charCode3 = (EditText)view.findViewById(R.id.charCode3);
		charCode3.setHighlightColor(0);
		
		charCode4 = (EditText)view.findViewById(R.id.charCode4);
		charCode4.setHighlightColor(0);
		
		waitingbartext =(TextView)view.findViewById(R.id.waitingbartext);
		waitingbar =(ProgressBar)view.findViewById(R.id.waitingbar);
		
		verTEL = (TextView)view.findViewById(R.id.verTel);
		
		Configuracion conf = StartApplication.getConfiguracion();
		// Shows the stored area code and number with " 15" between them; reenviarCod sends the two
		// values joined with nothing between them.
		verTEL.setText("Verificar Telefono: " + conf.getString("caract") + " 15" + conf.getString("telefono"));
		
		esperatxt = (TextView)view.findViewById(R.id.espera);
		
		// Each ClickableSpan below covers a character range of this text, so changing the wording
		// shifts which words are clickable.
		Spannable span = Spannable.Factory.getInstance().newSpannable("Esperando a detectar automaticamente el SMS que le estamos enviando ahora mismo. En caso que no llege intente reenviar o verifique que el numero ingresado sea el correcto."); 
		ClickableSpan cs = new ClickableSpan() {
		                        
		      @Override
		      public void onClick(View widget) {
		    	  // Blocked with a toast until the countdown finishes, the same as the buttons.
		    	  if (VerificarCodigo.this.enEspera){
		    		  Toast.makeText(VerificarCodigo.this.getView().getContext(),"Espere a la cuenta regresiva", Toast.LENGTH_SHORT).show();
		    	  }else{	    		  
		    		  reenviarCod();
		    	  }
		      }
		};
		// Start and end are character indexes into the text above; the end index is exclusive.
		span.setSpan(cs,102, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan cs2 = new ClickableSpan() {
            
		      @Override
		      public void onClick(View widget) {
		    	  if (VerificarCodigo.this.enEspera){
		    		  Toast.makeText(VerificarCodigo.this.getView().getContext(),"Espere a la cuenta regresiva", Toast.LENGTH_SHORT).show();
		    	  }else{	    		  
		    		  cambiarNum();
		    	  }
		      }
		};
		span.setSpan(cs2,138, 170, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		esperatxt.setText(span);
		// LinkMovementMethod routes taps on the TextView to the ClickableSpans.
		esperatxt.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Joins the four boxes in order; for example, "0123" then parses to 123.
				String strCodigo = ((TextView) view.findViewById(R.id.charCode1)).getText().toString() 
									+	((TextView) view.findViewById(R.id.charCode2)).getText().toString()
									+	((TextView) view.findViewById(R.id.charCode3)).getText().toString()
									+	((TextView) view.findViewById(R.id.charCode4)).getText().toString();
				
				int codigo = 0;
				// Parses only 1 to 5 digits; anything else leaves codigo at 0, which never matches
				// because the stored code must be positive. For example, "12a4" stays 0 and shows
				// Código Inválido.
				if (strCodigo.length() > 0 && strCodigo.length() < 6 && strCodigo.matches("[0-9]+"))
					codigo = Integer.parseInt(strCodigo);

				Configuracion conf = StartApplication.getConfiguracion();
				int codigoGuardado = conf.getInt("Codigo");
				if (codigo == codigoGuardado && codigoGuardado > 0){
				
					// Notifies the host before clearing the pending flag and swapping in the map
					// screen.
					listener.onVerificarCodigoDone();
					// la verificacion ya no esta pendiente
					conf.setBoolean("VerificarCodigo", false);
					showBarraAbajo(true);
					
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					Fragment fragment = new MapaFragment();
					String tag = "MapaFragment";
					ft.replace(R.id.content_frame, fragment, tag);
					ft.commit();
					// Starts the CtaCteChequear service only when a URL longer than two characters
					// is configured.
					if (conf.getString("CtaCteValidarURL").length() > 2){
						Intent ctacteIntent = new Intent(getActivity(), CtaCteChequear.class);
						getActivity().startService(ctacteIntent);
					}
				}
				else {
					Toast.makeText(VerificarCodigo.this.getView().getContext(),"Código Inválido", Toast.LENGTH_LONG).show();
				}
					
			}
			
		});
		btnV = (Button) view.findViewById(R.id.cambiarNumerotel);
		btnC = (Button) view.findViewById(R.id.reenviarCodigo);
		btnV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cambiarNum();
				
				
			}
			
		});
		btnC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reenviarCod();
				
				
			}
			
		});

		
		progressbar();
						
		return view;
	}
	/**
	 * Returns to number entry by replacing the content frame with VerificarNumero.
	 */
	public void cambiarNum(){
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		String tag = VerificarNumero.TAG;
		Fragment fragment = new VerificarNumero();
		ft.replace(R.id.content_frame, fragment, tag);
		ft.commit();
		
	}
	/**
	 * Shows a wait dialog and asks the VerificarCodigoNuevamente service to resend, passing area
	 * code and number joined with nothing between them; the result comes back through the
	 * receiver.
	 */
	public void reenviarCod(){
		Intent verificarCodigo = new Intent(getActivity(), VerificarCodigoNuevamente.class);
		Configuracion conf = StartApplication.getConfiguracion();
		dialogWait = new WaitDialogFragment();
		Bundle b = new Bundle();
		b.putString("MyDialogFragmentWaitText", "Espere... Reenviando Codigo");
		dialogWait.setArguments(b);
	    dialogWait.show(getActivity().getSupportFragmentManager(), "dialogWaiting");
		verificarCodigo.putExtra("RegistrarDispositivo.Telefono", conf.getString("caract") + conf.getString("telefono"));

		getActivity().startService(verificarCodigo);
	}
	
	/**
	 * Starts a countdown with one-second ticks: 60 seconds while validar_oportunidad is below 2,
	 * otherwise 300. The bar maximum and progress are set to the same number of seconds.
	 */
	public void progressbar(){
		int tiempo = 1000 * 60;
		if (StartApplication.getConfiguracion().getInt("validar_oportunidad")<2){
			waitingbar.setMax(60);
			waitingbar.setProgress(60);
			progress = 60;
			tiempo = 1000*60;
		}else{
			waitingbar.setMax(300);
			waitingbar.setProgress(300);
			progress = 300;
			tiempo = 1000*300;
		}
		cuentaRegresiva = new CountDownTimer(tiempo, 1000) {

		     public void onTick(long millisUntilFinished) {
		    
		    	 // Above 60 seconds it shows minutes and the remaining seconds; for example,
		    	 // 125000 ms gives "2 min, 5 seg". At 60 seconds or less it shows seconds only.
		    	 if ( (millisUntilFinished/1000) > 60)
		    	 waitingbartext.setText("Intente de nuevo en: " + String.format("%d min, %d seg", 
		    			    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
		    			    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - 
		    			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
		    	 else
		    		 waitingbartext.setText("Intente de nuevo en: " + millisUntilFinished / 1000 + " seg" );
		    	 // progress starts at the maximum and drops by one per tick, so the bar empties in
		    	 // step with the seconds.
		    	 waitingbar.setProgress(progress);
		    	 progress--;
		     }

		     // Ends the wait: the links act again and both buttons are enabled at full opacity.
		     public void onFinish() {
		    	 waitingbartext.setText("Puede volver a intentaro");
		    	 enEspera=false;
		    	 btnC.setEnabled(true);
		 		btnV.setEnabled(true);
		 		btnC.setAlpha(1f);
		 		btnV.setAlpha(1f);
		     }
		  }.start();
	}
}
