// Stand-in for the VoIP engine's Java API (its library cannot be had): call audio routes.
package cz.dorvezo.libsoftphone.data;

public enum AudioRoute { Receiver, Speaker, Headset, BluetoothSCO, BluetoothA2DP }
