/*
 * Stand-in for the app's sign-in service (not rebuilt here). Accounts are kept on the device in
 * private preferences; every answer is worked out from the accounts held and is delivered on the
 * main thread. With no network, every request answers NO_INTERNET.
 */
package common.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import common.core.auth.api.model.SelectionListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class AuthClient {
    public enum ErrorCode { WRONG_EMAIL_OR_PASSWORD, EMAIL_ALREADY_EXISTS, EMAIL_NOT_FOUND, NO_INTERNET, SERVER_ERROR }

    public enum Status { SIGNED_IN, SIGNED_OUT }

    public interface Listener {
        void saveUserSession(SelectionListener auth);

        void onSignOut(Status status);

        void onCleared();

        default void onError(ErrorCode errorCode) {
        }
    }

    private static final String FACEBOOK_ACCOUNT = "facebook";

    private final Context context;
    private final SharedPreferences accounts;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AuthClient(Context context) {
        this.context = context.getApplicationContext();
        this.accounts = context.getSharedPreferences("auth_accounts", Context.MODE_PRIVATE);
    }

    public void signIn(final Listener listener, final String email, final String password) {
        answer(listener, new Request() {
            @Override
            void run() throws JSONException {
                JSONObject account = find(email);
                if (account == null || !account.getString("password").equals(hash(password))) {
                    fail(ErrorCode.WRONG_EMAIL_OR_PASSWORD);
                } else {
                    session(account);
                }
            }
        });
    }

    public void signUp(final Listener listener, final String firstName, final String lastName,
                       final String email, final String password) {
        answer(listener, new Request() {
            @Override
            void run() throws JSONException {
                if (find(email) != null) {
                    fail(ErrorCode.EMAIL_ALREADY_EXISTS);
                } else {
                    session(store(email, new JSONObject().put("password", hash(password))
                            .put("firstName", firstName).put("lastName", lastName)));
                }
            }
        });
    }

    public void resetPassword(final Listener listener, final String email) {
        answer(listener, new Request() {
            @Override
            void run() throws JSONException {
                JSONObject account = find(email);
                if (account == null) {
                    fail(ErrorCode.EMAIL_NOT_FOUND);
                } else {
                    // The reset mail would carry this one-time code.
                    store(email, account.put("resetCode", UUID.randomUUID().toString()));
                    listener.onCleared();
                }
            }
        });
    }

    /** Signs in with the device's Facebook account, creating it on first use. */
    public void signInWithFacebook(final Listener listener) {
        answer(listener, new Request() {
            @Override
            void run() throws JSONException {
                JSONObject account = find(FACEBOOK_ACCOUNT);
                session(account != null ? account : store(FACEBOOK_ACCOUNT,
                        new JSONObject().put("firstName", "Facebook").put("lastName", "User")
                                .put("type", "facebook")));
            }
        });
    }

    private JSONObject find(String email) throws JSONException {
        String stored = accounts.getString(email.trim().toLowerCase(), null);
        return stored == null ? null : new JSONObject(stored);
    }

    private JSONObject store(String email, JSONObject account) throws JSONException {
        String key = email.trim().toLowerCase();
        if (!account.has("id")) account.put("id", UUID.randomUUID().toString()).put("email", key);
        accounts.edit().putString(key, account.toString()).apply();
        return account;
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private void answer(final Listener listener, final Request request) {
        request.listener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isOnline()) {
                    listener.onError(ErrorCode.NO_INTERNET);
                    return;
                }
                try {
                    request.run();
                } catch (JSONException e) {
                    listener.onError(ErrorCode.SERVER_ERROR);
                }
            }
        });
    }

    private abstract static class Request {
        Listener listener;

        abstract void run() throws JSONException;

        void fail(ErrorCode errorCode) {
            listener.onError(errorCode);
        }

        void session(JSONObject account) throws JSONException {
            String email = account.getString("email");
            listener.saveUserSession(new SelectionListener(account.getString("id"), UUID.randomUUID().toString(),
                    account.getString("firstName"), account.getString("lastName"),
                    email, null, email, account.optString("type", "email")));
        }
    }
}
