/*
 * Stores the taxi trip history in the SQLite table viajes_historial and converts ViajesHistorial
 * objects to rows and back. Every method works on one database handle taken from StartApplication
 * when the object is built, and open() only returns that handle. The cancelado and favorito flags
 * are stored inverted, so every writer puts 0 for true and every reader tests ==0. insertar adds a
 * row and then trims the table to its newest rows. The readers fill objects column by column, log
 * any exception, and return an empty list or a blank object instead of throwing. All methods
 * except insertar and actualizar are synchronized on the instance.
 */
package ar.com.ixmerix.taxivoyall.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

import java.util.ArrayList;

public class DbViajesHistorial extends Db {
	/**
	 * Creating the table is a no-op if it already exists. horatomado is declared REAL even though
	 * the object holds it as a long and it is read back with getLong.
	 */
	public static final String DATABASE_CREATE =  "create table if not exists viajes_historial (rowid INTEGER primary key autoincrement,"
			+ "idviaje INTEGER,fecha INTEGER,calle TEXT,altura INTEGER,movil INTEGER,chofer TEXT,piso TEXT,detalle TEXT,"
			+ "patente TEXT,modelo TEXT,horaasignado INTEGER,horaenpuerta INTEGER,latitud REAL,longitud REAL,latitudMovil REAL,longitudMovil REAL,localidad TEXT,provincia TEXT,pais TEXT,cancelado INTEGER,horatomado REAL,estado TEXT,favorito INTEGER);";

	/**
	 * Column-name constants, used both as ContentValues keys and inside hand-built WHERE clauses,
	 * so they must match the names in DATABASE_CREATE. Because rowid is declared INTEGER PRIMARY
	 * KEY, in SQLite it aliases the table's built-in rowid.
	 */
	public static final String rowid = "rowid";
	public static final String idViaje = "idviaje";
	public static final String fecha = "fecha";
	public static final String calle = "calle";
	public static final String altura = "altura";
	public static final String movil = "movil";
	public static final String chofer = "chofer";
	public static final String piso = "piso";
	public static final String detalle = "detalle";
	public static final String patente = "patente";
	public static final String modelo = "modelo";
	public static final String horaAsignado = "horaasignado";
	public static final String horaEnPuerta = "horaenpuerta";
	public static final String latitud = "latitud";
	public static final String longitud = "longitud";
	public static final String latitudMovil = "latitudMovil";
	public static final String longitudMovil = "longitudMovil";
	public static final String localidad = "localidad";
	public static final String provincia = "provincia";
	public static final String pais = "pais";
	public static final String cancelado = "cancelado";
	public static final String horaTomado = "horatomado";
	public static final String estado = "estado";
	public static final String favorito = "favorito";
	
	private static final String DATABASE_TABLE = "viajes_historial";
	
	/**
	 * Shared handle, set once per instance and never closed by this class.
	 */
	private final SQLiteDatabase db = StartApplication.getDatabase();

	/**
	 * No database is opened here; the declared SQLException is never thrown by this body.
	 */
	private SQLiteDatabase open() throws SQLException 
	{
		return db; 
	}
	/**
	 * Drops and recreates the table, removing every row and applying the current DATABASE_CREATE
	 * schema.
	 */
	synchronized public void borrarTabla(){
		SQLiteDatabase mDb = open();
		mDb.execSQL("DROP TABLE IF EXISTS viajes_historial");
		mDb.execSQL(DATABASE_CREATE);
	}
	/**
	 * Because the flag is inverted, writing 0 marks every row at this street and number as a
	 * favorite. For example ("Mitre", 100) updates all history rows with that calle and altura,
	 * not just one.
	 */
	synchronized public void repetidosTabla(String calle, int alt){
		SQLiteDatabase mDb = open();
		
		mDb.execSQL("UPDATE viajes_historial SET favorito=0 WHERE calle = ? AND altura = ? ", new Object[]{calle, alt});
		
	}
	/**
	 * Writes 1, which reads back as not favorite, on every row at this street and number.
	 */
	synchronized public void quitarFav(String calle, int alt){
		SQLiteDatabase mDb = open();
		
		mDb.execSQL("UPDATE viajes_historial SET favorito=1 WHERE calle = ? AND altura = ? ", new Object[]{calle, alt});
		
	}
	/**
	 * Marks a row as favorite when its calle is found among favorite rows and its altura is also
	 * found among favorite rows. The two IN tests are separate, so with favorites (A,100) and
	 * (B,200), a row (A,200) also becomes favorite.
	 */
	synchronized public void checkFavRepetidos(){
		SQLiteDatabase mDb = open();
		
		mDb.execSQL("UPDATE viajes_historial SET favorito = 0 WHERE calle IN (SELECT calle FROM viajes_historial WHERE favorito = 0) AND altura IN (SELECT altura FROM viajes_historial WHERE favorito = 0)");
		
	}
	
