/*
 * Small text helpers: a literal-separator split, a date formatter and an integer check.
 */
package ar.com.ixmerix.taxivoyall.utiles;

import java.util.Calendar;
import java.util.Date;

public class StringFunctions {
	/**
	 * Splits on the literal separator, not a regex, and keeps empty pieces. The first pass counts
	 * separator occurrences plus one, and the second fills the array. For example, split("a;b;",
	 * ";") gives "a", "b" and "".
	 */
	public static String[] split(String texto, String separador) {
		int indice = 0, desde = 0, tama = 0;
		while (indice != -1) {
			indice = texto.indexOf(separador, desde);
			desde = indice + separador.length();
			tama++;
		}
		String[] strArray = new String[tama];
		int x = 0;
		indice = 0;
		desde = 0;
		while (indice != -1) {
			try {
				indice = texto.indexOf(separador, desde);
				if (indice != -1)
					strArray[x] = texto.substring(desde, indice);
				else
					strArray[x] = texto.substring(desde);
				desde = indice + separador.length();
				x++;
			} catch (StringIndexOutOfBoundsException e) {
				indice = -1;
			}
		}

		return strArray;
	}

	/**
	 * Formats epoch milliseconds in the device's time zone as dd/MM/yyyy, adding HH:mm:ss when
	 * hora is true. Each field is padded to two digits, so day 5 of month 3 starts "05/03/".
	 */
	public static String dateToString(long date, boolean hora) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(date));

		String d = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		String m = Integer.toString(c.get(Calendar.MONTH) + 1);
		int y = c.get(Calendar.YEAR);
		if (d.length() < 2) {
			d = "0" + d;
		}
		if (m.length() < 2) {
			m = "0" + m;
		}
		String t;
		if (hora) {
			String h = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
			String mi = Integer.toString(c.get(Calendar.MINUTE));
			String s = Integer.toString(c.get(Calendar.SECOND));

			if (h.length() < 2) {
				h = "0" + h;
			}

			if (mi.length() < 2) {
				mi = "0" + mi;
			}

			if (s.length() < 2) {
				s = "0" + s;
			}

			t = d + "/" + m + "/" + y + " " + h + ":" + mi + ":" + s;
		} else {
			t = d + "/" + m + "/" + y;
		}
		return t;
	}

	/**
	 * True only when Integer.parseInt accepts the text: "-12" passes, while "1.5", "2147483648"
	 * and null do not.
	 */
	public static boolean isInteger(String texto) {
		boolean isInteger = false;

		try {
			Integer. parseInt(texto);
			isInteger = true;
		} catch (Exception e) {
		}

		return isInteger;
	}
}
