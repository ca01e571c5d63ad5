// Stand-in for the VoIP engine's Java API (its library cannot be had): add-on ids.
package cz.dorvezo.libsoftphone.data;

public enum Addon { ZRTP, G729 }
