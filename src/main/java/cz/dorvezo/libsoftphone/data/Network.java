/*
 * A network type enum and a conditions record with packet loss and round-trip mean and deviation;
 * roundTrip starts null.
 */
package cz.dorvezo.libsoftphone.data;

public final class Network {

	public enum Type {

		NoneAvailable,
		WiFi,
		ThreeG,

	} // end enum

	public static class Conditions {

		public static class RoundTrip {

			public int timeMean = 0;
			public int timeStdDev = 0;
		}

		public int packetLossPercentage = 0;
		public RoundTrip roundTrip;
	}
}
