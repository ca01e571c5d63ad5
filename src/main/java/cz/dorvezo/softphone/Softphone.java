/*
 * Bridges the native softphone engine to the app: as the library's Observer it receives engine
 * callbacks and forwards each one to listeners registered through static setters or add/remove
 * methods. Single-slot listeners live in static fields, so setting one replaces the previous one,
 * while multi-listener kinds live in static HashSets that are iterated directly during dispatch.
 * The network helpers combine the current network type with the wifi-only preference to decide
 * whether calls are possible, and registration queries and labels go through them. Some callbacks
 * also act directly: unclaimed incoming calls are rejected, ended calls are closed, and GSM
 * fallbacks dial through the cellular phone.
 */
package cz.dorvezo.softphone;

import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.XML;
import cz.dorvezo.content.AsyncContactSourceImpl;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.gui.Application;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.AsyncContactSource;
import cz.dorvezo.libsoftphone.Instance;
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
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.util.GsmCallUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Instances hold no state of their own; every listener is static, so any instance registered with
 * the engine dispatches to the same listeners.
 */
final public class Softphone implements cz.dorvezo.libsoftphone.Observer {

    private final static Log.Tag TAG = new Log.Tag(Softphone.class);
    /**
     * Both registration slots receive the same events, and only for the default account.
     */
    private static RegistrationListener sNotificationListener;
    private static RegistrationListener sRegistrationListener;
    private static BalanceListener sBalanceListener;
    private static IncomingCallListener sIncomingCallListener;
    private static AudioRouteListener sAudioRouteListener;
    private static CallRepositoryListener sCallRepositoryListener;
    private static CallStateListener sCallStateListener;
    private static CallTransferListener sCallTransferListener;
    private static CallHoldListener sCallHoldListener;
    private static CallRateListener sCallRateListener;
    /**
     * A listener added twice is stored once, and dispatch order is unspecified. A listener must
     * not add or remove entries of the same set from inside its callback, because the for-each
     * loop would then throw ConcurrentModificationException.
     */
    private static Set<IncomingMessageListener> sIncomingMessageListeners = new HashSet<IncomingMessageListener>();
    private static Set<MediaStatusListener> sMediaStatusListeners = new HashSet<MediaStatusListener>();
    private static MessageStateListener sMessageStateListener;
    private static EventStateListener sEventStateListener;
    private static GsmDirectDialListener sGsmDirectDialListener;
    private static Set<NetworkStateListener> sNetworkStateListeners = new HashSet<NetworkStateListener>();
    private static Set<SmartContactsListener> sSmartContactsListeners = new HashSet<SmartContactsListener>();


    public interface SmartContactsListener {
        void onSmartContactsResolved(String[] uris);
    }

    public static void addSmartContactsListener(SmartContactsListener listener) {
        sSmartContactsListeners.add(listener);
    }

    public static void removeSmartContactsListener(SmartContactsListener listener) {
        sSmartContactsListeners.remove(listener);
    }

    public interface GsmDirectDialListener {
        void onGsmDirectDial(String number);
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged();
    }

    public static void addNetworkStateListener(NetworkStateListener listener) {
        sNetworkStateListeners.add(listener);
    }

    public static void removeNetworkStateListener(NetworkStateListener listener) {
        sNetworkStateListeners.remove(listener);
    }

    public static void setGsmDirectDialListener(GsmDirectDialListener listener) {
        sGsmDirectDialListener = listener;
    }

    public interface EventStateListener {
        void onEventsChanged(ChangedEvents events, ChangedStreams streams);
    }

    public static void setEventStateListener(EventStateListener listener) {
        sEventStateListener = listener;
    }

    public interface MediaStatusListener {
        void onMediaStatusChanged(CallEvent event);
    }

    public static void addMediaStatusListener(MediaStatusListener listener) {
        sMediaStatusListeners.add(listener);
    }

    public static void removeMediaStatusListener(MediaStatusListener listener) {
        sMediaStatusListeners.remove(listener);
    }

    public interface RegistrationListener {
        void onRegistrationStateChanged(String account, XML label,
                                        RegistrationState state);
    }

    public interface BalanceListener {
        void onBalance(String accountId, Balance.Record balance);
    }

    public interface VoicemailListener {
        void onVoicemail(String accountId, Voicemail.Record vm);
    }

    public interface IncomingCallListener {
        void onIncomingCall(CallEvent call);
    }

    public interface AudioRouteListener {
        void onAudioRouteChanged(AudioRoute route);
    }

    public interface CallRepositoryListener {
        void onCallRepositoryChanged(int callCount);
    }

