/*
 * String key constants nested to follow a key hierarchy. Call rate and security sit at the top
 * level, audio and video streams sit under security, and per-stream entries cover active, cipher
 * suite, key exchange, state and ZRTP details such as the cache mismatch key.
 */
package cz.dorvezo.libsoftphone;

public final class Transients {

	public static final String callRate = "callRate";
	public static final String security = "security";

	public static final class Security {

		public static final String audio = "audio";
		public static final String video = "video";

		public static final class Stream {

			public static final String active = "active";
			public static final String cipherSuite = "cipherSuite";
			public static final String keyExchange = "keyExchange";
			public final static String state = "state";

			public static final class CipherSuite {

				public static final String description = "description";
				public static final String name = "name";

			} // end class

			/**
			 * Names of the two key exchange methods. The State class below also has a constant
			 * named KeyExchange, which is distinct from this class.
			 */
			public static final class KeyExchange {

				public static final String SDES = "SDES";
				public static final String ZRTP = "ZRTP";

			} // end class

			public static final class State {

				public static final String Encrypted = "Encrypted";
				public static final String KeyExchange = "KeyExchange";
				public static final String Unencrypted = "Unencrypted";

			} // end class

			public static final class ZRTP {

				public static final String cache = "cache";
				public static final String mitm = "mitm";
				public static final String pbxEnrollment = "pbxEnrollment";
				public static final String remoteZid = "remoteZid";
				public static final String sas = "sas";

				public static final class Cache {

					public static final String mismatch = "mismatch";

				} // end class

			} // end class

		} // end class

	} // end class

} // end class
