// Stand-in for the other party of the app's calls and messages, and for the provider's servers,
// whose answers come from provider.xml (next to this class on the class path).
package cz.dorvezo.stubs;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.Rate;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.MessageAttachment;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class FarEnd {
    private static XML sData;

    // The other party

    /** Rings the app from this number; the call rings until the app answers or end() is called. */
    public static CallEvent ring(String number) {
        CallEvent call = CallEvent.create();
        call.addRemoteUser(new StreamParty(number).toRemoteUser());
        Engine.ring(call);
        return call;
    }

    /** Answers the app's ringing call to this number. */
    public static void answer(String number) {
        CallEvent call = call(number, 2);
        call.mResult = 1;
        call.mEstablished = System.currentTimeMillis();
        Engine.setState(call, Call.State.Established);
    }

    /** Refuses the app's ringing call to this number: busy, then the call ends. */
    public static void refuse(String number) {
        CallEvent call = call(number, 2);
        call.mResult = 8;
        call.mAttributes.put("x-sip-response-code", "486");
        Engine.setState(call, Call.State.Busy);
        Engine.setState(call, Call.State.Terminated);
    }

    /**
     * Ends the call with this number: hangs up an established call, stops ringing the app (a missed
     * call), or leaves the app's call unanswered (not reachable, SIP 480).
     */
    public static void end(String number) {
        CallEvent call = call(number, 0);
        if (call.mState == Call.State.Established)
            Engine.setState(call, Call.State.Terminated);
        else if (call.mDirection == 1) {
            call.mResult = 2;
            Engine.setState(call, Call.State.IncomingMissed);
        } else {
            call.mResult = 128;
            call.mAttributes.put("x-sip-response-code", "480");
            Engine.setState(call, Call.State.Error);
        }
    }

    /** Starts or stops sending video in the call with this number (an offer while it rings the app). */
    public static void video(String number, boolean on) {
        CallEvent call = call(number, 0);
        call.mRemoteVideo = on;
        Engine.post(o -> o.onMediaStatusChanged(call));
    }

    /** The live call with this number (compared in canonical form), of direction 1 or 2, or any (0). */
    private static CallEvent call(String number, int direction) {
        for (CallEvent call : Engine.calls)
            if (Engine.isLive(call) && (direction == 0 || call.mDirection == direction)
                    && Engine.canonical(number).equals(Engine.canonical(call.getRemoteUser(0).getTransportUri())))
                return call;
        throw new IllegalStateException("No call with " + number);
    }

    /** Delivers a text message from this number to the app. */
    public static MessageEvent message(String number, String text) {
        return message(number, text, null);
    }

    /**
     * Delivers a text with a picture or video file (of that MIME type) and the preview its sender
     * made: the engine keeps the preview, the file stays here until the app downloads it.
     */
    public static MessageEvent message(String number, String text, String contentType, File content, File preview) {
        MessageAttachment attachment = new MessageAttachment();
        attachment.key = UUID.randomUUID().toString();
        attachment.contentType = contentType;
        attachment.contentUrl = content.toURI().toString();
        attachment.previewPath = Engine.keep(preview, attachment.key + "-" + preview.getName());
        return message(number, text, attachment);
    }

    private static MessageEvent message(String number, String text, MessageAttachment attachment) {
        MessageEvent message = MessageEvent.create();
        message.addRemoteUser(new StreamParty(number).toRemoteUser());
        message.setDirection(1);
        message.setSender(number);
        message.setBody(text);
        if (attachment != null)
            message.addAttachment(attachment);
        Engine.store(message);
        Engine.post(o -> o.onIncomingEvent(message));
        return message;
    }

    /** Leaves this many new voicemail messages for the account; the engine tells the app. */
    public static void voicemail(String accountId, int count) {
        Voicemail.Record record = Engine.voicemails.computeIfAbsent(accountId, id -> new Voicemail.Record());
        record.newMessages += count;
        Engine.post(o -> o.onVoicemail(accountId, record));
    }

    /** What a process restart does to the engine: it reads what it persisted and forgets the rest. */
    public static void restart() {
        Engine.load(AndroidUtil.getContext());
    }

    // The provider

    static XML data() {
        if (sData == null) {
            try (InputStream in = FarEnd.class.getResourceAsStream("provider.xml")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                sData = XML.parse(out.toString("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sData;
    }

    /** The first element of that name whose attributes have the given values (name, value, ...). */
    static XML find(String element, String... attributes) {
        for (XML x : data().getChildren()) {
            boolean match = x.getName().equals(element);
            for (int i = 0; match && i < attributes.length; i += 2)
                match = x.hasAttributeWithValue(attributes[i], attributes[i + 1]);
            if (match)
                return x;
        }
        return null;
    }

    /** The account of the subscriber with this id and token, with the id set; null if none. */
    static XML account(String id, String token) {
        XML subscriber = find("subscriber", "id", id, "token", token);
        if (subscriber == null)
            return null;
        XML account = subscriber.getChild("account").clone();
        account.setAttribute("id", id);
        return account;
    }

    /** Whether the provider knows the account: its host is the SIP host, its username a subscriber's number. */
    static boolean knows(XML account) {
        return data().getAttribute("sipHost").equals(account.getChildValue("host"))
                && find("subscriber", "number", account.getChildValue("username")) != null;
    }

    /** {"countries":[iso2, ...]} */
    static String countries() {
        StringBuilder json = new StringBuilder();
        for (XML x : data().getChildren())
            if (x.getName().equals("country"))
                json.append(json.length() > 0 ? ",\"" : "\"").append(x.getValue()).append('"');
        return "{\"countries\":[" + json + "]}";
    }

    public static String balance(String accountId) {
        XML subscriber = accountId == null ? null : find("subscriber", "id", accountId);
        return subscriber == null ? null : subscriber.getAttribute("balance");
    }

    /** By the longest matching prefix; both rates null when none matches. */
    public static Rate.Record rate(String canonicalNumber) {
        Rate.Record record = new Rate.Record();
        XML best = null;
        for (XML x : data().getChildren())
            if (x.getName().equals("rate") && canonicalNumber != null && canonicalNumber.startsWith(x.getAttribute("prefix"))
                    && (best == null || x.getAttribute("prefix").length() > best.getAttribute("prefix").length()))
                best = x;
        if (best != null) {
            record.call = new Rate.Record.Call(best.getAttribute("call"));
            record.message = new Rate.Record.Message(best.getAttribute("message"));
        }
        return record;
    }

    public static boolean isSmart(String canonicalNumber) {
        return canonicalNumber != null && find("smart", "number", canonicalNumber) != null;
    }
}