    public interface CallStateListener {
        void onCallStateChanged(CallEvent event, Call.State state);
    }

    public interface CallTransferListener {
        void onCallTransferChanged(CallEvent event);
    }

    public interface CallHoldListener {
        void onCallHoldChanged(CallEvent event, Call.HoldStates holdStates);
    }

    public interface CallRateListener {
        void onCallRate(CallEvent event, Rate.Record.Call rate);
    }

    public interface GsmStateListener {
        void gsmAvailable(boolean ready);
    }

    public interface IncomingMessageListener {
        void onIncomingMessage(String accountId, MessageEvent message);
    }

    public interface MessageStateListener {
        void onMessageStateChanged(long messageId);
    }

    public Softphone() {
    }

    /**
     * True for any network type except NoneAvailable, whether or not that network is allowed for
     * calls.
     */
    public static boolean hasAnyNetwork() {
        Network.Type type = Instance.System.getCurrentNetworkType();
        return type != Network.Type.NoneAvailable;
    }

    /**
     * When the networkUse preference is exactly "on", only WiFi qualifies. For example, cellular
     * with "on" gives false, cellular with any other value gives true, and WiFi always gives true.
     */
    public static boolean hasNetworkForCalls() {
        boolean wifiOnly = Instance.preferences.networkUse.get().equals("on");
        Network.Type type = Instance.System.getCurrentNetworkType();
        return type != Network.Type.NoneAvailable
                && (type == Network.Type.WiFi || !wifiOnly);
    }

    /**
     * Network problems take precedence over the account state: no_wifi is returned when some
     * network exists but calls are not allowed on it, and no_net when there is none. Only after
     * that does a None state mean no_accounts.
     */
    public static CharSequence getRegistrationStateLabel(RegistrationState state) {
        if (!hasNetworkForCalls()) {
            if (hasAnyNetwork())
                return AndroidUtil.getContext().getText(R.string.no_wifi);
            else
                return AndroidUtil.getContext().getText(R.string.no_net);
        }
        if (state == RegistrationState.None) {
            return AndroidUtil.getContext().getText(R.string.no_accounts);
        }
        return RegistrationState.getLabel(state);
    }

    /**
     * Masks the engine's real state as None whenever calls are not possible on the current
     * network, so the result can be None even for a registered account.
     */
    public static RegistrationState getRegistrationState(String accountId) {
        if (!hasNetworkForCalls())
            return RegistrationState.None;
        return Instance.Registration.getRegistrationState(accountId);
    }

    @Override
    public void onNetworkChangeDetected(Network.Type type) {
        // GCM registration is retried on every change to an available network.
        if (type != Network.Type.NoneAvailable)
            Application.registerGCM();
        String accountId = Instance.Registration.getDefaultAccount();
        // Without a default account nothing is dispatched, and the network state listeners are
        // skipped as well.
        if (accountId == null) {
            return;
        }
        XML account = Instance.Registration.findAccount(accountId);
        // The state goes through getRegistrationState, so losing a usable network is reported as
        // None rather than the engine's state.
        RegistrationState state = getRegistrationState(accountId);
        if (sNotificationListener != null) {
            sNotificationListener.onRegistrationStateChanged(accountId, account, state);
        }
        if (sRegistrationListener != null) {
            sRegistrationListener.onRegistrationStateChanged(accountId, account, state);
        }
        for (NetworkStateListener l : sNetworkStateListeners) {
            l.onNetworkStateChanged();
        }
    }

    @Override
    public void onRegistrationStateChanged(String accountId,
                                              RegistrationState state) {
        // Unlike onNetworkChangeDetected, the state is forwarded exactly as the engine reports it,
        // without the network masking. accountId must be non-null because equals is called on it.
        XML account = Instance.Registration.findAccount(accountId);
        // Events for non-default accounts are ignored.
        if (!accountId.equals(Instance.Registration.getDefaultAccount())) {
            return;
        }
        if (sNotificationListener != null) {
            sNotificationListener.onRegistrationStateChanged(accountId, account,
                    state);
        }
        if (sRegistrationListener != null) {
            sRegistrationListener.onRegistrationStateChanged(accountId, account,
                    state);
        }
    }

    @Override
    public void onRegistrationErrorMessage(String accountId, String message) {
        AndroidUtil.toast(true, message);
    }

    @Override
    public void onBalance(String accountId, Balance.Record balance) {
        // A balance is dropped when no listener is set or when it belongs to a non-default
        // account.
        if (sBalanceListener == null)
            return;
        if (!accountId.equals(Instance.Registration.getDefaultAccount()))
            return;
        sBalanceListener.onBalance(accountId, balance);
    }

