/*
 * Plays a raw sound resource on the alarm stream with a one-second vibration, or only vibrates
 * when the alarm volume is zero. reproducir builds an android.resource URI from the given name, so
 * sonido must match a resource name under res/raw.
 */
package ar.com.ixmerix.taxivoyall.utiles;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import ar.com.ixmerix.taxivoyall.main.Start;

import java.io.IOException;

public class Sonido {
	private final String TAG = "Sonido";
	private MediaPlayer player;

	public void reproducir(Context c, String sonido) {
		Uri alert = Uri.parse("android.resource://" + c.getPackageName() + "/raw/" +sonido);
		// A new player is created on each call; a completed playback releases it, and so do a
		// zero volume and an exception.
		player = new MediaPlayer();
		try { 
			player.setDataSource(c, alert);
            final AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
			// Checked before preparing, so a silenced alarm stream never plays the sound and only
			// gets the vibration pattern below.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				Vibrator v = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(1000);
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setScreenOnWhilePlaying(false);
				player.prepare();
				player.start();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.reset();
						mp.release();
					}
				});
			} else {  
				Vibrator v = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
				// Starts at once, then gives five 100 ms pulses separated by 500 ms pauses; the -1
				// index plays the pattern once without repeating.
				long[] pattern = {0,100,500,100,500,100,500,100,500,100,500};
                v.vibrate(pattern,-1);
                player.release();
			}
		} catch (IllegalArgumentException e) {
			Start.log("Sonido.player=", e);
			player.release();
		} catch (SecurityException e) {
			Start.log("Sonido.player=", e);
			player.release();
		} catch (IllegalStateException e) {
			Start.log("Sonido.player=", e);
			player.release();
		} catch (IOException e) {
			Start.log("Sonido.player=", e);
			player.release();
		}
	}
}
