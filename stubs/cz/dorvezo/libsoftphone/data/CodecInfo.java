// Stand-in for the VoIP engine's Java API (its library cannot be had): audio codec description.
package cz.dorvezo.libsoftphone.data;

public class CodecInfo {
    public String displayName;
    public String payloadNumber;

    public CodecInfo(String displayName, String payloadNumber) {
        this.displayName = displayName;
        this.payloadNumber = payloadNumber;
    }
}
