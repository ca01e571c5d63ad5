// Stand-in for the VoIP engine's Java API (its library cannot be had): voicemail counts.
package cz.dorvezo.libsoftphone.data;

public class Voicemail {
    public int newMessages;

    public static class Record extends Voicemail {
        public int oldMessages;
    }
}
