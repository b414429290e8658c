// The one local account behind this project's stand-ins for Play Games services and Firebase Auth
// (local runs and tests), not the real SDK.
package com.google.android.gms.games;

import java.util.HashSet;
import java.util.Set;

public final class LocalAccount {

    public static final String ID = "LocalPlayer01";
    public static final String NAME = "Local Player";

    // set by GamesSignInClient.signIn(), lasts for the process
    static boolean signedIn = false;

    private static final Set<String> issuedCodes = new HashSet<>();
    private static int codeCount = 0;

    private LocalAccount() {
    }

    static String issueCode() {
        String code = "local-auth-code-" + (++codeCount);
        issuedCodes.add(code);
        return code;
    }

    // true (once) for a server auth code that GamesSignInClient issued
    public static boolean redeemCode(String code) {
        return issuedCodes.remove(code);
    }
}