	/**
	 * Removes every trip in the history.
	 */
	synchronized public void borrarTodos(){
		
		SQLiteDatabase mDb = open();
		
		// The table is kept, and under AUTOINCREMENT SQLite does not reuse old rowids, so later
		// inserts continue numbering after the deleted rows.
		mDb.execSQL("DELETE FROM viajes_historial");
		
	}

	/**
	 * Every column except rowid is written, and SQLite assigns rowid. The trim that follows
	 * depends on that value.
	 */
	public void insertar(ViajesHistorial viaje)
	{
		SQLiteDatabase mDbs=open();
		ContentValues valores= new ContentValues();
		
		valores.put(idViaje,viaje.getIdViaje());
		valores.put(fecha,viaje.getFecha());
		valores.put(calle,viaje.getCalle());
		valores.put(chofer,viaje.getChofer());
		valores.put(altura,viaje.getAltura());
		valores.put(horaAsignado,viaje.getHoraAsignado());
		valores.put(horaEnPuerta,viaje.getHoraEnPuerta());
		valores.put(piso,viaje.getPiso());
		valores.put(detalle,viaje.getDetalle());
		valores.put(patente,viaje.getPatente());
		valores.put(modelo,viaje.getModelo());
		valores.put(movil,viaje.getMovil());
		valores.put(latitud,viaje.getLatitud());
		valores.put(longitud,viaje.getLongitud());
		valores.put(latitudMovil,viaje.getLatitudMovil());
		valores.put(longitudMovil,viaje.getLongitudMovil());
		valores.put(localidad,viaje.getLocalidad());
		valores.put(provincia,viaje.getProvincia());
		valores.put(pais,viaje.getPais());
		// boolean flags are stored inverted: 0 = true, 1 = false
		valores.put(cancelado, (viaje.isCancelado()?0:1));
		valores.put(horaTomado, viaje.getHoraTomado());
		valores.put(estado, viaje.getEstado());
		valores.put(favorito,(viaje.isFavorito()?0:1));
		
		// The result of insert is not checked, so the trim runs even if the insert failed. The
		// trim keeps rowids from max-30 upward: with a max of 50, rows below 20 are removed and at
		// most 31 rows remain, fewer if rowids have gaps.
		mDbs.insert(DATABASE_TABLE,null,valores);
		// keep only the most recent rows
		mDbs.delete(DATABASE_TABLE, "rowid<((SELECT max(rowid) FROM "+DATABASE_TABLE+")-30) ", null);
	}

	/**
	 * Overwrites every column except idviaje and rowid on all rows whose idviaje equals the trip's
	 * id. If no row matches, nothing is written and no row is created.
	 */
	public void actualizar(ViajesHistorial viaje)
	{
		SQLiteDatabase mDbs=open();

		ContentValues valores= new ContentValues();

		valores.put(fecha,viaje.getFecha());
		valores.put(calle,viaje.getCalle());
		valores.put(chofer,viaje.getChofer());
		valores.put(altura,viaje.getAltura());
		valores.put(horaAsignado,viaje.getHoraAsignado());
		valores.put(horaEnPuerta,viaje.getHoraEnPuerta());
		valores.put(piso,viaje.getPiso());
		valores.put(detalle,viaje.getDetalle());
		valores.put(patente,viaje.getPatente());
		valores.put(modelo,viaje.getModelo());
		valores.put(movil,viaje.getMovil());
		valores.put(latitud,viaje.getLatitud());
		valores.put(longitud,viaje.getLongitud());
		valores.put(latitudMovil,viaje.getLatitudMovil());
		valores.put(longitudMovil,viaje.getLongitudMovil());
		valores.put(localidad,viaje.getLocalidad());
		valores.put(provincia,viaje.getProvincia());
		valores.put(pais,viaje.getPais());
		valores.put(cancelado, (viaje.isCancelado()?0:1));
		valores.put(horaTomado, viaje.getHoraTomado());
		valores.put(estado, viaje.getEstado());
		valores.put(favorito, (viaje.isFavorito()?0:1));
		
		// The id is a long concatenated into the clause, so the comparison is numeric.
		mDbs.update(DATABASE_TABLE,valores,idViaje+"="+viaje.getIdViaje(),null);
	}

