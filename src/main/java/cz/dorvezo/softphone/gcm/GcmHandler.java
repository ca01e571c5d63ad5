/*
 * Contract to check GCM availability and registration state, and to register with a sender id.
 */
package cz.dorvezo.softphone.gcm;

public interface GcmHandler
{
	public boolean isGcmAvailable();
	public boolean isGcmRegistered();
	public void registerGcm(String senderId);
}
