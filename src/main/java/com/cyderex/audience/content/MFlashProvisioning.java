/*
 * Gives provisioning calls that are declared native. startLogin reports through LoginListener and
 * fetchCountries through CountriesListener, and each returns a boolean set by the native side.
 */
package com.cyderex.audience.content;

import cz.dorvezo.content.Provisioning;

public class MFlashProvisioning extends Provisioning
{
    public static interface LoginListener
    {
        public void onLogin(String cli, String password, String verificationCode);
    }

    public native boolean startLogin(String countryCode, String cli, String pin, LoginListener listener);

    public static interface CountriesListener
    {
        public void onCountries(String cli, String response);
    }

    public native boolean fetchCountries(CountriesListener listener);
}
