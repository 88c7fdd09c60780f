package ar.com.ixmerix.taxivoyall;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Builds the PDU of an incoming SMS (GSM SMS-DELIVER, UCS-2 text), as the phone network hands it on. */
public class Sms {
	public static byte[] pdu(String remitente, String texto) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x00); // no SMSC
		b.write(0x04); // SMS-DELIVER
		String digitos = remitente.replace("+", "");
		b.write(digitos.length());
		b.write(remitente.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < digitos.length(); i += 2) {
			int bajo = digitos.charAt(i) - '0';
			// Two digits per byte, low nibble first, and an odd length is padded with F: 54341
			// gives 45 43 F1.
			int alto = i + 1 < digitos.length() ? digitos.charAt(i + 1) - '0' : 0xF;
			b.write((alto << 4) | bajo);
		}
		b.write(0x00); // PID
		b.write(0x08); // UCS-2
		b.writeBytes(new byte[] { 0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00 });
		byte[] ud = texto.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 this length counts bytes, and write keeps only its low eight bits.
		b.write(ud.length);
		b.writeBytes(ud);
		return b.toByteArray();
	}
}
