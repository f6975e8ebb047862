/*
 * Callback contract that reports a message together with an integer code.
 */
package co.com.ixlanex.videoplg;

public interface CallBackVideo {
	
	public void response(String message, int code);
	
}
