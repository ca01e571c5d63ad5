// Stand-in for the VoIP engine's Java API (its library cannot be had): a point in time, in milliseconds.
package cz.dorvezo.libsoftphone.event;

import java.io.Serializable;
import java.util.Date;

public class Timestamp implements Serializable {
    public final long value;

    public Timestamp(long value) { this.value = value; }

    public Date toDate() { return new Date(value); }
}
