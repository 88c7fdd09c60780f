/*
 * Lets each table class inspect and extend its table's columns on the shared database; a subclass
 * only names its table through getTabla.
 */
package ar.com.ixmerix.taxivoyall.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ar.com.ixmerix.taxivoyall.main.StartApplication;

/**
 * Base de las clases de acceso a una tabla de la base de StartApplication.
 */
public abstract class Db {

	public abstract String getTabla();

	public boolean columnExists(String columna) {
		SQLiteDatabase mDb = StartApplication.getDatabase();
		Cursor c = mDb.rawQuery("PRAGMA table_info(" + getTabla() + ")", null);
		try {
			while (c.moveToNext()) {
				// Compares case-insensitively, as SQLite column names are; a table that does not
				// exist yields no rows and so false.
				if (columna.equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("name")))) {
					return true;
				}
			}
		} finally {
			c.close();
		}
		return false;
	}

	public void addColumn(String columna, String tipo) {
		StartApplication.getDatabase().execSQL("ALTER TABLE " + getTabla() + " ADD COLUMN " + columna + " " + tipo);
	}
}
