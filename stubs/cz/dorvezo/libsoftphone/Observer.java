// Stand-in for the VoIP engine's Java API (its library cannot be had): the engine's callbacks to the
// app, made on the main thread.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Balance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.Callee;
import cz.dorvezo.libsoftphone.data.DnsSrvRecord;
import cz.dorvezo.libsoftphone.data.Network;
import cz.dorvezo.libsoftphone.data.PushTestScheduleResult;
import cz.dorvezo.libsoftphone.data.Rate;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;

public interface Observer {
    void onNetworkChangeDetected(Network.Type type);

    void onRegistrationStateChanged(String accountId, RegistrationState state);

    void onRegistrationErrorMessage(String accountId, String message);

    void onBalance(String accountId, Balance.Record balance);

    void onVoicemail(String accountId, Voicemail.Record vm);

    void onIncomingEvent(Event event);

    String getRingtone(Event event);

    boolean onGsmDirectDial(String accountId, String number);

    boolean onCallThroughResult(String accountId, Callee result);

    void onAudioRouteChanged(AudioRoute newRoute);

    void onCallStateChanged(CallEvent call, Call.State state);

    void onCallHoldStateChanged(CallEvent call, Call.HoldStates holdStates);

    void onCallRate(CallEvent event, Rate.Record.Call rate);

    void onCallRepositoryChanged();

    void handleThrowable(Throwable t);

    void onMediaStatusChanged(CallEvent call);

    void onEventsChanged(ChangedEvents events, ChangedStreams streams);

    void onPushTestArrived(String accountId);

    void onPushTestScheduled(String accountId, PushTestScheduleResult result);

    void onInviteCompleted(boolean isSrtpEnabled);

    void onDnsSrvQueryDone(long queryId, DnsSrvRecord[] results);

    AsyncContactSource queryUriBlocks(String[] uriBlock);

    void onSmartContactsResolved(String[] iteratingURIs);

    void onSecurityStatusChanged(CallEvent event);
}
