/*
 * Stand-in for the signed-in account of Google's sign-in service (play-services-auth), which no
 * registry here serves. It only reads back the account text that SignInCache stores.
 */
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {

    /**
     * Unlike the library's account, which offers getters such as its email and ID token, this stub
     * only keeps the parsed JSON and exposes nothing from it.
     */
    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    /**
     * Reads an account from its stored JSON text; text that is not a JSON object throws.
     */
    public static GoogleSignInAccount k(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}
