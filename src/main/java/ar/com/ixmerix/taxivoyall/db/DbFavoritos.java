/*
 * Keeps saved addresses in a SQLite table on the shared database returned by
 * StartApplication.getDatabase(), turning Favoritos objects into rows and back. Insert and update
 * copy ten fields into ContentValues keyed by the column constants, and every read fills a
 * Favoritos from cursor columns looked up by name. The read methods catch any exception, log it
 * through Start.log and still return a result. The write and delete methods let database
 * exceptions reach the caller.
 */
package ar.com.ixmerix.taxivoyall.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

import java.util.ArrayList;

public class DbFavoritos {

	/**
	 * Every statement in this class, including the DROP in borrarTabla, uses this table name.
	 */
	private static final String DATABASE_TABLE = "favoritos";

	/**
	 * Declared below as INTEGER primary key autoincrement, so SQLite fills it on insert, and
	 * insertar never sets it.
	 */
	public static final String rowid = "rowid";
	public static final String fecha = "fecha";
	public static final String calle = "calle";
	public static final String altura = "altura";
	public static final String piso = "piso";
	public static final String detalle = "detalle";
	public static final String latitud = "latitud";
	public static final String longitud = "longitud";
	public static final String localidad = "localidad";
	public static final String provincia = "provincia";
	public static final String pais = "pais";

	/**
	 * Because of "if not exists", running this on an existing table changes nothing, so
	 * borrarTabla drops the table first to get an empty one.
	 */
	public static final String DATABASE_CREATE = "create table if not exists " + DATABASE_TABLE + " (" + rowid + " INTEGER primary key autoincrement," + fecha
			+ " INTEGER," + calle + " TEXT," + altura + " INTEGER," + piso + " TEXT," + detalle + " TEXT," + latitud + " REAL," + longitud + " REAL," + localidad + " TEXT," + provincia + " TEXT,"
			+ pais + " TEXT" + ");";

	/**
	 * Taken once in the constructor and shared with the rest of the app; this class never closes
	 * it.
	 */
	private final SQLiteDatabase db;

	public DbFavoritos() {
		db = StartApplication.getDatabase();
	}

	/**
	 * Hands back the held handle; it opens nothing new.
	 */
	private SQLiteDatabase open() throws SQLException {
		return db;
	}

	/**
	 * Deletes every saved favorite by dropping the table and rebuilding it from DATABASE_CREATE.
	 */
	public synchronized void borrarTabla() {
		SQLiteDatabase mDb = this.open();
		mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		mDb.execSQL(DATABASE_CREATE);
	}

	public void insertar(Favoritos favorito) {

		SQLiteDatabase mDbs = this.open();

		ContentValues valores = new ContentValues();
		valores.put(DbFavoritos.fecha, favorito.getFecha());
		valores.put(DbFavoritos.calle, favorito.getCalle());
		valores.put(DbFavoritos.altura, favorito.getAltura());
		valores.put(DbFavoritos.piso, favorito.getPiso());
		valores.put(DbFavoritos.detalle, favorito.getDetalle());
		valores.put(DbFavoritos.latitud, favorito.getLatitud());
		valores.put(DbFavoritos.longitud, favorito.getLongitud());
		valores.put(DbFavoritos.localidad, favorito.getLocalidad());
		valores.put(DbFavoritos.provincia, favorito.getProvincia());
		valores.put(DbFavoritos.pais, favorito.getPais());
		// The new rowid that insert returns (or -1) is not passed back, so a caller that needs the
		// id has to read the row again, for example with getFavorito(calle, altura).
		mDbs.insert(DATABASE_TABLE, null, valores);
	}

	public void actualizar(Favoritos favorito) {
		SQLiteDatabase mDbs = this.open();

		ContentValues valores = new ContentValues();
		valores.put(DbFavoritos.fecha, favorito.getFecha());
		valores.put(DbFavoritos.calle, favorito.getCalle());
		valores.put(DbFavoritos.altura, favorito.getAltura());
		valores.put(DbFavoritos.piso, favorito.getPiso());
		valores.put(DbFavoritos.detalle, favorito.getDetalle());
		valores.put(DbFavoritos.latitud, favorito.getLatitud());
		valores.put(DbFavoritos.longitud, favorito.getLongitud());
		valores.put(DbFavoritos.localidad, favorito.getLocalidad());
		valores.put(DbFavoritos.provincia, favorito.getProvincia());
		valores.put(DbFavoritos.pais, favorito.getPais());
		// The row is matched only by getId(); an id with no row updates nothing and raises no
		// error.
		mDbs.update(DATABASE_TABLE, valores, rowid + "=" + favorito.getId(), null);
	}

