// Stand-in for Firebase Instance ID (needs Google services): the instance id task completes with a
// token made once per process, or fails with the exception a test sets in `failure`.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    /** When set, the instance id task fails with it. */
    public static Exception failure;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Returns an already-complete task; Firebase completes it later, asynchronously.
     */
    public Task<InstanceIdResult> getInstanceId() {
        if (failure != null) {
            return Tasks.forException(failure);
        }
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return TOKEN.substring(0, 8);
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
