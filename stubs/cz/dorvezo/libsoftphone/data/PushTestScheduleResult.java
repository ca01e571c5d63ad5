// Stand-in for the VoIP engine's Java API (its library cannot be had): answer to a push test request.
package cz.dorvezo.libsoftphone.data;

public enum PushTestScheduleResult { Success, NotRegistered }
