/*
 * Static helpers that read calls from the softphone's conference registry. getCallEvents flattens
 * the calls of matching conferences and getCurrentCall takes the first of them. The other two scan
 * every conference for calls in the Established state.
 */
package cz.dorvezo.audience.util;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

import java.util.ArrayList;
import java.util.Arrays;

public class CallUtils {

    /**
     * Calls are appended conference by conference in listing order, so the result is empty when no
     * conference matches.
     */
    public static ArrayList<CallEvent> getCallEvents(String conferenceId) {
        ArrayList<CallEvent> callEvents = new ArrayList<>();
        for (String id : Instance.Calls.Conferences.list(conferenceId)) {
            CallEvent[] arr = Instance.Calls.Conferences.getCalls(id);
            callEvents.addAll(Arrays.asList(arr));
        }
        return callEvents;
    }

    /**
     * The account id is passed as the conference filter; null comes back when no call is found.
     */
    public static CallEvent getCurrentCall(String accountId) {
        ArrayList<CallEvent> callEvents = CallUtils.getCallEvents(accountId);
        if (callEvents.isEmpty()) {
            return null;
        }
        return callEvents.get(0);
    }

    /**
     * Looking for established call
     * @return established call event or null if no established call
     */
    public static CallEvent getRunningCallEvent() {
        // Returns the first established call met, so with several established calls the conference
        // listing order decides which wins.
        for (String conferenceId : Instance.Calls.Conferences.list()) {
            CallEvent[] callEvents = Instance.Calls.Conferences.getCalls(conferenceId);
            for (CallEvent callEvent : callEvents) {
                if (Instance.Calls.getState(callEvent) == Call.State.Established) {
                    return callEvent;
                }
            }
        }
        return null;
    }

    /**
     * Returns true only if the given call is currently established; a call found in no conference
     * gives false.
     */
    public static boolean isCallEstablished(CallEvent callEvent) {
        for (String conferenceId : Instance.Calls.Conferences.list()) {
            CallEvent[] callEvents = Instance.Calls.Conferences.getCalls(conferenceId);
            for (CallEvent call : callEvents) {
                if (Instance.Calls.getState(call) == Call.State.Established && callEvent.getEventId() == call.getEventId()) {
                    return true;
                }
            }
        }
        return false;
    }

}
