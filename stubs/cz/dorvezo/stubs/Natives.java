// Stand-in for the engine's native library: Robolectric shadows (listed in robolectric.properties)
// answer the native methods; the provider's answers come from FarEnd, on the main thread.
package cz.dorvezo.stubs;

import com.cyderex.audience.content.MFlashContext;
import com.cyderex.audience.content.MFlashProvisioning;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.XML;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.Provisioning;
import cz.dorvezo.libsoftphone.AsyncContactSource;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.CountryInfo;
import cz.dorvezo.libsoftphone.event.MessageAttachment;
import cz.dorvezo.libsoftphone.event.history.StreamFetchConstraint;
import cz.dorvezo.libsoftphone.hardware.CpuFeatures;
import cz.dorvezo.libsoftphone.internal.ContactsObserver;

import java.lang.reflect.Field;
import java.util.Locale;

public class Natives {

    @Implements(CanonizedPhoneNumber.class)
    public static class CanonizedPhoneNumberShadow {
        @Implementation
        protected static CanonizedPhoneNumber create(String phoneNumber) {
            CanonizedPhoneNumber number = new CanonizedPhoneNumber();
            try {
                Field field = CanonizedPhoneNumber.class.getDeclaredField("mNumber");
                field.setAccessible(true);
                field.set(number, Engine.canonical(phoneNumber));
                field = CanonizedPhoneNumber.class.getDeclaredField("mValid");
                field.setAccessible(true);
                field.set(number, Engine.isValid(phoneNumber));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return number;
        }
    }

    @Implements(AsyncContactSource.class)
    public static class AsyncContactSourceShadow {
        @Implementation
        protected void onResult(AsyncContactSource.NumberBlock[] rows) {
            Engine.onContacts(rows);
        }
    }

    @Implements(CountryInfo.class)
    public static class CountryInfoShadow {
        @Implementation
        protected String getName(String isoCode) {
            return new Locale("", isoCode).getDisplayCountry();
        }

        /** The calling code, e.g. "420". */
        @Implementation
        protected String getCode(String isoCode) {
            int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(isoCode);
            // PhoneNumberUtil gives 0 for a region it does not know, which becomes null here
            // rather than "0".
            return code == 0 ? null : Integer.toString(code);
        }

        @Implementation
        protected String getIso3Letter(String isoCode) {
            try {
                return new Locale("", isoCode).getISO3Country();
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    @Implements(MessageAttachment.class)
    public static class MessageAttachmentShadow {
        @RealObject
        private MessageAttachment mReal;

        /** The key of an attachment to send is its local file. */
        @Implementation
        protected static MessageAttachment create(String key, String contentType) {
            MessageAttachment attachment = new MessageAttachment();
            attachment.key = key;
            attachment.contentType = contentType;
            attachment.path = key;
            return attachment;
        }

        @Implementation
        protected String getKey() {
            return mReal.key;
        }
    }

    @Implements(StreamFetchConstraint.class)
    public static class StreamFetchConstraintShadow {
        @Implementation
        protected static String legacyCallHistoryStreamKey() {
            return "callHistory";
        }
    }

    @Implements(CpuFeatures.class)
    public static class CpuFeaturesShadow {
        @Implementation
        protected static int getCount() {
            return Runtime.getRuntime().availableProcessors();
        }

        @Implementation
        protected static int getFamily() {
            String arch = System.getProperty("os.arch");
            // The family comes from the JVM's os.arch of the machine running the tests, not from a
            // device: "aarch64" gives ARM, "amd64" or "x86" gives X86, and anything else gives
            // UNKNOWN.
            return arch.startsWith("arm") || arch.startsWith("aarch") ? CpuFeatures.FAMILY_ARM
                    : arch.contains("86") || arch.contains("amd64") ? CpuFeatures.FAMILY_X86 : CpuFeatures.FAMILY_UNKNOWN;
        }

        /** No ARM feature bits. */
        @Implementation
        protected static int getFeatures() {
            return 0;
        }
    }

    @Implements(ContactsObserver.class)
    public static class ContactsObserverShadow {
        /** The address book changed: look for smart contacts again. */
        @Implementation
        protected void onChange(boolean self) {
            Engine.resolveSmartContacts();
        }
    }

    @Implements(Provisioning.class)
    public static class ProvisioningShadow {
        /** Fetches the account of (id, token) from the provider, saves it and makes it the default. */
        @Implementation
        protected boolean startGetAccount(String id, String token, Provisioning.GetAccountListener listener) {
            AndroidUtil.handler.post(() -> {
                XML account = FarEnd.account(id, token);
                if (account != null) {
                    Instance.Registration.saveAccount(account);
                    Instance.Registration.setDefaultAccount(id);
                }
                listener.onGetAccount(account != null ? null : FarEnd.data().getAttribute("accountError"));
            });
            return true;
        }
    }

    @Implements(MFlashProvisioning.class)
    public static class MFlashProvisioningShadow extends ProvisioningShadow {
        /** Signs in with the full number and PIN (the third argument is the device language). */
        @Implementation
        protected boolean startLogin(String number, String pin, String language, MFlashProvisioning.LoginListener listener) {
            // The subscriber is looked up at once, on the calling thread; only the listener call
            // is posted, and the language argument is not used.
            XML subscriber = FarEnd.find("subscriber", "number", number, "pin", pin);
            AndroidUtil.handler.post(() -> {
                if (subscriber == null)
                    listener.onLogin(FarEnd.data().getAttribute("loginError"), null, null);
                else
                    listener.onLogin(null, subscriber.getAttribute("token"), subscriber.getAttribute("id"));
            });
            return true;
        }

        @Implementation
        protected boolean fetchCountries(MFlashProvisioning.CountriesListener listener) {
            String countries = FarEnd.countries();
            AndroidUtil.handler.post(() -> listener.onCountries(null, countries));
            return true;
        }
    }

    @Implements(GuiContext.class)
    public static class GuiContextShadow {
        @Implementation
        protected Provisioning getProvisioning() {
            return new Provisioning();
        }
    }

    @Implements(MFlashContext.class)
    public static class MFlashContextShadow extends GuiContextShadow {
        @Override
        @Implementation
        protected MFlashProvisioning getProvisioning() {
            return new MFlashProvisioning();
        }
    }
}
