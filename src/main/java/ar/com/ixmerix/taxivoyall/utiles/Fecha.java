package ar.com.ixmerix.taxivoyall.utiles;

import java.util.Calendar;

public class Fecha {

	/**
	 * Devuelve la fecha actual en formato DD/MM/AAAA, o DD/MM/AAAA hh:mm:ss
	 * 
	 * @param conHora
	 *            si la fecha va con la hora o no
	 * @return la fecha en formato String
	 */
	public static String getFechaActual(boolean conHora) {
		return getFechaActual(conHora, false);
	}

	/**
	 * Devuelve la fecha actual en formato DD/MM/AAAA, o DD/MM/AAAA hh:mm:ss
	 * 
	 * @param conHora
	 *            si la fecha va con la hora o no
	 * @param milisegundos
	 *            si es con milisegundos o no
	 * @return la fecha en formato String
	 */
	public static String getFechaActual(boolean conHora, boolean milisegundos) {
		// Returned unchanged if building the date fails.
		String sFecha = "01/01/1999";
		try {
			Calendar c = Calendar.getInstance();
			// Calendar months are 0-based, so January becomes 1 and is padded to "01".
			int m = c.get(Calendar.MONTH) + 1;
			String mes = m + "";
			if (m < 10)
				mes = "0" + mes;

			if (conHora) {
				int t = c.get(Calendar.HOUR_OF_DAY);
				String tiempo = t + "";
				if (t < 10)
					tiempo = "0" + tiempo;

				int mi = c.get(Calendar.MINUTE);
				String minutos = mi + "";
				if (mi < 10)
					minutos = "0" + minutos;

				int s = c.get(Calendar.SECOND);
				String segundos = s + "";
				if (s < 10) {
					segundos = "0" + segundos;
				}

				String cMili = "";
				if (milisegundos) {
					int mili = c.get(Calendar.MILLISECOND);
					// The milliseconds are not padded, so 5 ms yields ".5", not ".005".
					cMili = "." + mili;
				}

				// The day is not zero-padded here, unlike getFechaFormateada. For example, March 5
				// 2024 at 9:07:03 gives "5/03/2024 09:07:03".
				sFecha = c.get(Calendar.DAY_OF_MONTH) + "/" + mes + "/"
						+ c.get(Calendar.YEAR) + " " + tiempo + ":" + minutos
						+ ":" + segundos + cMili;
			} else {
				sFecha = c.get(Calendar.DAY_OF_MONTH) + "/" + mes + "/"
						+ c.get(Calendar.YEAR);
			}
		} catch (Exception e) {
		}
		return sFecha;
	}

	/**
	 * Devuelve una fecha formateada en el formato dd/MM/yyyy
	 * 
	 * @param fecha
	 *            en milisegundos
	 */
	public static String getFechaFormateada(long fecha) {
		return getFechaFormateada(fecha, true);
	}

	/**
	 * Devuelve una fecha formateada o no en el formato dd/MM/yyyy
	 * 
	 * @param fecha
	 *            en milisegundos
	 * @param conHora
	 *            true si devuelve la fecha con hora, false en caso contrario
	 */
	public static String getFechaFormateada(long fecha, boolean conHora) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(fecha);

		int m = c.get(Calendar.MONTH) + 1;
		String mes;
		if (m < 10)
			mes = "0" + m;
		else
			mes = "" + m;

		int d = c.get(Calendar.DAY_OF_MONTH);
		String dia;
		if (d < 10)
			dia = "0" + d;
		else
			dia = "" + d;

		String strConHora = "";
		if (conHora) {
			int h = c.get(Calendar.HOUR_OF_DAY);
			String hora;
			if (h < 10)
				hora = "0" + h;
			else
				hora = "" + h;

			int mi = c.get(Calendar.MINUTE);
			String min;
			if (mi < 10)
				min = "0" + mi;
			else
				min = "" + mi;

			// Seconds are never included, for example " 09:07".
			strConHora = " " + hora + ":" + min;
		}
		return dia + "/" + mes + "/" + c.get(Calendar.YEAR) + strConHora;
	}

	/**
	 * Devuelve hora y minutos formateados en formato 24 horas
	 * 
	 * @param fecha
	 *            en milisegundos
	 * @return String con formato hh:mm
	 */
	public static String getHoraFormateada(long fecha) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(fecha);

		int h = c.get(Calendar.HOUR_OF_DAY);
		String hora;
		if (h < 10)
			hora = "0" + h;
		else
			hora = "" + h;

		int mi = c.get(Calendar.MINUTE);
		String min;
		if (mi < 10)
			min = "0" + mi;
		else
			min = "" + mi;

		return hora + ":" + min;
	}

}
