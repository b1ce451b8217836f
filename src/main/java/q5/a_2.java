/*
 * Reads the stored sign-in account from a private SharedPreferences file. One process-wide
 * instance is created lazily under the static lock c, and each read holds the instance lock a.
 */
package q5;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class a_2 {

    public static a_2 d; // Singleton
    public static final Lock c = new ReentrantLock();
    public final SharedPreferences b;
    public final Lock a = new ReentrantLock();

    public a_2(Context context) {
        b = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static a_2 a(Context context) {
        Objects.requireNonNull(context, "null reference");
        c.lock();
        try {
            if (d == null) {
                // Built from the application context, so the shared instance holds that context
                // and not the caller's.
                d = new a_2(context.getApplicationContext());
            }
            return d;
                        
        } finally {
            c.unlock();
        }
    }

    /**
     * Reads the default-account value, then the key built from it, so a value of "abc" leads to a
     * read of "googleSignInAccount:abc". Returns null when either value is missing or empty, or
     * when parsing throws JSONException.
     */
    public GoogleSignInAccount b() {

        String requestedAccount = c("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(requestedAccount)) {
            requestedAccount = "googleSignInAccount" + ":" + requestedAccount;
            String string = c(requestedAccount);
            if (string != null) {
                try {
                    return GoogleSignInAccount.s(string);
                } catch (JSONException e) {
                    return null;
                }
            }
        }

        return null;

    }

    public final String c(String key) {
        a.lock();
        try {
            return b.getString(key, null);
        } finally {
            a.unlock();
        }
    }
}
