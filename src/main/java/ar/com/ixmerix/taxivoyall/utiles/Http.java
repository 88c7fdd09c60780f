/*
 * Sends a form-encoded POST and returns the response body as text. downloadString appends the
 * device UUID and app version to the caller's variables. It reads a 200 or 201 body fully into
 * memory as UTF-8, optionally reporting progress to an HttpProgressListener. Other status codes
 * and any exception give an empty string, and isErrorDeConexion tells whether an exception has
 * happened on this instance.
 */
package ar.com.ixmerix.taxivoyall.utiles;

import android.content.Context;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Http {
	Context context;
	/**
	 * Set to true by any exception in downloadString and never cleared, so it covers every call
	 * made on the same instance.
	 */
	private boolean errorDeConexion = false;
	

	public String downloadString(String strUrl, String variables, HttpProgressListener progreso) {
		StringBuffer b = new StringBuffer();
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection httppost = null;
		// las variables no se registran porque llevan el AuthToken
		Start.log("http:url=" + strUrl);
		try {
			URL url = new URL(strUrl);
			URLConnection connection = url.openConnection();
			// Only the connect step is bounded; no read timeout is set, so a slow reply can block
			// the calling thread.
			connection.setConnectTimeout(20000);
	        httppost = (HttpURLConnection) connection;
	        httppost.setDoInput(true);
	        httppost.setDoOutput(true);
	        httppost.setRequestMethod("POST");
			Configuracion conf = StartApplication.getConfiguracion();
			String toSend = variables+"&UUID="+conf.getString("IMEI")+"&Version="+Start.Version;
			os = httppost.getOutputStream();
	        os.write(toSend.getBytes());
	        // Closing the output ends the request body before getResponseCode waits for the reply.
	        if (os != null){
	        	os.close();
	        }
			switch (httppost.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_CREATED:
				// This is -1 when the server does not send a length; then no progress is reported.
				int filesize = httppost.getContentLength();
				is = httppost.getInputStream();

				ByteArrayOutputStream recibido = new ByteArrayOutputStream();
				int ch;
				int bytes = 0;
				while ((ch = is.read()) != -1) {
					bytes++;
					recibido.write(ch);
					// Reported every 64 bytes as a whole percentage, e.g. 640 of 1000 bytes gives
					// 64.
					if (bytes % 64 == 0 && progreso != null && filesize > 0)
						progreso.updateProgress(bytes * 100 / filesize);
				}
				b.append(recibido.toString("UTF-8"));
				break;
			default:
				Start.log("http::" +httppost.getResponseMessage());
				break;
			}
			Start.log("Http.b=" + b.toString());
			return b.toString();
		} catch (Exception e) {
			errorDeConexion = true;
			Start.log("Http", e);
		}  finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
				if (httppost != null)
					httppost.disconnect();
			} catch (Exception e) {
				Start.log("http.finally", e);
			}
		}
		return "";
	}

	public boolean isErrorDeConexion() {
		return errorDeConexion;
	}
	
}