	public synchronized ArrayList<Favoritos> getFavoritos() {
		ArrayList<Favoritos> salida = new ArrayList<Favoritos>();
		try {
			// Null columns selects them all, sorted by street and then by number; altura is
			// INTEGER, so ("Florida", 100) comes after ("Corrientes", 500) and ("Corrientes",
			// 1200).
			Cursor c = this.open().query(DATABASE_TABLE, null, null, null, null, null, calle + "," + altura);
			Favoritos d;
			while (c.moveToNext()) {
				d = new Favoritos();
				d.setId(c.getInt(c.getColumnIndexOrThrow(rowid)));
				d.setAltura(c.getInt(c.getColumnIndexOrThrow(altura)));
				d.setCalle(c.getString(c.getColumnIndexOrThrow(calle)));
				d.setFecha(c.getLong(c.getColumnIndexOrThrow(fecha)));
				d.setPiso(c.getString(c.getColumnIndexOrThrow(piso)));
				d.setDetalle(c.getString(c.getColumnIndexOrThrow(detalle)));
				d.setLatitud(c.getDouble(c.getColumnIndexOrThrow(latitud)));
				d.setLongitud(c.getDouble(c.getColumnIndexOrThrow(longitud)));
				d.setLocalidad(c.getString(c.getColumnIndexOrThrow(localidad)));
				d.setProvincia(c.getString(c.getColumnIndexOrThrow(provincia)));
				d.setPais(c.getString(c.getColumnIndexOrThrow(pais)));
				salida.add(d);
			}
			c.close();

		} catch (Exception e) {
			// Any failure stops the loop and returns the rows added so far, so the list may be
			// empty or partial.
			Start.log("DbFavoritos.getFavoritos ", e);
		}
		return salida;
	}

	public synchronized Favoritos getFavorito(int id) {
		// When no row matches, this object comes back as the no-arg constructor left it rather
		// than null, so callers must look at its fields to tell a miss.
		Favoritos d = new Favoritos();
		try {
			SQLiteDatabase mDb = this.open();
			Cursor c = mDb.query(DATABASE_TABLE, null, rowid + "=" + id, null, null, null, calle + "," + altura);
			// rowid is the primary key, so at most one row matches and the loop runs once at most.
			while (c.moveToNext()) {
				d.setId(c.getInt(c.getColumnIndexOrThrow(rowid)));
				d.setAltura(c.getInt(c.getColumnIndexOrThrow(altura)));
				d.setCalle(c.getString(c.getColumnIndexOrThrow(calle)));
				d.setFecha(c.getLong(c.getColumnIndexOrThrow(fecha)));
				d.setPiso(c.getString(c.getColumnIndexOrThrow(piso)));
				d.setDetalle(c.getString(c.getColumnIndexOrThrow(detalle)));
				d.setLatitud(c.getDouble(c.getColumnIndexOrThrow(latitud)));
				d.setLongitud(c.getDouble(c.getColumnIndexOrThrow(longitud)));
				d.setLocalidad(c.getString(c.getColumnIndexOrThrow(localidad)));
				d.setProvincia(c.getString(c.getColumnIndexOrThrow(provincia)));
				d.setPais(c.getString(c.getColumnIndexOrThrow(pais)));
			}
			c.close();
		} catch (Exception e) {
			Start.log("DbFavoritos.getFavorito ", e);
		}
		return d;
	}

	public synchronized Favoritos getFavorito(String strCalle, int intAltura) {
		Favoritos d = new Favoritos();
		try {
			SQLiteDatabase mDb = this.open();
			// The street is bound as a "?" argument and the int number is put straight into the
			// clause; if several rows share both, each overwrites d, and with no ORDER BY the row
			// returned is not fixed.
			Cursor c = mDb.query(DATABASE_TABLE, null, calle + "=? AND " + altura + "=" + intAltura, new String[] { strCalle }, null, null, null);
			while (c.moveToNext()) {
				d.setId(c.getInt(c.getColumnIndexOrThrow(rowid)));
				d.setAltura(c.getInt(c.getColumnIndexOrThrow(altura)));
				d.setCalle(c.getString(c.getColumnIndexOrThrow(calle)));
				d.setFecha(c.getLong(c.getColumnIndexOrThrow(fecha)));
				d.setPiso(c.getString(c.getColumnIndexOrThrow(piso)));
				d.setDetalle(c.getString(c.getColumnIndexOrThrow(detalle)));
				d.setLatitud(c.getDouble(c.getColumnIndexOrThrow(latitud)));
				d.setLongitud(c.getDouble(c.getColumnIndexOrThrow(longitud)));
				d.setLocalidad(c.getString(c.getColumnIndexOrThrow(localidad)));
				d.setProvincia(c.getString(c.getColumnIndexOrThrow(provincia)));
				d.setPais(c.getString(c.getColumnIndexOrThrow(pais)));
			}
			c.close();
		} catch (Exception e) {
			Start.log("DbFavoritos.getFavorito ", e);
		}
		return d;
	}

	/**
	 * The parameter hides the rowid field, so the column name is read through DbFavoritos.rowid;
	 * the result is true only when at least one row was deleted.
	 */
	public synchronized boolean borrar(int rowid) {
		SQLiteDatabase mDb = this.open();
		return mDb.delete(DATABASE_TABLE, DbFavoritos.rowid + "=" + rowid, null) > 0;
	}

}
