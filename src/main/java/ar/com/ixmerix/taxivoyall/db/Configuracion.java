/*
 * Stores settings as text rows keyed by name and reads them back as strings, booleans, ints, longs
 * or doubles. Every setter turns its value into text and goes through guardar; every getter goes
 * through leer, which prefers the table row and otherwise uses the defaults loaded once from the
 * raw resource. Construction creates the table and loads those defaults, so both exist before any
 * read.
 */
package ar.com.ixmerix.taxivoyall.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * Configuracion de la aplicacion, guardada como clave y valor en la tabla "configuracion" de la
 * base de StartApplication. Una clave que nunca se guardo toma su valor del archivo
 * res/raw/configuracion.properties, y si no esta alli lee "", false o 0.
 */
public class Configuracion {

	private static final String TABLA = "configuracion";
	/**
	 * Shared by every instance and filled only once; if the resource fails to load it stays an
	 * empty Properties, so lookups there return null.
	 */
	private static Properties iniciales;
	private final SQLiteDatabase db;

	public Configuracion(Context context) {
		db = StartApplication.getDatabase();
		db.execSQL("create table if not exists " + TABLA + " (clave TEXT primary key, valor TEXT)");
		cargarIniciales(context);
	}

	private static synchronized void cargarIniciales(Context context) {
		if (iniciales == null) {
			Properties p = new Properties();
			try {
				InputStream in = context.getResources().openRawResource(R.raw.configuracion);
				p.load(in);
				in.close();
			} catch (Exception e) {
				Start.log("Configuracion.cargarIniciales", e);
			}
			iniciales = p;
		}
	}

	private synchronized String leer(String clave) {
		// A row wins over the file default even when its valor is SQL NULL, in which case null is
		// returned.
		Cursor c = db.rawQuery("SELECT valor FROM " + TABLA + " WHERE clave = ?", new String[] { clave });
		try {
			if (c.moveToFirst()) {
				return c.getString(0);
			}
		} finally {
			c.close();
		}
		return iniciales.getProperty(clave);
	}

	private synchronized void guardar(String clave, String valor) {
		// clave is the primary key, so a second write to the same key replaces the row instead of
		// adding one.
		db.execSQL("INSERT OR REPLACE INTO " + TABLA + " (clave, valor) VALUES (?, ?)", new Object[] { clave, valor });
	}

	public String getString(String clave) {
		String valor = leer(clave);
		return valor == null ? "" : valor;
	}

	public void setString(String clave, String valor) {
		guardar(clave, valor);
	}

	public boolean getBoolean(String clave) {
		return Boolean.parseBoolean(leer(clave));
	}

	public void setBoolean(String clave, boolean valor) {
		guardar(clave, String.valueOf(valor));
	}

	public int getInt(String clave) {
		// Narrows the long, so out-of-range text keeps only the low 32 bits: 4294967297 reads as
		// 1.
		return (int) getLong(clave);
	}

	public void setInt(String clave, int valor) {
		guardar(clave, String.valueOf(valor));
	}

	public long getLong(String clave) {
		try {
			// Long.parseLong throws NumberFormatException for null too, so a missing key and
			// non-numeric text both give 0.
			return Long.parseLong(leer(clave));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setLong(String clave, long valor) {
		guardar(clave, String.valueOf(valor));
	}

	public double getDouble(String clave) {
		try {
			// Double.parseDouble throws NullPointerException for a missing key, hence both
			// exceptions are caught to give 0.
			return Double.parseDouble(leer(clave));
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	public void setDouble(String clave, double valor) {
		guardar(clave, String.valueOf(valor));
	}
}
