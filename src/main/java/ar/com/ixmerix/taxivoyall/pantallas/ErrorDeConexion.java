/*
 * Shows a connection error alert over an otherwise empty activity, and finishes the activity when
 * the alert is accepted, backed out of or stopped.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import ar.com.ixmerix.taxivoyall.R;

public class ErrorDeConexion extends Activity {
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
                
        
        MiAlertDialog alertDialog = new MiAlertDialog(this);
        alertDialog.setTitle("Error de Conexión"); 
        alertDialog.setMessage("Por favor intente nuevamente");
        alertDialog.setIcon(R.drawable.taxivoy_icon_noti);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
                ErrorDeConexion.this.finish();
            } });
        alertDialog.show();
    }
    
    /**
     * Ties the dialog's lifetime to the activity: leaving it with the back key, or by any path
     * that stops it, also finishes the host, so no blank screen remains.
     */
    private class MiAlertDialog extends AlertDialog
    {

		protected MiAlertDialog(Context context) {
			super(context);
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			ErrorDeConexion.this.finish();
		}

		@Override
		protected void onStop() {
			super.onStop();
			ErrorDeConexion.this.finish();
		}  
    }

}