	/**
	 * Returns all rows, newest fecha first. If an exception occurs partway through, it is logged
	 * and the list holds only the rows added before the failure.
	 */
	public synchronized ArrayList<ViajesHistorial> getViajes(){
		
		ArrayList<ViajesHistorial> salida=new ArrayList<ViajesHistorial>();
		try{
			Cursor c=open().query(DATABASE_TABLE, null, null, null, null, null, fecha+" DESC");
			ViajesHistorial viaje;
			while (c.moveToNext()){

				viaje=new ViajesHistorial();
				
				viaje.setAltura(c.getInt(c.getColumnIndexOrThrow(altura)));
				viaje.setCalle(c.getString(c.getColumnIndexOrThrow(calle)));
				viaje.setChofer(c.getString(c.getColumnIndexOrThrow(chofer)));
				viaje.setDetalle(c.getString(c.getColumnIndexOrThrow(detalle)));
				viaje.setFecha(c.getLong(c.getColumnIndexOrThrow(fecha)));
				viaje.setModelo(c.getString(c.getColumnIndexOrThrow(modelo)));
				viaje.setHoraAsignado(c.getLong(c.getColumnIndexOrThrow(horaAsignado)));
				viaje.setHoraEnPuerta(c.getLong(c.getColumnIndexOrThrow(horaEnPuerta)));
				viaje.setIdViaje(c.getLong(c.getColumnIndexOrThrow(idViaje)));
				viaje.setMovil(c.getInt(c.getColumnIndexOrThrow(movil)));
				viaje.setPiso(c.getString(c.getColumnIndexOrThrow(piso)));
				
				viaje.setLatitud(c.getDouble(c.getColumnIndexOrThrow(latitud)));
				viaje.setLongitud(c.getDouble(c.getColumnIndexOrThrow(longitud)));
				viaje.setLatitudMovil(c.getDouble(c.getColumnIndexOrThrow(latitudMovil)));
				viaje.setLongitudMovil(c.getDouble(c.getColumnIndexOrThrow(longitudMovil)));
				viaje.setLocalidad(c.getString(c.getColumnIndexOrThrow(localidad)));
				viaje.setProvincia(c.getString(c.getColumnIndexOrThrow(provincia)));
				viaje.setPais(c.getString(c.getColumnIndexOrThrow(pais)));
				
				// Decodes the inverted flag: a stored 0 becomes true.
				viaje.setCancelado(c.getInt(c.getColumnIndexOrThrow(cancelado))==0);
				viaje.setHoraTomado(c.getLong(c.getColumnIndexOrThrow(horaTomado)));
				viaje.setEstado(c.getString(c.getColumnIndexOrThrow(estado)));
				viaje.setPatente(c.getString(c.getColumnIndexOrThrow(patente)));
				viaje.setFavorito(c.getInt(c.getColumnIndexOrThrow(favorito))==0);
				
				salida.add(viaje);
			}
			c.close();
		}catch(Exception e){
			Start.log("DbViajesHistorial.getViajes ", e);
		}
		return salida;
	}
	
