// Stand-in for the VoIP engine's Java API (its library cannot be had): account balance.
package cz.dorvezo.libsoftphone.data;

public class Balance {
    public static class Record {
        public String balanceString;

        public Record(String balanceString) { this.balanceString = balanceString; }
    }
}
