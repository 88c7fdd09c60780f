/*
 * Stand-in for the app's company server, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 that keeps accounts, codes and trips in memory and answers
 * each request the way the services in servicios/ read the reply. The dispatching itself (an
 * operator and the taxis) is not rebuilt: the path /Operador moves a trip by hand, and each move is
 * also published, as the trip's state, to the MQTT topic of the phone that ordered it.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Servidor {
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private final SecureRandom azar = new SecureRandom();
	private final HttpServer http;
	private final String pushHost;
	private final Map<String, Cuenta> cuentas = new HashMap<>();
	private final Map<String, Cuenta> porToken = new HashMap<>();
	private final Map<String, String[]> ctaCte = new HashMap<>();
	public final Map<Long, Viaje> viajes = new HashMap<>();
	private long ultimoViaje;
	private MqttClient push;

	public static class Cuenta {
		public String usuario, password, nombre, token, licencia, telefono;
		public int codigo;
		public double latitud, longitud;
	}

	public static class Viaje {
		public long id;
		public String usuario, dispositivo, calle, formaPago, nroTarjeta, estado = "P", texto = "";
		public int altura, movil;
		public double latitud, longitud, latitudMovil, longitudMovil;
		public String patente = "", modelo = "", conductor = "", asignacion = "";
		public List<String[]> moviles = new ArrayList<>();
	}

	/** port 0 takes a free port; pushHost is the broker that ConfiguracionURL hands to the app. */
	public Servidor(int port, String pushHost, Path cuentasCtaCte) throws IOException {
		ultimoViaje = 1000 + azar.nextInt(1000000);
		this.pushHost = pushHost;
		if (cuentasCtaCte != null && Files.exists(cuentasCtaCte)) {
			for (String linea : Files.readAllLines(cuentasCtaCte, StandardCharsets.UTF_8)) {
				String[] c = linea.split(",");
				if (!linea.startsWith("#") && c.length == 5) {
					ctaCte.put(c[0], c);
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::atender);
		http.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void detener() {
		try {
			if (push != null && push.isConnected()) {
				push.disconnect();
			}
		} catch (MqttException e) {
			System.err.println("Servidor: " + e);
		}
		http.stop(0);
	}

	public synchronized Cuenta getCuenta(String usuario) {
		return cuentas.get(usuario);
	}

	public synchronized Viaje getViaje(long id) {
		return viajes.get(id);
	}

	/** Same as a registration with that password, for a user made on another phone. */
	public synchronized Cuenta agregarCuenta(String usuario, String password, String nombre) {
		Cuenta c = nuevaCuenta(usuario, password, nombre);
		sesion(c);
		return c;
	}

	private Cuenta nuevaCuenta(String usuario, String password, String nombre) {
		Cuenta c = new Cuenta();
		c.usuario = usuario;
		c.password = password;
		c.nombre = nombre;
		cuentas.put(usuario, c);
		return c;
	}

	private void atender(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String cuerpo;
		try (InputStream in = ex.getRequestBody()) {
			cuerpo = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String query = ex.getRequestURI().getRawQuery();
		leerVariables(query == null ? cuerpo : query + "&" + cuerpo, p);
		String respuesta;
		synchronized (this) {
			respuesta = responder(ex.getRequestURI().getPath(), p);
		}
		byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(respuesta.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void leerVariables(String texto, Map<String, String> p) {
		for (String par : texto.split("&")) {
			int i = par.indexOf('=');
			if (i > 0) {
				p.put(par.substring(0, i), decodificar(par.substring(i + 1)));
			}
		}
	}

	private static String decodificar(String valor) {
		try {
			return URLDecoder.decode(valor, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return valor;
		}
	}

	String responder(String ruta, Map<String, String> p) {
		Viaje v = viajes.get(id(p));
		switch (ruta) {
		case "/Configuracion":
			return String.join(",", "/Usuarios/Login", "/Viajes/Estado", "/Viajes/Enviar", "/Viajes/Cancelar",
					"/Usuarios/VerificarCodigo", "/Viajes/ValidarDireccion", "/Usuarios/Registrar",
					"/Usuarios/RecuperarContrasena", "/Usuarios/CtaCteValidar", "/Usuarios/CambiarContrasena",
					"/Viajes/Calles", getUrl() + "/Configuracion", pushHost);
		case "/Usuarios/Registrar":
			return registrar(p);
		case "/Usuarios/Login":
		case "/Usuarios/LoginNuevaLicencia":
			return login(p);
		case "/Usuarios/VerificarCodigo":
			return verificarCodigo(p);
		case "/Usuarios/RecuperarContrasena":
			return cuentas.containsKey(p.get("Usuario")) ? estado("OK") : estado("E3");
		case "/Usuarios/CambiarContrasena":
			return cambiarContrasena(p);
		case "/Usuarios/CtaCteValidar":
			return ctaCte(p);
		case "/Viajes/Enviar":
			return enviarViaje(p);
		case "/Viajes/Estado":
			return v != null ? json(estadoViaje(v)) : estado("E4");
		case "/Viajes/Cancelar":
			return v != null ? cambiarEstado(v, "C", p) : estado("E4");
		case "/Viajes/Ubicacion":
			return ubicacion(p);
		case "/Operador":
			if (v == null) {
				return estado("E4");
			}
			String r = cambiarEstado(v, p.get("Estado"), p);
			publicar(v);
			return r;
		default:
			return "";
		}
	}

	private String registrar(Map<String, String> p) {
		String usuario = p.getOrDefault("Usuario", "");
		String password = p.getOrDefault("Password", "");
		if (!EMAIL.matcher(usuario).matches()) {
			return estado("E1");
		}
		Cuenta c = cuentas.get(usuario);
		if (c == null) {
			c = nuevaCuenta(usuario, password, p.getOrDefault("Nombre", ""));
		} else if (!c.password.equals(password)) {
			return estado("E2");
		}
		c.codigo = 1000 + azar.nextInt(9000);
		Map<String, Object> r = sesion(c);
		r.put("CodigoAct", String.valueOf(c.codigo));
		return json(r);
	}

	private String login(Map<String, String> p) {
		Cuenta c = cuentas.get(p.get("Usuario"));
		if (c == null || !c.password.equals(p.get("Password"))) {
			return estado("E3");
		}
		return json(sesion(c));
	}

	private Map<String, Object> sesion(Cuenta c) {
		porToken.remove(c.token);
		c.token = Long.toHexString(azar.nextLong());
		if (c.licencia == null) {
			c.licencia = String.valueOf(100 + cuentas.size());
		}
		porToken.put(c.token, c);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("Status", "OK");
		r.put("AuthToken", c.token);
		r.put("IdLicencia", c.licencia);
		return r;
	}

	private String verificarCodigo(Map<String, String> p) {
		Cuenta c = cuentas.get(p.get("Usuario"));
		if (c == null) {
			return estado("E3");
		}
		c.telefono = p.get("NroTelefonoContacto");
		c.codigo = 1000 + azar.nextInt(9000);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("Status", "OK");
		r.put("CodigoAct", String.valueOf(c.codigo));
		return json(r);
	}

	private String cambiarContrasena(Map<String, String> p) {
		Cuenta c = cuentas.get(p.get("Usuario"));
		if (c == null || !c.password.equals(p.get("PasswordActual"))) {
			return estado("E3");
		}
		c.password = p.getOrDefault("PasswordNueva", "");
		return estado("OK");
	}

	private String ctaCte(Map<String, String> p) {
		String[] cuenta = ctaCte.get(p.get("Usuario"));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("Status", "OK");
		if (cuenta != null) {
			r.put("NroCuenta", cuenta[1]);
			r.put("NombreCuenta", cuenta[2]);
			r.put("NroSubCta", cuenta[3]);
			r.put("NombreSubCta", cuenta[4]);
		}
		return json(r);
	}

	private static long id(Map<String, String> p) {
		try {
			return Long.parseLong(p.getOrDefault("IdViaje", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double numero(Map<String, String> p, String clave) {
		try {
			return Double.parseDouble(p.getOrDefault(clave, ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String enviarViaje(Map<String, String> p) {
		Cuenta c = porToken.get(p.get("AuthToken"));
		if (c == null) {
			return estado("E3");
		}
		Viaje v = new Viaje();
		v.id = ++ultimoViaje;
		v.usuario = c.usuario;
		v.dispositivo = p.get("UUID");
		v.calle = p.get("NombreCalle");
		v.altura = (int) numero(p, "NroPuerta");
		v.latitud = numero(p, "Latitud");
		v.longitud = numero(p, "Longitud");
		v.formaPago = p.get("FormaPago");
		v.nroTarjeta = p.get("NroTarjetaPago");
		viajes.put(v.id, v);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("Status", "OK");
		r.put("IdViaje", v.id);
		return json(r);
	}

	private String ubicacion(Map<String, String> p) {
		Cuenta c = porToken.get(p.get("AuthToken"));
		if (c == null) {
			return estado("E3");
		}
		c.latitud = numero(p, "Latitud");
		c.longitud = numero(p, "Longitud");
		return estado("OK");
	}

	/** Each operator's move goes to the phone that ordered the trip, on its topic at the broker. */
	private void publicar(Viaje v) {
		try {
			if (push == null || !push.isConnected()) {
				push = new MqttClient(pushHost, "servidor-" + Long.toHexString(azar.nextLong()), new MemoryPersistence());
				push.connect();
			}
			push.publish(v.dispositivo, json(estadoViaje(v)).getBytes(StandardCharsets.UTF_8), 1, false);
		} catch (MqttException e) {
			System.err.println("Servidor: no se pudo publicar en " + pushHost + ": " + e);
		}
	}

	/** The trip as ViajeEstadoURL answers it. */
	Map<String, Object> estadoViaje(Viaje v) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("Status", "OK");
		r.put("EstadoViaje", v.estado);
		r.put("IdViaje", v.id);
		r.put("Texto", v.texto);
		if (v.movil > 0) {
			r.put("NroMovil", v.movil);
			r.put("NroPatente", v.patente);
			r.put("ModeloMovil", v.modelo);
			r.put("NombreConductor", v.conductor);
			r.put("FechaHoraAsignacion", v.asignacion);
		}
		// no position yet: empty, as in the app's own end-of-trip reply
		r.put("LatitudActual", v.movil > 0 ? v.latitudMovil : "");
		r.put("LongitudActual", v.movil > 0 ? v.longitudMovil : "");
		if (!v.moviles.isEmpty()) {
			List<Object> lista = new ArrayList<>();
			for (String[] m : v.moviles) {
				Map<String, Object> movil = new LinkedHashMap<>();
				movil.put("LatitudActual", Double.parseDouble(m[0]));
				movil.put("LongitudActual", Double.parseDouble(m[1]));
				movil.put("NroMovil", Integer.parseInt(m[2]));
				movil.put("Empresa", m.length > 3 ? m[3] : "");
				lista.add(movil);
			}
			r.put("Moviles", lista);
		}
		return r;
	}

	/**
	 * The operator's moves (A assigned, with the taxi's data and position; M at the door; T
	 * finished; C cancelled, with a Texto; Moviles, several taxis as lat:lon:nro:empresa;...)
	 * and the passenger's cancel.
	 */
	private String cambiarEstado(Viaje v, String nuevo, Map<String, String> p) {
		if (p.containsKey("Moviles")) {
			v.moviles.clear();
			for (String m : p.get("Moviles").split(";")) {
				v.moviles.add(m.split(":"));
			}
		}
		if (nuevo != null && !nuevo.isEmpty()) {
			v.estado = nuevo;
		}
		v.texto = p.getOrDefault("Texto", v.texto);
		if ("A".equals(nuevo)) {
			v.moviles.clear();
			v.movil = (int) numero(p, "NroMovil");
			v.patente = p.getOrDefault("NroPatente", "");
			v.modelo = p.getOrDefault("ModeloMovil", "");
			v.conductor = p.getOrDefault("NombreConductor", "");
			v.asignacion = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		}
		if (p.containsKey("Latitud")) {
			v.latitudMovil = numero(p, "Latitud");
			v.longitudMovil = numero(p, "Longitud");
		}
		return estado("OK");
	}

	static String estado(String status) {
		return "{\"Status\":\"" + status + "\"}";
	}

	static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder b = new StringBuilder("[");
			for (Object x : (List<?>) o) {
				b.append(b.length() > 1 ? "," : "").append(json(x));
			}
			return b.append(']').toString();
		}
		if (o instanceof Number) {
			return o.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char ch : String.valueOf(o).toCharArray()) {
			if (ch == '"' || ch == '\\') {
				b.append('\\').append(ch);
			} else if (ch < 0x20) {
				b.append(String.format("\\u%04x", (int) ch));
			} else {
				b.append(ch);
			}
		}
		return b.append('"').toString();
	}

	/** Runs it alone, beside the started app: Servidor [port] [pushHost]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		String push = args.length > 1 ? args[1] : "tcp://127.0.0.1:1883";
		Servidor s = new Servidor(port, push, Paths.get("stubs/servidor/cuentas.csv"));
		System.out.println("Servidor de prueba en " + s.getUrl());
	}
}