	/**
	 * Returns one entry per distinct address, carrying the latest fecha of its trips. Only fecha,
	 * the address fields and favorito are set; the other fields keep their defaults. The query has
	 * no ORDER BY, so the order of entries is not fixed by the query.
	 */
	public synchronized ArrayList<ViajesHistorial> getViajesAgrupado(){
		
		ArrayList<ViajesHistorial> salida=new ArrayList<ViajesHistorial>();
		try{
			// The alias makes max(fecha) readable under the fecha column name. Because favorito is
			// part of the GROUP BY key, an address with both favorite and non-favorite rows yields
			// two entries. count(rowid) is selected but never read.
			Cursor c= open().rawQuery("SELECT max(fecha) AS fecha,calle,altura,piso,localidad,provincia,pais,favorito,count(rowid)" +
					" FROM "+DATABASE_TABLE+" GROUP BY calle,altura,piso,localidad,provincia,pais,favorito", null);
			ViajesHistorial viaje;
			
			while (c.moveToNext()){

				viaje=new ViajesHistorial();
				
				viaje.setAltura(c.getInt(c.getColumnIndexOrThrow(altura)));
				viaje.setCalle(c.getString(c.getColumnIndexOrThrow(calle)));
				viaje.setFecha(c.getLong(c.getColumnIndexOrThrow(fecha)));
				viaje.setPiso(c.getString(c.getColumnIndexOrThrow(piso)));
				viaje.setLocalidad(c.getString(c.getColumnIndexOrThrow(localidad)));
				viaje.setProvincia(c.getString(c.getColumnIndexOrThrow(provincia)));
				viaje.setPais(c.getString(c.getColumnIndexOrThrow(pais)));
				
				//favoritos
				viaje.setFavorito(c.getInt(c.getColumnIndexOrThrow(favorito))==0);
				
				salida.add(viaje);
			}
			
			c.close();
		}catch(Exception e){
			Start.log("DbViajesHistorial.getViajesAgrupado ", e);
		}
		return salida;
	}
	
	
	/**
	 * Never returns null. If no row matches, the result is a fresh object with default fields
	 * (idViaje 0). If several rows share the id, each one overwrites the same object, so the last
	 * row the cursor returns wins.
	 */
	public synchronized ViajesHistorial getViaje(long idviaje){
		
		
		ViajesHistorial viaje=new ViajesHistorial();
		try{
			SQLiteDatabase mDb=open();
			
			Cursor c=mDb.query(DATABASE_TABLE, null, idViaje+"="+idviaje, null, null, null, null);
			
			while (c.moveToNext()){

				viaje.setAltura(c.getInt(c.getColumnIndexOrThrow(altura)));
				viaje.setCalle(c.getString(c.getColumnIndexOrThrow(calle)));
				viaje.setChofer(c.getString(c.getColumnIndexOrThrow(chofer)));
				viaje.setDetalle(c.getString(c.getColumnIndexOrThrow(detalle)));
				viaje.setFecha(c.getLong(c.getColumnIndexOrThrow(fecha)));
				viaje.setHoraAsignado(c.getLong(c.getColumnIndexOrThrow(horaAsignado)));
				viaje.setHoraEnPuerta(c.getLong(c.getColumnIndexOrThrow(horaEnPuerta)));
				viaje.setIdViaje(c.getLong(c.getColumnIndexOrThrow(idViaje)));
				viaje.setMovil(c.getInt(c.getColumnIndexOrThrow(movil)));
				viaje.setModelo(c.getString(c.getColumnIndexOrThrow(modelo)));
				viaje.setPiso(c.getString(c.getColumnIndexOrThrow(piso)));
				
				viaje.setLatitud(c.getDouble(c.getColumnIndexOrThrow(latitud)));
				viaje.setLongitud(c.getDouble(c.getColumnIndexOrThrow(longitud)));
				viaje.setLatitudMovil(c.getDouble(c.getColumnIndexOrThrow(latitudMovil)));
				viaje.setLongitudMovil(c.getDouble(c.getColumnIndexOrThrow(longitudMovil)));
				viaje.setLocalidad(c.getString(c.getColumnIndexOrThrow(localidad)));
				viaje.setProvincia(c.getString(c.getColumnIndexOrThrow(provincia)));
				viaje.setPais(c.getString(c.getColumnIndexOrThrow(pais)));

				viaje.setCancelado(c.getInt(c.getColumnIndexOrThrow(cancelado))==0);
				viaje.setHoraTomado(c.getLong(c.getColumnIndexOrThrow(horaTomado)));
				viaje.setEstado(c.getString(c.getColumnIndexOrThrow(estado)));
				viaje.setPatente(c.getString(c.getColumnIndexOrThrow(patente)));
				viaje.setFavorito(c.getInt(c.getColumnIndexOrThrow(favorito))==0);
				
			}
			c.close();
			
		}catch(Exception e){
			Start.log("DbViajesHistorial.getViaje ", e);
		}
		return viaje;
	}
	
