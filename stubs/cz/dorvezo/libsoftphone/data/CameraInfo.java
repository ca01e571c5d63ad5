// Stand-in for the VoIP engine's Java API (its library cannot be had): camera description.
package cz.dorvezo.libsoftphone.data;

public class CameraInfo {
    public enum Position { Front, Back }

    public String id;
    public Position position;
}
