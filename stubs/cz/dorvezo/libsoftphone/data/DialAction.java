// Stand-in for the VoIP engine's Java API (its library cannot be had): dial actions.
package cz.dorvezo.libsoftphone.data;

public enum DialAction { Off, Text, ShowOptions, ShowGsmOptions, GsmCall, WebCallback, CallThrough, AutoCall, VideoCall, VoiceCall }