	/**
	 * Chooses the row with the highest idviaje, not the latest fecha or rowid. On an empty table
	 * the subquery yields NULL, nothing matches, and a blank object is returned.
	 */
	public synchronized ViajesHistorial getUltimoViaje(){
		ViajesHistorial viaje=new ViajesHistorial();
		try{
			Cursor c=open().query(DATABASE_TABLE, null, idViaje+"=(SELECT max("+idViaje+") FROM "+DATABASE_TABLE+")", null, null, null, null);
			
			
			while (c.moveToNext()){

				viaje.setAltura(c.getInt(c.getColumnIndexOrThrow(altura)));
				viaje.setCalle(c.getString(c.getColumnIndexOrThrow(calle)));
				viaje.setChofer(c.getString(c.getColumnIndexOrThrow(chofer)));
				viaje.setModelo(c.getString(c.getColumnIndexOrThrow(modelo)));
				viaje.setDetalle(c.getString(c.getColumnIndexOrThrow(detalle)));
				viaje.setFecha(c.getLong(c.getColumnIndexOrThrow(fecha)));
				viaje.setHoraAsignado(c.getLong(c.getColumnIndexOrThrow(horaAsignado)));
				viaje.setHoraEnPuerta(c.getLong(c.getColumnIndexOrThrow(horaEnPuerta)));
				viaje.setIdViaje(c.getLong(c.getColumnIndexOrThrow(idViaje)));
				viaje.setMovil(c.getInt(c.getColumnIndexOrThrow(movil)));
				viaje.setPiso(c.getString(c.getColumnIndexOrThrow(piso)));
				
				viaje.setLatitud(c.getDouble(c.getColumnIndexOrThrow(latitud)));
				viaje.setLongitud(c.getDouble(c.getColumnIndexOrThrow(longitud)));
				viaje.setLatitudMovil(c.getDouble(c.getColumnIndexOrThrow(latitudMovil)));
				viaje.setLongitudMovil(c.getDouble(c.getColumnIndexOrThrow(longitudMovil)));
				viaje.setLocalidad(c.getString(c.getColumnIndexOrThrow(localidad)));
				viaje.setProvincia(c.getString(c.getColumnIndexOrThrow(provincia)));
				viaje.setPais(c.getString(c.getColumnIndexOrThrow(pais)));

				viaje.setCancelado(c.getInt(c.getColumnIndexOrThrow(cancelado))==0);
				viaje.setHoraTomado(c.getLong(c.getColumnIndexOrThrow(horaTomado)));
				viaje.setEstado(c.getString(c.getColumnIndexOrThrow(estado)));
				viaje.setPatente(c.getString(c.getColumnIndexOrThrow(patente)));
				viaje.setFavorito(c.getInt(c.getColumnIndexOrThrow(favorito))==0);
			}
			c.close();
		}catch(Exception e){
			// Unlike the other readers, this one logs through android.util.Log rather than
			// Start.log.
			Log.d("DbViajesHistorial","getUltimoViaje",e);
		}
		return viaje;
	}
	
	/**
	 * The parameter hides the column constant of the same name, so the clause names the constant
	 * through the class. Returns true when at least one row was deleted.
	 */
	public synchronized boolean borrarViaje(long idViaje){
		SQLiteDatabase mDb= open();
		return mDb.delete(DATABASE_TABLE, DbViajesHistorial.idViaje+"="+idViaje, null)>0;
	}
	
	/**
	 * Deletes every trip whose idviaje is at most idHasta. For example, 100 removes ids 1 through
	 * 100 and keeps 101 and above. Returns true if any row was removed.
	 */
	public synchronized boolean borrarViajes(long idHasta){
		SQLiteDatabase mDb= open();
		return mDb.delete(DATABASE_TABLE, DbViajesHistorial.idViaje+"<="+idHasta, null)>0;
		
	}

	
	/**
	 * Gives the Db base class this table's name.
	 */
	@Override
	public String getTabla() {
		return DATABASE_TABLE;
	}
}
