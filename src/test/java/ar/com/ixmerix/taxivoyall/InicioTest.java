/*
 * Checks the app's launch path. The Presentacion activity is built, time is let pass and the main
 * looper is drained so its next start can fire. The started intent must target Start. Start, built
 * from that intent, must then show a fragment tagged NoRegistro in content_frame.
 */
package ar.com.ixmerix.taxivoyall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import ar.com.ixmerix.taxivoyall.main.Presentacion;
import ar.com.ixmerix.taxivoyall.main.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void deLaPresentacionAStartConSuPrimeraPantalla() throws Exception {
		Anfitrion anfitrion = new Anfitrion(RuntimeEnvironment.getApplication());
		Presentacion presentacion = Robolectric.buildActivity(Presentacion.class).setup().get();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		Intent siguiente = shadowOf(presentacion).getNextStartedActivity();
		assertEquals(Start.class.getName(), siguiente.getComponent().getClassName());

		Start start = Robolectric.buildActivity(Start.class, siguiente).setup().get();
		// A condition that never holds, so the call is bounded only by its 500 ms limit and gives
		// Start time to place its first screen.
		anfitrion.esperar(() -> false, 500);
		Fragment pantalla = start.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertNotNull(pantalla);
		assertEquals("NoRegistro", pantalla.getTag());
		// This test does not extend PruebaApp and gets none of its @After cleanup, so it ends its
		// own Anfitrion.
		anfitrion.terminar();
	}
}
