// Stand-in for the VoIP engine's Java API (its library cannot be had): the engine itself, a plain
// one in the app's process with no SIP, media or network. State lives in cz.dorvezo.stubs.Engine.
package cz.dorvezo.libsoftphone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Handle;
import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.callback.ContentProgressCallback;
import cz.dorvezo.libsoftphone.callback.ContentStatusCallback;
import cz.dorvezo.libsoftphone.callback.RateCallback;
import cz.dorvezo.libsoftphone.data.Addon;
import cz.dorvezo.libsoftphone.data.AttachmentStatusInfo;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Balance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.Callee;
import cz.dorvezo.libsoftphone.data.CameraInfo;
import cz.dorvezo.libsoftphone.data.CodecInfo;
import cz.dorvezo.libsoftphone.data.Network;
import cz.dorvezo.libsoftphone.data.PushTestScheduleResult;
import cz.dorvezo.libsoftphone.data.Rate;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.StreamAvailability;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;
import cz.dorvezo.libsoftphone.event.history.FetchResult;
import cz.dorvezo.libsoftphone.event.history.StreamFetchConstraint;
import cz.dorvezo.libsoftphone.event.history.StreamFetchResult;
import cz.dorvezo.stubs.Engine;
import cz.dorvezo.stubs.FarEnd;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Instance is a set of static facades over state shared through Engine. init builds the
 * preferences class that the manifest meta-data names, loads the persisted state and returns false
 * once preferences is set. The nested classes read and change that state and call Engine.save
 * after most changes; saveAccount also registers the account. Answers that would come from a
 * provider, such as balances, rates and smart-contact status, are read from FarEnd instead.
 * Results reach the app through Engine.post, which calls the observer given to setObserver, or are
 * posted through AndroidUtil.handler.
 */
public class Instance {
    public static Preferences preferences;
    public static String library;

    public static void loadLibrary(Context context) {
        library = "stand-in";
    }