    @Override
    public void onVoicemail(String accountId, Voicemail.Record vm) {
        Application.sInstance.onVoicemail(accountId, vm);
    }

    /**
     * First keeps the stream's first party in step with the event's first remote user, then
     * dispatches by event type. Event types other than calls and messages are not dispatched.
     */
    @Override
    public void onIncomingEvent(Event event) {
        String accountId = event.getAccountId();

        EventStream stream = event.getStream();
        if (stream != null) {
            StreamParty streamParty =  stream.getStreamParty(0);
            RemoteUser remoteUser = event.getRemoteUser(0);

            // The sync only runs while the GuiContext flag is on and both the party and the remote
            // user exist.
            if (GuiContext.instance().incomingEventsUpdateStreamParty.get() && remoteUser != null && streamParty != null) {
                // For example, with party URI "a" and remote URI "b", the party becomes "b" and is
                // written back through updateStreamParty. An empty remote URI, or one equal to the
                // current URI, leaves the party unchanged.
                if (!TextUtils.isEmpty(remoteUser.getTransportUri())
                        && !streamParty.currentTransportUri.equals(remoteUser.getTransportUri())) {
                    streamParty.currentTransportUri = remoteUser.getTransportUri();
                    stream.updateStreamParty(streamParty);
                }
            }
        }

        /* Dispatch events based on type */
        if (event instanceof CallEvent) {
            CallEvent call = (CallEvent) event;
            // With no listener to present the call, it is rejected through the engine instead of
            // being left pending.
            if (sIncomingCallListener == null) {
                Log.warning(TAG, "No incoming call listener, rejecting incoming call");
                Instance.Calls.rejectIncoming(call);
            } else {
                sIncomingCallListener.onIncomingCall(call);
            }
        } else if (event instanceof MessageEvent) {
            MessageEvent message = (MessageEvent) event;
            // Every registered message listener receives the same event.
            for (IncomingMessageListener messageListener : sIncomingMessageListeners) {
                messageListener.onIncomingMessage(accountId, message);
            }
        }
    }

    @Override
    public String getRingtone(Event event) {
        /* Return no ring tone, if you wish to provide any custom one */
        return null;
    }

    /**
     * The boolean reports whether the number was dialed here. It is false when the device has no
     * GSM or CDMA phone.
     */
    @Override
    public boolean onGsmDirectDial(String accountId, String number) {
        if (CellularCapabilities.canPlaceCalls(AndroidUtil.getContext()) == false)
            return false;
        gsmDirectCall(number);
        return true;
    }

    public static boolean callsDisabled() {
        return !hasNetworkForCalls();
    }

    @Override
    public boolean onCallThroughResult(String accountId, Callee result) {
        Application.sInstance.onCallThroughResult(result != null);
        if (result == null)
            return false; /* result not accepted */
        if (CellularCapabilities.canPlaceCalls(AndroidUtil.getContext()) == false)
            return false; /* result not accepted */

        gsmDirectCall(result.canonical());
        return true;
    }

    /**
     * The direct-dial listener is notified before dialing, and the dial happens even when no
     * listener is set.
     */
    public static void gsmDirectCall(String number) {
        Log.info(TAG, "GSM direct call: dialing %s", number);
        if (sGsmDirectDialListener != null) {
            sGsmDirectDialListener.onGsmDirectDial(number);
        }

        GsmCallUtil.dialGsm(number);
    }

    @Override
    public void onAudioRouteChanged(AudioRoute newRoute) {
        if (sAudioRouteListener != null) {
            sAudioRouteListener.onAudioRouteChanged(newRoute);
        }
    }

