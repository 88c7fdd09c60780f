package ar.com.ixmerix.taxivoyall.servicios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Recupera el SMS de Alta
 * 
 * @see RegistrarDispositivo 
 */
public class SmsReceiver extends BroadcastReceiver {

	public static final String NOTIFICATION		= "ar.com.ixmerix.taxivoyall.servicios.SmsReceiver";
	public static final String RESULTADO		= "RegistrarDispositivo.SMS";
	private String			   codex; // codigo	

	@Override
	public void onReceive(Context context, Intent intent) {
		 Bundle bundle = intent.getExtras();
		 String cuerpo = "";

		 if (bundle != null)
		 {

			 // Throws if the extras carry no "pdus" array.
			 Object[] pdus = (Object[]) bundle.get("pdus");
			 final SmsMessage[] msgs = new SmsMessage[pdus.length];
			 for (int i=0; i<msgs.length; i++) {
				 msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
				 // The parts are joined, so the phrase and the code may come in any of them.
				 cuerpo += msgs[i].getMessageBody();

			 }
			 // Compared in upper case, so the phrase matches in any letter case.
			 if (cuerpo.toUpperCase().contains("SU CODIGO DE ACTIVACION ES:")){
				 Log.wtf("SMS: ",",S,SS,S,S,,SS,,S,S,S,S,S,S,S,,S,S,S,,S,");
				 // Every digit in the body is kept, so digits elsewhere in the text join the code.
				 codex= cuerpo.replaceAll("[\\D]", ""); // borro todo que no sea numero
				 enviarCodigo(context);
			 }
		 }
	}
/*
 *  Envia un broadcast informando que se recibió un SMS de codigo de registración.
 * 
 */
	private void enviarCodigo(Context context) {
		// Broadcast limited to this package with the digits as a string.
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(RESULTADO, codex);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

}
