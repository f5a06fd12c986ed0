// Stand-in for Firebase Instance ID's result (needs Google services).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
