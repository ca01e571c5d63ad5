// Stand-in for the VoIP engine's Java API (its library cannot be had): video availability of a call.
package cz.dorvezo.libsoftphone.data;

public class StreamAvailability {
    public boolean incoming;
    public boolean outgoing;
}
