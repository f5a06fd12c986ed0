// Stand-in for the Ticketmaster Presence SDK (a sign-in service that is not served here): only the
// members this project calls, so that its tickets screen runs.
package com.ticketmaster.presencesdk.login;

public class TMLoginApi {
    public enum BackendName { HOST, ARCHTICS }

    public enum LoginMethod { EMAIL_PASSWORD }
}
