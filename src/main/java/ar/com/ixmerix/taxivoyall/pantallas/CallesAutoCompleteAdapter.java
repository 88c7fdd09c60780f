/*
 * Suggests street names for a text field by sending the typed text to a server and listing the
 * names it returns. Each edit of the watched EditText starts filtering. performFiltering queries
 * only for text longer than three characters or a non-negative integer, and autocomplete builds
 * the request from stored configuration and parses the JSON reply into names and ids.
 * publishResults swaps in the new name list. getItem and getItemId then read the names and the
 * parallel id list by position.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The adapter class for the AutoCompleteTextView.  Queries the server's
 * street list from the filter's background thread and shows the street
 * names in the dropdown list.
 */
public class CallesAutoCompleteAdapter extends ArrayAdapter<String> implements
		Filterable {
	private static final String LOG_TAG = "CallesAutoCompleteAdapter";

	/**
	 * Replaced as a whole in publishResults. getCount reports its size, so the dropdown shows only
	 * the last list that was published.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Kept parallel to the names, so the id at index i belongs to the name at index i.
	 * autocomplete clears and refills it on every query.
	 */
	private ArrayList<Integer> resultId = new ArrayList<Integer>();
	private EditText txtCalles;

	public CallesAutoCompleteAdapter(Context context, int textViewResourceId,
			final EditText editTextCalles) {
		super(context, textViewResourceId);
		txtCalles = editTextCalles;
		txtCalles.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters with the whole current text of the field, not just the changed
				// characters, so every keystroke sends a new request once the length rule is met.
				getFilter().filter(txtCalles.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		try {
			// The bounds check uses the id list's size. An index outside it, or any exception,
			// yields an empty string instead of a name.
			if (index >= 0 && resultId.size() > index) {
				
				return resultList.get(index);
			}
		} catch (Exception e) {

		}
		return "";
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 when no id exists for the position, for example after a failed request has
		// left the id list empty.
		return resultId.size() > position ? resultId.get(position) : -1;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				boolean numero = false;
				try {
					// Parses the whole field. "123" gives 123, so numero is true; "-5" parses but
					// stays false; "Mitre" throws, the exception is ignored and numero stays
					// false.
					int valor = Integer.parseInt(txtCalles.getText()
							.toString());
					if (valor >= 0) {
						numero = true;
					}
				} catch (Exception e) {
					
				}

				// "San" (3 characters, not numeric) sends no query and the result count stays 0.
				// "Sanm" (4 characters) or "12" (numeric) sends one.
				if (txtCalles.getText().toString() != null
						&& (txtCalles.getText().toString().length() > 3 || numero)) {
					
					// autocomplete runs on the filter's background thread; publishResults hands
					// the list to the UI thread, which reads it through getCount.
					ArrayList<String> lista = autocomplete(txtCalles.getText().toString());

					// Assign the data to the FilterResults
					filterResults.values = lista;
					filterResults.count = lista.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// With no query or no matches, the old resultList is kept and the adapter is
				// marked invalid.
				if (results != null && results.count > 0) {
					resultList = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	private ArrayList<String> autocomplete(String input) {
		ArrayList<String> resultList = new ArrayList<String>();
		// Clearing the ids before the request means a failed request leaves no ids behind.
		resultId.clear();

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {

			Configuracion conf = StartApplication.getConfiguracion();
			String authToken = conf.getString("authtoken");
			String ip = conf.getString("ipServidor");
			String servicio = conf.getString("ListaCallesURL");

			String url = ip + servicio;
			// The typed text is URL-encoded as UTF-8. The token is appended exactly as stored.
			String vars = "?AuthToken=" + authToken + "&Prefijo=" + URLEncoder.encode(input, "UTF-8");

			URL cal = new URL(url + vars);
			conn = (HttpURLConnection) cal.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads the reply in 1024-character chunks until the stream ends.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			Start.log(LOG_TAG + ",Error processing street list URL", e);
			// On a connection or URL error, an empty list is returned and no ids are set.
			return resultList;
		} catch (IOException e) {
			Start.log(LOG_TAG + ",Error connecting to street list", e);
			return resultList;
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONArray callesJsonArray = new JSONArray(jsonResults.toString());

			// Extract the street names and ids from the results
			resultList = new ArrayList<String>(callesJsonArray.length());
			// The reply is expected to be an array of objects with NombreCalle and IdCalle. For
			// example, [{"NombreCalle":"Mitre","IdCalle":12}] gives the names ["Mitre"] and the
			// ids [12].
			resultId = new ArrayList<Integer>(callesJsonArray.length());
			for (int i = 0; i < callesJsonArray.length(); i++) {
				resultList.add(callesJsonArray.getJSONObject(i).getString(
						"NombreCalle"));
				resultId.add(callesJsonArray.getJSONObject(i).getInt("IdCalle"));
			}
			Start.log("Calles=" + resultList);
		} catch (JSONException e) {
			// If parsing fails partway, the entries added before the failure are still returned.
			Start.log(LOG_TAG + ",Cannot process JSON results", e);
		}

		return resultList;
	}
}
