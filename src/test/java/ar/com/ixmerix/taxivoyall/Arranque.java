/*
 * Boots the app as a launch does: points Configuracion at the stub server, steps Presentacion
 * until it asks for the next activity, then builds Start from that intent and lets it run 1.5 s
 * before capturing it. Teardown stops the services before the server.
 */
package ar.com.ixmerix.taxivoyall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import ar.com.ixmerix.taxivoyall.main.Presentacion;
import ar.com.ixmerix.taxivoyall.main.Start;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servidor.Servidor;

/**
 * The README's start: runs the launcher activity under Robolectric, the app's host here, until
 * Start shows its first screen, with the server stand-in running; prints the texts on it and saves it as target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Servidor servidor = new Servidor(0, "tcp://127.0.0.1:1883", Paths.get("stubs/servidor/cuentas.csv"));
		Configuracion conf = StartApplication.getConfiguracion();
		// Written before any activity starts, so the app's first requests go to the stub server
		// rather than to the resource defaults.
		conf.setString("ipServidor", servidor.getUrl());
		conf.setString("ConfiguracionURL", servidor.getUrl() + "/Configuracion");
		System.out.println("=== Servidor de prueba: " + servidor.getUrl() + " ===");
		// Made before the activities so that their service binds and starts are answered.
		Anfitrion anfitrion = new Anfitrion(RuntimeEnvironment.getApplication());
		Presentacion presentacion = Robolectric.buildActivity(Presentacion.class).setup().get();
		Intent siguiente = null;
		// Polls every 100 ms with the main looper idled, with no time limit, until Presentacion
		// has started an activity.
		while (siguiente == null) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			siguiente = shadowOf(presentacion).getNextStartedActivity();
		}
		Start start = Robolectric.buildActivity(Start.class, siguiente).setup().get();
		// The condition never holds, so this always runs the full 1500 ms of looper and service
		// turns.
		anfitrion.esperar(() -> false, 1500);
		View pantalla = start.getWindow().getDecorView();
		System.out.println("=== Pantalla de Start ===");
		System.out.print(PruebaApp.textos(pantalla));
		// The native graphics mode makes draw produce real pixels for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== Imagen: target/pantalla.png ===");
		anfitrion.terminar();
		servidor.detener();
	}

}
