// Stand-in for the Ticketmaster Presence SDK (a sign-in service that is not served here). start()
// shows a small sign-in form in the host's container; signing in makes a member and an access
// token, kept in this app's preferences until logOut(). A configuration with an empty key fails.
package com.ticketmaster.presencesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ticketmaster.presencesdk.login.PresenceLoginListener;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.UserInfoManager;

import java.util.UUID;

public class PresenceSDK {
    public interface MemberInfoCompletionCallback {
        void onMemberInfoLoaded(UserInfoManager.MemberInfo memberInfo, String accessToken);
    }

    private static PresenceSDK instance;

    private final SharedPreferences preferences;
    private PresenceSdkConfigListener configListener;
    private PresenceLoginListener loginListener;
    private ViewGroup container;

    private PresenceSDK(Context context) {
        preferences = context.getSharedPreferences("presence_sdk_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized PresenceSDK getPresenceSDK(Context context) {
        if (instance == null) {
            instance = new PresenceSDK(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Ignores the colors; the real SDK tints its own sign-in screens with them.
     */
    public void setBrandingColors(int headerColor, int buttonColor, int textColor) {
    }

    public void registerConfigListener(PresenceSdkConfigListener listener) {
        configListener = listener;
    }

    public void setConfig(String consumerKey, String displayName, boolean quickLogin) {
        if (configListener == null) return;
        if (TextUtils.isEmpty(consumerKey)) {
            configListener.onPresenceSdkConfigFailed("The consumer key is empty");
        } else {
            configListener.onPresenceSdkConfigSuccessful();
        }
    }

    public boolean isLoggedIn() {
        return preferences.contains("member_id");
    }

    public boolean hasUserSignedIntoHost() {
        return isLoggedIn();
    }

    public boolean hasUserSignedIntoTeam() {
        // Always false here, because this stub signs in only to the host; the real SDK reports the
        // team backend's own sign-in.
        return false;
    }

    /**
     * The backend name is ignored, so both backends get the host member that signIn stored.
     */
    public void getMemberInfo(TMLoginApi.BackendName backendName, MemberInfoCompletionCallback callback) {
        if (isLoggedIn()) {
            callback.onMemberInfoLoaded(new UserInfoManager.MemberInfo(preferences.getString("member_id", null),
                    preferences.getString("email", null), preferences.getString("first_name", null),
                    preferences.getString("last_name", null)), preferences.getString("access_token", null));
        } else {
            callback.onMemberInfoLoaded(null, "Not signed in");
        }
    }

    /** Shows the sign-in form, or reports the stored sign-in at once. */
    public void start(AppCompatActivity activity, int containerId, PresenceLoginListener listener) {
        loginListener = listener;
        container = activity.findViewById(containerId);
        container.removeAllViews();
        if (isLoggedIn()) {
            listener.onLoginSuccessful(TMLoginApi.BackendName.HOST, preferences.getString("access_token", null));
            return;
        }
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText email = field(form, "Email");
        final EditText firstName = field(form, "First name");
        final EditText lastName = field(form, "Last name");
        Button signIn = new Button(activity);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn(email.getText().toString(), firstName.getText().toString(),
                lastName.getText().toString()));
        form.addView(signIn);
        container.addView(form);
        listener.onLoginWindowDidDisplay(TMLoginApi.BackendName.HOST);
    }

    private static EditText field(LinearLayout form, String hint) {
        EditText field = new EditText(form.getContext());
        field.setHint(hint);
        form.addView(field);
        return field;
    }

    /**
     * Any non-empty email signs in, with no password and no server check, and each sign-in makes a
     * new random member id and token.
     */
    private void signIn(String email, String firstName, String lastName) {
        if (TextUtils.isEmpty(email)) {
            loginListener.onLoginFailed(TMLoginApi.BackendName.HOST, "Enter an email address");
            return;
        }
        preferences.edit()
                .putString("member_id", UUID.randomUUID().toString())
                .putString("email", email)
                .putString("first_name", firstName)
                .putString("last_name", lastName)
                .putString("access_token", UUID.randomUUID().toString())
                .apply();
        container.removeAllViews();
        loginListener.onLoginMethodUsed(TMLoginApi.BackendName.HOST, TMLoginApi.LoginMethod.EMAIL_PASSWORD);
        loginListener.onLoginSuccessful(TMLoginApi.BackendName.HOST, preferences.getString("access_token", null));
    }

    public void stop() {
        if (container != null) container.removeAllViews();
    }

    public void logOut() {
        preferences.edit().clear().apply();
        if (loginListener != null) loginListener.onLogoutAllSuccessful();
    }
}
