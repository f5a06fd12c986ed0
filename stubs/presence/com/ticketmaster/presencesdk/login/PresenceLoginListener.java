// Stand-in for the Ticketmaster Presence SDK: the sign-in events it reports to the host.
package com.ticketmaster.presencesdk.login;

public interface PresenceLoginListener {
    void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod);

    void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName);

    /**
     * The stub's sign-in form has no forgot-password link, so PresenceSDK never calls this.
     */
    void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName);

    void onLoginFailed(TMLoginApi.BackendName backendName, String message);

    void onLogoutFailed(TMLoginApi.BackendName backendName, String message);

    void onLoginSuccessful(TMLoginApi.BackendName backendName, String accessToken);

    void onRefreshTokenFailed(TMLoginApi.BackendName backendName);

    void onCacheCleared();

    void onLoginCancelled(TMLoginApi.BackendName backendName);

    void onLogoutSuccessful(TMLoginApi.BackendName backendName);

    void onLogoutAllSuccessful();

    void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo member);

    void onTokenRefreshed(TMLoginApi.BackendName backendName, String accessToken);
}
