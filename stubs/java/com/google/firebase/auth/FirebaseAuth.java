// A stand-in for the Firebase Auth FirebaseAuth for this project's local runs and tests, not the real SDK.
package com.google.firebase.auth;

import com.google.android.gms.games.LocalAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        // Needs no initializeApp call first, unlike the real FirebaseAuth, which throws without a
        // default FirebaseApp.
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // succeeds for a server auth code that the Play Games stand-in issued
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!LocalAccount.redeemCode(credential.serverAuthCode)) {
            return Tasks.forException(new IllegalArgumentException("invalid credential"));
        }
        currentUser = new FirebaseUser("uid-" + LocalAccount.ID, LocalAccount.NAME);
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
