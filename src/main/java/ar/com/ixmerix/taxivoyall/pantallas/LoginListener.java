/*
 * Callback the host implements; Login calls onLoginDone after a successful login.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

public interface LoginListener {
	void onLoginDone();
}
