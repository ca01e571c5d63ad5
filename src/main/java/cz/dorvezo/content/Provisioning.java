/*
 * Native-backed handle that starts an account lookup from two strings and reports the account to a
 * listener.
 */
package cz.dorvezo.content;

import cz.dorvezo.ali.Pointer;

public class Provisioning extends Pointer {

    public interface GetAccountListener {
        void onGetAccount(String account);
    }

    public native boolean startGetAccount(String first, String second, GetAccountListener listener);
}
