// Stand-in for the VoIP engine's Java API (its library cannot be had): DNS SRV query result.
package cz.dorvezo.libsoftphone.data;

public class DnsSrvRecord {
}