    /**
     * Creates the preferences class named by the manifest meta-data
     * cz.dorvezo.libsoftphone.preferences and loads the persisted state. False when already done.
     */
    public static boolean init(Context context, XML provisioning) {
        if (preferences != null)
            return false;
        try {
            String name = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("cz.dorvezo.libsoftphone.preferences");
            Preferences p = (Preferences) Class.forName(name).newInstance();
            Engine.load(context);
            p.overrideDefaults();
            preferences = p;
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setObserver(Observer observer) {
        Engine.observer = observer;
    }

    /** Accounts are XML elements with an "id" attribute, kept in order. */
    public static class Registration {
        public static void updateAll() {
            for (int i = 0; i < getAccountCount(); i++)
                Engine.register(getAccountId(i));
            Engine.post(o -> o.onNetworkChangeDetected(System.getCurrentNetworkType()));
            Engine.resolveSmartContacts();
        }

        public static String getDefaultAccount() {
            return findAccount(Engine.state.defaultAccount) == null ? null : Engine.state.defaultAccount;
        }

        public static void setDefaultAccount(String id) {
            Engine.state.defaultAccount = id;
            Engine.save();
        }

        public static int getDefaultAccountIndex() {
            for (int i = 0; i < getAccountCount(); i++)
                if (getAccountId(i).equals(Engine.state.defaultAccount))
                    return i;
            return -1;
        }

        public static int getAccountCount() {
            return Engine.state.accounts.size();
        }

        public static String getAccountId(int index) {
            XML account = getAccount(index);
            return account == null ? null : account.getAttribute("id");
        }

        /** A fresh copy each time; changes count once given to saveAccount. */
        public static XML getAccount(int index) {
            return index < 0 || index >= getAccountCount() ? null : XML.parse(Engine.state.accounts.get(index));
        }

        public static XML findAccount(String id) {
            for (int i = 0; id != null && i < getAccountCount(); i++)
                if (id.equals(getAccountId(i)))
                    return getAccount(i);
            return null;
        }

        /** Replaces the account with the same id or adds it (a new one gets an id). */
        public static void saveAccount(XML account) {
            String id = account.getAttribute("id");
            if (id == null)
                account.setAttribute("id", id = UUID.randomUUID().toString());
            int i = indexOf(id);
            if (i < 0)
                Engine.state.accounts.add(account.toString());
            else
                Engine.state.accounts.set(i, account.toString());
            if (getDefaultAccount() == null)
                Engine.state.defaultAccount = id;
            Engine.save();
            Engine.register(id);
        }

        public static void deleteAccount(String id) {
            int i = indexOf(id);
            if (i < 0)
                return;
            Engine.state.accounts.remove(i);
            if (id.equals(Engine.state.defaultAccount))
                Engine.state.defaultAccount = getAccountId(0);
            Engine.save();
            Engine.registrations.remove(id);
        }

        private static int indexOf(String id) {
            for (int i = 0; i < getAccountCount(); i++)
                if (getAccountId(i).equals(id))
                    return i;
            return -1;
        }

        public static void moveAccount(int from, int to) {
            Engine.state.accounts.add(to, Engine.state.accounts.remove(from));
            Engine.save();
        }

        public static int[] getEnabledAccountIndexes() {
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < getAccountCount(); i++)
                if (!getAccount(i).hasAttributeWithValue("disabled", "1"))
                    list.add(i);
            int[] result = new int[list.size()];
            for (int i = 0; i < result.length; i++)
                result[i] = list.get(i);
            return result;
        }

        public static RegistrationState getRegistrationState(String id) {
            return id == null ? null : Engine.registrations.get(id);
        }

        public static Balance.Record getBalance(int index) {
            return getBalance(getAccountId(index));
        }

        public static Balance.Record getBalance(String id) {
            return id == null ? null : Engine.balances.get(id);
        }

        /** The provider's answer comes through Observer.onBalance. */
        public static void checkBalance(int index) {
            String id = getAccountId(index);
            String balance = FarEnd.balance(id);
            if (balance == null)
                return;
            Balance.Record record = new Balance.Record(balance);
            Engine.balances.put(id, record);
            Engine.post(o -> o.onBalance(id, record));
        }

        /** What the far end left for the account; no messages when it left none. */
        public static Voicemail.Record getVoicemail(String id) {
            Voicemail.Record record = Engine.voicemails.get(id);
            return record != null ? record : new Voicemail.Record();
        }

        /** Always null (no rate yet); the rate comes through the callback. */
        public static Rate queryRate(int accountIndex, String canonicalNumber, RateCallback callback) {
            Rate.Record record = FarEnd.rate(canonicalNumber);
            AndroidUtil.handler.post(() -> callback.onRateReceived(record));
            return null;
        }

        public static boolean readyForCallThrough(String id) {
            XML account = findAccount(id);
            return account != null && !TextUtils.isEmpty(account.getChildValue("cth_dialString"));
        }

        public static boolean readyForWebCallback(String id) {
            return false;
        }

        public static boolean readyForVideo(String id) {
            return false;
        }

        public static boolean supportsWebCallback(XML account) {
            return false;
        }
    }

    /** The call repository: each call is its own conference, "conference-" + event id. */
    public static class Calls {
        public static Call.State getState(CallEvent call) {
            return call.mState;
        }

        public static void answerIncoming(CallEvent call, Call.DesiredMedia media) {
            call.mMedia = media;
            call.mResult = 16;
            call.mEstablished = java.lang.System.currentTimeMillis();
            Engine.activate(call.mConference);
            Engine.setState(call, Call.State.Established);
        }

        public static void rejectIncoming(CallEvent call) {
            call.mResult = 4;
            Engine.setState(call, Call.State.IncomingRejected);
        }

        public static void hangup(CallEvent call) {
            if (!Engine.isLive(call))
                return;
            if (call.mDirection == 1 && call.mState != Call.State.Established)
                rejectIncoming(call);
            else {
                if (call.mState != Call.State.Established)
                    call.mResult = 64;
                Engine.setState(call, Call.State.Terminated);
            }
        }

        public static void close(CallEvent call) {
            if (Engine.calls.remove(call)) {
                if (call.mConference.equals(Engine.activeConference))
                    Engine.activeConference = null;
                Engine.post(Observer::onCallRepositoryChanged);
            }
        }

        public static int getNonTerminalCount() {
            int count = 0;
            for (CallEvent call : Engine.calls)
                if (Engine.isLive(call))
                    count++;
            return count;
        }

        public static Call.HoldStates isHeld(CallEvent call) {
            return call.mHold;
        }

        /** Video that is wanted and, coming in, sent by the far end, once the call is established. */
        public static StreamAvailability isVideoAvailable(CallEvent call) {
            StreamAvailability availability = new StreamAvailability();
            availability.outgoing = call.mMedia.outgoingVideoEnabled && call.mState == Call.State.Established;
            availability.incoming = call.mMedia.incomingVideoEnabled && call.mRemoteVideo && call.mState == Call.State.Established;
            return availability;
        }

        public static boolean offersIncomingVideo(CallEvent call) {
            return call.mRemoteVideo;
        }

        public static void setDesiredMedia(CallEvent call, Call.DesiredMedia media) {
            call.mMedia = media;
            Engine.post(o -> o.onMediaStatusChanged(call));
        }

        public static Call.DesiredMedia getDesiredMedia(CallEvent call) {
            return call.mMedia;
        }

        public static Call.Statistics getStatistics(CallEvent call) {
            return new Call.Statistics();
        }

        public static boolean isSimulatedMicrophone() {
            return false;
        }

        public static void stopSimulatedMicrophone() {
        }

        public static class Conferences {
            public static String[] list() {
                return list(null);
            }

            /** Conferences with a call in that stream; all of them for null. */
            public static String[] list(String streamKey) {
                ArrayList<String> ids = new ArrayList<String>();
                for (CallEvent call : Engine.calls)
                    if (streamKey == null || streamKey.equals(call.mStreamKey))
                        ids.add(call.mConference);
                return ids.toArray(new String[ids.size()]);
            }

            public static CallEvent[] getCalls(String conferenceId) {
                ArrayList<CallEvent> calls = new ArrayList<CallEvent>();
                for (CallEvent call : Engine.calls)
                    if (call.mConference.equals(conferenceId))
                        calls.add(call);
                return calls.toArray(new CallEvent[calls.size()]);
            }

            public static String getActive() {
                return Engine.activeConference;
            }

            /** Null puts every call on hold. */
            public static void setActive(String conferenceId) {
                Engine.activate(conferenceId);
            }

            public static void setActive(CallEvent call) {
                Engine.activate(call == null ? null : call.mConference);
            }
        }
    }

    /** The history of calls and messages, grouped in streams. */
    public static class Events {
        /** Weakly held: a callback that its owner has let go of is dropped with it. */
        private static final Set<ContentStatusCallback> sDownloadStatus = Collections.newSetFromMap(new WeakHashMap<ContentStatusCallback, Boolean>());

        /** Newest first unless sortOrder is 0. */
        public static FetchResult fetch(FetchConstraint c) {
            ArrayList<Event> events = new ArrayList<Event>();
            for (Event e : Engine.state.events)
                if ((c.streamKey == null || c.streamKey.equals(e.mStreamKey)) && (c.eventType == null || c.eventType.isInstance(e))
                        && (c.eventId == null || c.eventId == e.mId) && (c.accountId == null || c.accountId.equals(e.mAccountId))
                        && (c.directionMask == null || (c.directionMask & e.mDirection) != 0))
                    events.add(e);
            Collections.sort(events, Comparator.comparingLong((Event e) -> e.mTime).thenComparingLong(e -> e.mId));
            if (c.sortOrder != 0)
                Collections.reverse(events);
            FetchResult result = new FetchResult();
            result.totalCount = events.size();
            result.events = Engine.page(events, c.startAt, c.limit).toArray(new Event[0]);
            return result;
        }

        /** Most recent activity first. */
        public static StreamFetchResult fetch(StreamFetchConstraint c) {
            ArrayList<EventStream> streams = new ArrayList<EventStream>(Engine.state.streams.values());
            Collections.sort(streams, Comparator.comparingLong(Engine::lastActivity).reversed());
            StreamFetchResult result = new StreamFetchResult();
            result.streams = Engine.page(streams, c.startAt, c.limit).toArray(new EventStream[0]);
            return result;
        }

        /** Incoming events newer than their stream's last-seen stamp. */
        public static int getTotalUnreadCount(StreamFetchConstraint c) {
            int count = 0;
            for (Event e : Engine.state.events) {
                EventStream stream = e.getStream();
                if (e.mDirection == 1 && stream != null && stream.mLastSeen < e.mTime)
                    count++;
            }
            return count;
        }

        /** Sends a message or places a call: 0 done, 1 no connectivity (a call-through needs none). */
        public static int post(Event event) {
            boolean callThrough = event instanceof CallEvent && "CallThrough".equals(event.transients.get("dialAction"));
            if (!callThrough && System.getCurrentNetworkType() == Network.Type.NoneAvailable)
                return 1;
            event.mDirection = 2;
            if (event.mAccountId == null)
                event.mAccountId = Registration.getDefaultAccount();
            if (callThrough) {
                XML account = Registration.findAccount(event.mAccountId);
                String access = account == null ? null : account.getChildValue("cth_dialString");
                Engine.post(o -> o.onCallThroughResult(event.mAccountId, TextUtils.isEmpty(access) ? null : new Callee(access)));
                return 0;
            }
            Engine.store(event);
            if (event instanceof CallEvent)
                Engine.place((CallEvent) event);
            else
                Engine.send((MessageEvent) event);
            return 0;
        }

        public static void repost(Event event) {
            if (event instanceof MessageEvent)
                ((MessageEvent) event).mResult = 0;
            Engine.store(event);
            if (event instanceof MessageEvent)
                Engine.send((MessageEvent) event);
        }

        public static void remove(Event event) {
            Engine.state.events.remove(event);
            Engine.save();
            Engine.changed(null);
        }

        public static void remove(String streamKey) {
            for (Event e : Engine.state.events)
                if (streamKey.equals(e.mStreamKey))
                    Engine.state.events.remove(e);
            Engine.state.streams.remove(streamKey);
            Engine.state.drafts.remove(streamKey);
            Engine.save();
            Engine.changed(null);
        }

        public static Event fetchDraft(String streamKey) {
            return Engine.state.drafts.get(streamKey);
        }

        public static void saveDraft(MessageEvent draft) {
            if (draft.mStreamKey == null)
                draft.mStreamKey = EventStream.getSingle(draft.getRemoteUser(0).toStreamParty()).streamKey;
            Engine.state.drafts.put(draft.mStreamKey, draft);
            Engine.save();
        }

        public static void removeDraft(String streamKey) {
            Engine.state.drafts.remove(streamKey);
            Engine.save();
        }

        /** Content the far end sent that is not fetched yet. */
        public static boolean canDownloadContent(MessageEvent message, String attachmentKey) {
            String[] a = attachment(message, attachmentKey);
            return a != null && TextUtils.isEmpty(a[2]) && a[4] != null;
        }

        /** Fetches the content among the app's files; the status comes through the callbacks. */
        public static void downloadContent(MessageEvent message, String attachmentKey) {
            if (canDownloadContent(message, attachmentKey)) {
                String[] a = attachment(message, attachmentKey);
                File content = new File(URI.create(a[4]));
                a[2] = Engine.keep(content, attachmentKey + "-" + content.getName());
                Engine.store(message);
            }
            AttachmentStatusInfo info = new AttachmentStatusInfo();
            info.mMessage = message;
            info.mAttachmentKey = attachmentKey;
            info.mStatus = true;
            for (ContentStatusCallback callback : sDownloadStatus)
                AndroidUtil.handler.post(() -> callback.onContentStatus(info));
        }

        /** The attachment as MessageEvent keeps it; null if the message has none with that key. */
        private static String[] attachment(MessageEvent message, String key) {
            for (String[] a : message.mAttachments)
                if (a[0].equals(key))
                    return a;
            return null;
        }

        public static Handle addContentDownloadProgressCallback(ContentProgressCallback callback) {
            return new Handle();
        }

        public static Handle addContentUploadProgressCallback(ContentProgressCallback callback) {
            return new Handle();
        }

        public static Handle addContentDownloadStatusCallback(ContentStatusCallback callback) {
            sDownloadStatus.add(callback);
            return new Handle();
        }
    }

    public static class Contacts {
        /** Subscribers of the provider's service, as the provider data lists them. */
        public static class Smart {
            public static boolean check(CanonizedPhoneNumber number) {
                return number != null && FarEnd.isSmart(number.getNumber());
            }

            /** "number@host" of the address-book numbers found smart; null before the first lookup. */
            public static String[] getAllKnownSmartContactUris() {
                return Engine.smartContactUris;
            }

            public static void invite(String[] numbersOrEmails) {
                Collections.addAll(Engine.invited, numbersOrEmails);
            }
        }

        /** Rules in the XML format of cz.dorvezo.data.nrewrite.NRewriting. */
        public static class NumberRewriting {
            public static class Result {
                public String number;
                public boolean overrideDialOutAccount;
            }

            /** With the global rules for a null account, else with the account's "rewriting". */
            public static Result rewrite(String accountId, String number) {
                return Engine.rewrite(getRewriterRules(accountId), number, null);
            }

            /** The numbers the address-book matching rules make of this one. */
            public static String[] matchAB(String number) {
                ArrayList<String> numbers = new ArrayList<String>();
                Engine.rewrite(getABMatchingRules(), number, numbers);
                return numbers.toArray(new String[numbers.size()]);
            }

            public static XML getRewriterRules(String accountId) {
                XML rules = null;
                if (accountId == null)
                    rules = XML.parse(Engine.state.rules);
                else if (Registration.findAccount(accountId) != null)
                    rules = Registration.findAccount(accountId).getChild("rewriting");
                return rules != null ? rules : new XML("rewriting");
            }

            public static void setRewriterRules(String accountId, XML rules) {
                if (accountId == null) {
                    Engine.state.rules = rules.toString();
                    Engine.save();
                } else {
                    XML account = Registration.findAccount(accountId);
                    account.replaceChild(rules);
                    Registration.saveAccount(account);
                }
            }

            public static XML getABMatchingRules() {
                XML rules = XML.parse(Engine.state.abRules);
                return rules != null ? rules : new XML("rewriting");
            }

            public static void setABMatchingRules(XML rules) {
                Engine.state.abRules = rules.toString();
                Engine.save();
            }
        }
    }

    /** Handles are raw resource entry names, e.g. "ringtone_dd". */
    public static class Ringtones {
        public enum Format { CoreAudio, WaveformAudio }

        public static void registerRingtone(int rawResId, Format format, String title, int a, int b) {
            Engine.ringtones.put(handle(rawResId), title);
        }

        private static String handle(int rawResId) {
            return AndroidUtil.getContext().getResources().getResourceEntryName(rawResId);
        }

        /** "default" until one is saved; "" = the system ringtone. */
        public static String getDefaultCallHandle() {
            return Engine.ringtone != null ? Engine.ringtone : Engine.state.ringtone;
        }

        public static void setDefaultCallHandle(int rawResId) {
            setDefaultCallHandle(handle(rawResId));
        }

        public static void setDefaultCallHandle(String handle) {
            Engine.ringtone = handle;
        }

        public static void save() {
            Engine.state.ringtone = getDefaultCallHandle();
            Engine.save();
        }

        public static String[] getRingtones() {
            return Engine.ringtones.keySet().toArray(new String[0]);
        }

        public static String getTitle(String handle) {
            return Engine.ringtones.get(handle);
        }

        /** There is no sound here. */
        public static void startRingtonePreview(String handle) {
        }

        public static void stopRingtonePreview() {
        }
    }

    public static class Settings {
        public static String getPrivateValue(String hive, String key) {
            return Engine.state.privateValues.get(hive + "/" + key);
        }

        public static void setPrivateValue(String hive, String key, String value) {
            Engine.state.privateValues.put(hive + "/" + key, value);
            Engine.save();
        }

        /** Add-ons are purchases, and none is bought. */
        public static boolean isAddonEnabled(Addon addon) {
            return false;
        }
    }

    public static class System {
        private static final CodecInfo[] CODECS = { new CodecInfo("G.722", "9"), new CodecInfo("PCMU", "0"),
                new CodecInfo("PCMA", "8"), new CodecInfo("GSM", "3"), new CodecInfo("G.729a", "18") };
        private static final CodecInfo[] VIDEO_CODECS = { new CodecInfo("H.264", "99"), new CodecInfo("VP8", "100") };

        /** From the device's active network. */
        public static Network.Type getCurrentNetworkType() {
            NetworkInfo info = ((ConnectivityManager) AndroidUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            return info == null || !info.isConnected() ? Network.Type.NoneAvailable
                    : info.getType() == ConnectivityManager.TYPE_WIFI ? Network.Type.WiFi : Network.Type.ThreeG;
        }

        /** Nothing is measured here. */
        public static Network.Conditions getCurrentNetworkConditions() {
            return null;
        }

        public static boolean isApplicationInBackground() {
            return Engine.appState == 2;
        }

        public static boolean isApplicationActive() {
            return Engine.appState == 0;
        }

        public static void applicationWillResignActive() {
            Engine.appState = 1;
        }

        public static void applicationDidEnterBackground() {
            Engine.appState = 2;
        }

        public static void applicationWillEnterForeground() {
            Engine.appState = 1;
        }

        public static void applicationDidBecomeActive() {
            Engine.appState = 0;
        }

        /** The phone's IMEI; null on one without. */
        public static String getImei() {
            return ((TelephonyManager) AndroidUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }

        public static String getUniqueId() {
            return android.provider.Settings.Secure.getString(AndroidUtil.getContext().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }

        public static CodecInfo[] getAudioCodecs() {
            return CODECS;
        }

        public static CodecInfo[] getVideoCodecs() {
            return VIDEO_CODECS;
        }
    }

    public static class Audio {
        public static void setMuted(boolean muted) {
            Engine.muted = muted;
        }

        public static boolean isMuted() {
            return Engine.muted;
        }

        public static AudioRoute getCallAudioRoute() {
            return Engine.audioRoute;
        }

        public static void setCallAudioRoute(AudioRoute route) {
            Engine.audioRoute = route;
            Engine.post(o -> o.onAudioRouteChanged(route));
        }

        /** The earpiece and the speaker, and the wired headset while one is plugged in. */
        public static AudioRoute[] getAvailableCallAudioRoutes() {
            AudioManager audio = (AudioManager) AndroidUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
            return audio.isWiredHeadsetOn() ? new AudioRoute[] { AudioRoute.Receiver, AudioRoute.Speaker, AudioRoute.Headset }
                    : new AudioRoute[] { AudioRoute.Receiver, AudioRoute.Speaker };
        }

        /** Sends the digit in the active conference's established calls (as logged traffic); no sound here. */
        public static void dtmfOn(byte digit) {
            for (CallEvent call : Calls.Conferences.getCalls(Engine.activeConference))
                if (call.mState == Call.State.Established)
                    Engine.log("dtmf %s %c", call.mStreamKey, (char) digit);
        }

        public static void dtmfOff() {
        }
    }

    public static class Video {
        public static CameraInfo[] enumerateCameras() {
            CameraInfo[] cameras = new CameraInfo[android.hardware.Camera.getNumberOfCameras()];
            for (int i = 0; i < cameras.length; i++) {
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, info);
                cameras[i] = new CameraInfo();
                cameras[i].id = Integer.toString(i);
                cameras[i].position = info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? CameraInfo.Position.Front : CameraInfo.Position.Back;
            }
            return cameras;
        }

        public static void switchCamera(String cameraId) {
            Engine.camera = cameraId;
        }
    }

    public static class Push {
        /** Push messages only wake the engine, which is running anyway. */
        public static void handle(XML pushMessage) {
        }

        /** A registered account's test push arrives after the delay. */
        public static void scheduleTest(String accountId, int delaySeconds) {
            boolean ok = Registration.getRegistrationState(accountId) == RegistrationState.Registered;
            Engine.post(o -> o.onPushTestScheduled(accountId, ok ? PushTestScheduleResult.Success : PushTestScheduleResult.NotRegistered));
            if (ok)
                AndroidUtil.handler.postDelayed(() -> {
                    if (Engine.observer != null)
                        Engine.observer.onPushTestArrived(accountId);
                }, delaySeconds * 1000L);
        }
    }

    public static class Security {
        public static class ZRTP {
            public static void clearCache() {
                Engine.log("zrtp cache cleared");
            }
        }
    }

    /** The engine's traffic log, kept while trafficLogging is on. */
    public static class Log {
        public static void clear() {
            Engine.traffic.setLength(0);
        }

        public static String get() {
            return Engine.traffic.toString();
        }
    }
}