    /**
     * Scans every call of every conference and returns on the first Established one. No
     * conferences, or no established call, gives false.
     */
    public static boolean existEstablishedCall() {
        String[] conferences = Instance.Calls.Conferences.list();
        for(String id: conferences) {
            CallEvent[] calls = Instance.Calls.Conferences.getCalls(id);
            for (CallEvent call: calls) {
                if (Instance.Calls.getState(call) == Call.State.Established) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onCallStateChanged(CallEvent call, Call.State state) {
        if (Application.sInstance != null) {
            Application.sInstance.doNotification(call, state);
        }

        if (sCallStateListener != null) {
            sCallStateListener.onCallStateChanged(call, state);
        }

        // Rejected, Missed, Forwarded and AnsweredElsewhere fall through the Busy label into the
        // if. Because their state is not Busy, they continue into Terminated and Error, where
        // notification 4 is cancelled and the call is closed. Busy cancels notification 4 but
        // breaks before the close, so a busy call stays open. All other states skip cleanup.
        switch (state) {
        case IncomingRejected:
        case IncomingMissed:
        case IncomingForwarded:
        case IncomingAnsweredElsewhere:
        case Busy:
            if(state == Call.State.Busy) {
                Application.sInstance.mNotificationManager.cancel(4);
                break;
            }
        case Terminated:
        case Error:
            Application.sInstance.mNotificationManager.cancel(4);
            Instance.Calls.close(call);
        }
    }

    @Override
    public void onCallHoldStateChanged(CallEvent call, Call.HoldStates holdStates) {
        if (sCallHoldListener != null) {
            sCallHoldListener.onCallHoldChanged(call, holdStates);
        }
    }

    @Override
    public void onCallRate(CallEvent event, cz.dorvezo.libsoftphone.data.Rate.Record.Call rate) {
        if (sCallRateListener != null) {
            sCallRateListener.onCallRate(event, rate);
        }
    }

    @Override
    public void onCallRepositoryChanged() {
        // Mute is cleared once no non-terminal calls remain, so it does not carry over into a
        // later call.
        int callCount = Instance.Calls.getNonTerminalCount();
        if (callCount == 0) {
            Instance.Audio.setMuted(false);
        }
        if (sCallRepositoryListener != null) {
            sCallRepositoryListener.onCallRepositoryChanged(callCount);
        }
    }

    @Override
    public void handleThrowable(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void onMediaStatusChanged(CallEvent call) {
        // Every media listener receives the same call event.
        for (MediaStatusListener listener : sMediaStatusListeners) {
            listener.onMediaStatusChanged(call);
        }
    }

    @Override
    public void onEventsChanged(ChangedEvents events, ChangedStreams streams) {
        if(sEventStateListener != null) {
            sEventStateListener.onEventsChanged(events, streams);
        }
    }

    /**
     * Each setter replaces its single slot; passing null clears it, and dispatch then skips that
     * callback because every read is null-checked.
     */
    public static void setNotificationListener(RegistrationListener listener) {
        sNotificationListener = listener;
    }

    public static void setRegistrationListener(RegistrationListener listener) {
        sRegistrationListener = listener;
    }

    public static void setBalanceListener(BalanceListener listener) {
        sBalanceListener = listener;
    }

    public static void setIncomingCallListener(IncomingCallListener listener) {
        sIncomingCallListener = listener;
    }

    public static void setAudioRouteListener(AudioRouteListener listener) {
        sAudioRouteListener = listener;
    }

    public static void setCallRepositoryListener(CallRepositoryListener listener) {
        sCallRepositoryListener = listener;
    }

    public static void setCallStateListener(CallStateListener listener) {
        sCallStateListener = listener;
    }

    public static void setCallTransferListener(CallTransferListener listener) {
        sCallTransferListener = listener;
    }

    public static void setCallHoldListener(CallHoldListener listener) {
        sCallHoldListener = listener;
    }

    public static void setCallRateListener(CallRateListener listener) {
        sCallRateListener = listener;
    }

    /**
     * Adding is idempotent because the set ignores duplicates; removal needs the same instance.
     */
    public static void addIncomingMessageListener(IncomingMessageListener listener) {
        sIncomingMessageListeners.add(listener);
    }

    public static void removeIncomingMessageLister(IncomingMessageListener listener) {
        sIncomingMessageListeners.remove(listener);
    }

    public static void setMessageStateListener(MessageStateListener listener) {
        sMessageStateListener = listener;
    }

    @Override
    public void onPushTestArrived(String accountId) { }

    @Override
    public void onPushTestScheduled(String accountId, PushTestScheduleResult result) {
        // Any result other than Success shows the failure toast, with the result passed along to
        // it.
        if (result == PushTestScheduleResult.Success) {
            AndroidUtil.toast(true, R.string.push_test_scheduled);
        } else {
            AndroidUtil.toast(true, R.string.push_test_failed, result);
        }
    }

    @Override
    public void onInviteCompleted(boolean isSrtpEnabled) { }

    @Override
    public void onDnsSrvQueryDone(long queryId, DnsSrvRecord[] results) { }

    @Override
    public AsyncContactSource queryUriBlocks(String[] uriBlock) {
        return new AsyncContactSourceImpl(uriBlock);
    }

    @Override
    public void onSmartContactsResolved(String[] iteratingURIs) {
        // The same array reference is handed to every listener, so a change one listener makes to
        // it is seen by the listeners after it.
        for (SmartContactsListener listener : sSmartContactsListeners) {
            listener.onSmartContactsResolved(iteratingURIs);
        }
    }

    @Override
    public void onSecurityStatusChanged(CallEvent event) {

    }
}
