/*
 * Reads a stored Google sign-in account from the app-private "com.google.android.gms.signin"
 * preferences through one shared instance. getSignedInAccount first reads an account id under
 * "defaultGoogleSignInAccount", then builds that account's key with combineKey and passes the text
 * found there to GoogleSignInAccount.k. Every preference read goes through getStoredString, which
 * holds the instance lock for the read.
 */
package auth.signin.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

import com.google.android.gms.common.internal.Preconditions;

public class SignInCache {
    private static SignInCache instance;

    private static final Lock instanceLock = new ReentrantLock();

    private final Lock lock = new ReentrantLock();

    private final SharedPreferences preferences;

    SignInCache( Context context) {
        this.preferences = context.getSharedPreferences( "com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * The instance is built once, from the application context, so later calls get the same object
     * whatever context they pass; instanceLock keeps two threads from each creating one.
     */
    public static SignInCache getInstance( Context context) {
        Preconditions.checkNotNull( context);
        instanceLock.lock();
        try {
            if (instance == null) {
                instance = new SignInCache( context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * For example, prefix "googleSignInAccount" and id "abc" give "googleSignInAccount:abc".
     */
    private static final String combineKey( String prefix, String id) {
        return prefix + ":" + id;
    }

    public GoogleSignInAccount getSignedInAccount() {
        GoogleSignInAccount googleSignInAccount = null;
        String stored = getStoredString("defaultGoogleSignInAccount");
        // An absent or empty default id, a missing account entry, or a JSONException from k all
        // leave the result null.
        if (!TextUtils.isEmpty( stored)
        ) {
            String accountText = getStoredString( combineKey("googleSignInAccount", stored));

            if (accountText != null) {
                try {
                    googleSignInAccount = GoogleSignInAccount.k( accountText);
                } catch (JSONException e) {
                }
            }
        }

        return googleSignInAccount;
    }

    protected final String getStoredString( String key) {
        this.lock.lock();
        try {
            return this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
