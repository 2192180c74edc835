/*
 * Checks that the cache reads the sign-in store on every call: an empty store gives null, a
 * default id that points to stored account JSON gives an account, and unparsable JSON gives null
 * again.
 */
package auth.signin.storage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInCacheTest {

    @Test
    public void returnsTheAccountStoredUnderTheDefaultId() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences store = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        // The cache is made before anything is stored, so later reads must see changes written
        // after getInstance.
        SignInCache cache = SignInCache.getInstance(context);
        assertNull(cache.getSignedInAccount());

        // The default id names the account entry through the suffix after the colon.
        store.edit().putString("defaultGoogleSignInAccount", "42")
                .putString("googleSignInAccount:42", "{\"email\":\"driver@example.org\"}").commit();
        assertNotNull(cache.getSignedInAccount());

        store.edit().putString("googleSignInAccount:42", "not json").commit();
        assertNull(cache.getSignedInAccount());
    }
}
