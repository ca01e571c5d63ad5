// Stand-in for the insides of the VoIP engine (its library cannot be had): what it keeps, what it
// persists (files/engine.ser under the app's files dir), its calls, and its calls back to the app.
package cz.dorvezo.stubs;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.XML;
import cz.dorvezo.data.nrewrite.NRewriting;
import cz.dorvezo.data.nrewrite.Rule;
import cz.dorvezo.data.nrewrite.RuleAction;
import cz.dorvezo.data.nrewrite.RuleCondition;
import cz.dorvezo.libsoftphone.AsyncContactSource;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Observer;
import cz.dorvezo.libsoftphone.Preferences;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Balance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.Rate;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Engine {
    /** What survives a restart. */
    public static class State implements Serializable {
        /** Account XML texts, in order. */
        public final ArrayList<String> accounts = new ArrayList<String>();
        public String defaultAccount;
        /** Preference values set by key name. */
        public final HashMap<String, Object> prefs = new HashMap<String, Object>();
        /** "hive/key" to value. */
        public final HashMap<String, String> privateValues = new HashMap<String, String>();
        public final CopyOnWriteArrayList<Event> events = new CopyOnWriteArrayList<Event>();
        public long lastEventId;
        public final ConcurrentHashMap<String, EventStream> streams = new ConcurrentHashMap<String, EventStream>();
        /** Stream key to draft. */
        public final HashMap<String, MessageEvent> drafts = new HashMap<String, MessageEvent>();
        public String ringtone = "default";
        /** Global rewriting and address-book matching rules, XML text. */
        public String rules;
        public String abRules;
    }

    private static final String FILE = "engine.ser";
    private static final EnumSet<Call.State> LIVE = EnumSet.of(Call.State.Unknown, Call.State.Trying, Call.State.Ringing,
            Call.State.Established, Call.State.IncomingTrying, Call.State.IncomingRinging, Call.State.IncomingIgnored);

    public static State state = new State();
    public static Observer observer;
    /** The calls the engine holds until the app closes them. */
    public static final List<CallEvent> calls = new CopyOnWriteArrayList<CallEvent>();
    public static String activeConference;
    public static final HashMap<String, RegistrationState> registrations = new HashMap<String, RegistrationState>();
    public static final HashMap<String, Balance.Record> balances = new HashMap<String, Balance.Record>();
    public static final HashMap<String, Voicemail.Record> voicemails = new HashMap<String, Voicemail.Record>();
    public static String[] smartContactUris;
    public static final List<String> invited = new ArrayList<String>();
    /** Registered ringtones: handle to title. */
    public static final LinkedHashMap<String, String> ringtones = new LinkedHashMap<String, String>();
    /** The default ringtone set but not yet saved. */
    public static String ringtone;
    /** 0 active, 1 inactive, 2 background. */
    public static int appState = 2;
    public static boolean muted;
    public static AudioRoute audioRoute = AudioRoute.Receiver;
    public static String camera;
    public static final StringBuilder traffic = new StringBuilder();
    private static AsyncContactSource sContactSource;

    /** Reads the persisted state, as a process start does; what is not persisted starts afresh. */
    public static void load(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), FILE)))) {
            state = (State) in.readObject();
        } catch (Exception e) {
            state = new State();
        }
        calls.clear();
        activeConference = null;
        registrations.clear();
        balances.clear();
        voicemails.clear();
        smartContactUris = null;
        ringtone = null;
    }

    public static synchronized void save() {
        Context context = AndroidUtil.getContext();
        if (context == null)
            return;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), FILE)))) {
            out.writeObject(state);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies a file that came from the far end among the app's files (files/content); its path. */
    public static String keep(File file, String name) {
        File kept = new File(AndroidUtil.getContext().getFilesDir(), "content/" + name);
        kept.getParentFile().mkdirs();
        try {
            Files.copy(file.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return kept.getPath();
    }

    /** Calls the observer on the main thread. */
    public static void post(Consumer<Observer> call) {
        AndroidUtil.handler.post(() -> {
            if (observer != null)
                call.accept(observer);
        });
    }

    public static void log(String format, Object... args) {
        if (Instance.preferences != null && Instance.preferences.trafficLogging.get())
            traffic.append(String.format(format, args)).append('\n');
    }

    /** Adds a new event to the history (id, time, account, stream) or keeps the changes of a stored one. */
    public static void store(Event e) {
        if (e.mId == 0) {
            e.mId = ++state.lastEventId;
            e.mTime = System.currentTimeMillis();
            if (e.mAccountId == null)
                e.mAccountId = Instance.Registration.getDefaultAccount();
            if (e.mStreamKey == null)
                e.mStreamKey = EventStream.getSingle(e.getRemoteUser(0).toStreamParty()).streamKey;
            state.events.add(e);
            log("%s %s %s", e.mDirection == 1 ? "from" : "to", e.mStreamKey, e.getClass().getSimpleName());
        }
        save();
        changed(e);
    }

    /** Tells the app about a changed event, or about many (null). */
    public static void changed(Event e) {
        ChangedEvents events = new ChangedEvents(e == null, e == null ? new long[0] : new long[] {e.mId});
        ChangedStreams streams = new ChangedStreams(e == null, e == null ? new String[0] : new String[] {e.mStreamKey});
        post(o -> o.onEventsChanged(events, streams));
    }

    public static long lastActivity(EventStream stream) {
        long last = 0;
        for (Event e : state.events)
            if (stream.streamKey.equals(e.mStreamKey))
                last = Math.max(last, e.mTime);
        return last;
    }

    public static <T> List<T> page(List<T> list, Integer startAt, Integer limit) {
        int from = Math.min(startAt == null ? 0 : startAt, list.size());
        return list.subList(from, limit == null ? list.size() : Math.min(list.size(), from + limit));
    }

    // Calls

    public static boolean isLive(CallEvent call) {
        return LIVE.contains(call.mState);
    }

    /** Places a posted call: it rings at the far end until FarEnd answers, refuses or ends it. */
    public static void place(CallEvent call) {
        call.mConference = "conference-" + call.mId;
        calls.add(call);
        activate(call.mConference);
        post(Observer::onCallRepositoryChanged);
        setState(call, Call.State.Trying);
        setState(call, Call.State.Ringing);
        Rate.Record rate = FarEnd.rate(canonical(call.getRemoteUser(0).getTransportUri()));
        if (rate.call != null)
            post(o -> o.onCallRate(call, rate.call));
    }

    /**
     * Sends a stored message: the provider refuses one to a number it has no message rate for
     * (result 4, SIP 403 on the remote user), and its stream then needs attention.
     */
    public static void send(MessageEvent message) {
        RemoteUser to = message.getRemoteUser(0);
        if (FarEnd.rate(canonical(to.getTransportUri())).message != null)
            return;
        message.mResult = 4;
        to.mAttributes.put("x-sip-response-code", "403");
        message.getStream().mAttention = true;
        store(message);
    }

    /** Adds an incoming call, which rings until the app answers or FarEnd ends it. */
    public static void ring(CallEvent call) {
        call.mDirection = 1;
        store(call);
        call.mConference = "conference-" + call.mId;
        calls.add(call);
        post(Observer::onCallRepositoryChanged);
        post(o -> o.onIncomingEvent(call));
        setState(call, Call.State.IncomingRinging);
    }

    public static void setState(CallEvent call, Call.State s) {
        boolean wasLive = isLive(call);
        call.mState = s;
        if (!isLive(call))
            call.mEnded = System.currentTimeMillis();
        // Usage: the talk time of ended calls, in seconds, by direction.
        if (wasLive && !isLive(call) && call.mEstablished != 0) {
            Preferences.Key<Integer> usage = Instance.preferences.new Key<Integer>(call.mDirection == 1 ? "usageIncomingCalls" : "usageOutgoingCalls");
            usage.set(usage.get() + (int) ((call.mEnded - call.mEstablished) / 1000));
        }
        log("call %s %s", call.mStreamKey, s);
        post(o -> o.onCallStateChanged(call, s));
        // The call's media stop with it.
        if (wasLive && !isLive(call))
            post(o -> o.onMediaStatusChanged(call));
        save();
        changed(call);
    }

    /** Makes the calls of this conference active and holds the others (all for null). */
    public static void activate(String conference) {
        activeConference = conference;
        for (CallEvent call : calls) {
            Call.HoldState hold = call.mConference.equals(conference) ? Call.HoldState.Active : Call.HoldState.Held;
            if (call.mHold.local != hold) {
                call.mHold.local = hold;
                post(o -> o.onCallHoldStateChanged(call, call.mHold));
            }
        }
    }

    // Accounts and smart contacts

    /** Registers an enabled account; the provider refuses one it does not know (SIP 403). */
    public static void register(String id) {
        XML account = Instance.Registration.findAccount(id);
        boolean enabled = account != null && !account.hasAttributeWithValue("disabled", "1");
        setRegistration(id, enabled ? RegistrationState.Registering : RegistrationState.NotRegistered);
        if (enabled && FarEnd.knows(account))
            setRegistration(id, RegistrationState.Registered);
        else if (enabled) {
            setRegistration(id, RegistrationState.NotRegistered);
            post(o -> o.onRegistrationErrorMessage(id, FarEnd.data().getAttribute("registrationError")));
        }
    }

    private static void setRegistration(String id, RegistrationState s) {
        registrations.put(id, s);
        log("account %s %s", id, s);
        post(o -> o.onRegistrationStateChanged(id, s));
    }

    /** Asks the app for its address-book numbers, by hash prefix; onContacts gets them. */
    public static void resolveSmartContacts() {
        post(o -> {
            if (sContactSource != null)
                sContactSource.cancel();
            sContactSource = o.queryUriBlocks("0123456789ABCDEF".split(""));
        });
    }

    /** The app's numbers: those the provider knows as smart become "number@host". */
    public static void onContacts(AsyncContactSource.NumberBlock[] blocks) {
        ArrayList<String> uris = new ArrayList<String>();
        for (AsyncContactSource.NumberBlock block : blocks)
            for (AsyncContactSource.NumberBlock.NumberRecord record : block.numbers)
                if (FarEnd.isSmart(record.number.getNumber()))
                    uris.add(record.number.getNumber() + "@" + FarEnd.data().getAttribute("smartHost"));
        String[] resolved = smartContactUris = uris.toArray(new String[uris.size()]);
        post(o -> o.onSmartContactsResolved(resolved));
    }

    // Numbers

    /**
     * "00" counts as "+"; a long number without "+" that is no valid national number is tried as an
     * international one. Null when libphonenumber cannot read it.
     */
    public static PhoneNumber parse(String number) {
        PhoneNumberUtil u = PhoneNumberUtil.getInstance();
        String n = number.startsWith("00") ? "+" + number.substring(2) : number;
        try {
            PhoneNumber p = u.parse(n, Locale.getDefault().getCountry());
            if (!u.isValidNumber(p) && !n.startsWith("+") && n.length() > 10) {
                PhoneNumber international = u.parse("+" + n, "ZZ");
                if (u.isValidNumber(international))
                    return international;
            }
            return p;
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static boolean isValid(String number) {
        PhoneNumber p = number == null ? null : parse(number);
        return p != null && PhoneNumberUtil.getInstance().isValidNumber(p);
    }

    /** E.164 for a valid number, else the number without separators. */
    public static String canonical(String number) {
        if (!isValid(number))
            return number == null ? null : number.replaceAll("[\\s()/.-]", "");
        return PhoneNumberUtil.getInstance().format(parse(number), PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * Applies the rules to the number. Each rule whose conditions all hold applies its actions;
     * rewriting ends there unless one action is "next" (4). each, if given, gets every result.
     */
    public static Instance.Contacts.NumberRewriting.Result rewrite(XML rules, String number, List<String> each) {
        NRewriting set = new NRewriting(rules);
        Instance.Contacts.NumberRewriting.Result r = new Instance.Contacts.NumberRewriting.Result();
        r.number = number;
        for (int i = 0; i < set.getRuleCount(); i++) {
            Rule rule = set.getRuleAt(i);
            String prefix = "";
            boolean match = true;
            for (RuleCondition c : rule.getConditions()) {
                String p = c.getParam() == null ? "" : c.getParam();
                int length = r.number.length();
                switch (c.getType()) {
                    case 1: match &= r.number.startsWith(p); prefix = p; break;
                    case 2: match &= !r.number.startsWith(p); break;
                    case 3: match &= r.number.equals(p); prefix = p; break;
                    case 4: match &= length == Integer.parseInt(p); break;
                    case 5: match &= length < Integer.parseInt(p); break;
                    case 6: match &= length > Integer.parseInt(p); break;
                }
            }
            if (!match)
                continue;
            boolean next = false;
            for (RuleAction a : rule.getActions()) {
                String p = a.getParam() == null ? "" : a.getParam();
                switch (a.getType()) {
                    case 1: r.number = p + r.number.substring(prefix.length()); break;
                    case 2: r.number = p + r.number; break;
                    case 3: r.number = r.number + p; break;
                    case 4: next = true; break;
                    case 5: r.overrideDialOutAccount = true; break;
                }
            }
            if (each != null)
                each.add(r.number);
            if (!next)
                break;
        }
        return r;
    }
}
