// Stand-in for the VoIP engine's Java API (its library cannot be had): streams found by a fetch.
package cz.dorvezo.libsoftphone.event.history;

import cz.dorvezo.libsoftphone.event.EventStream;

public class StreamFetchResult {
    public EventStream[] streams;
}
