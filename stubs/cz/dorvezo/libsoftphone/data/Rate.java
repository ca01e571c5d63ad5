// Stand-in for the VoIP engine's Java API (its library cannot be had): call and message rates.
package cz.dorvezo.libsoftphone.data;

public class Rate {
    public static class Record {
        public static class Call {
            public String formatted;

            public Call(String formatted) { this.formatted = formatted; }
        }

        public static class Message {
            public String formatted;

            public Message(String formatted) { this.formatted = formatted; }
        }

        public Call call;
        public Message message;
    }
}
