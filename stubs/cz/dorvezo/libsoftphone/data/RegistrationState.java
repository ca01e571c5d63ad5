// Stand-in for the VoIP engine's Java API (its library cannot be had): account registration states.
package cz.dorvezo.libsoftphone.data;

public enum RegistrationState {
    None, Discovering, Registering, Unregistering, NotRegistered, Registered, PushHandshake;

    /** "NotRegistered" gives "Not registered". */
    public static CharSequence getLabel(RegistrationState state) {
        String s = state.name().replaceAll("(?<=[a-z])(?=[A-Z])", " ");
        return s.charAt(0) + s.substring(1).toLowerCase();
    }
}
