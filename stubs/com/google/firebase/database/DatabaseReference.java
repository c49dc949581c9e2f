// Stand-in for the Firebase Realtime Database's DatabaseReference: a path in FirebaseDatabase's
// in-memory store. Listeners get the value on the main thread, now and after each setValue.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path.isEmpty() ? key : path + "/" + key);
    }

    /**
     * Only listeners on this exact path are told, and nothing is returned, unlike Firebase, which
     * returns a Task and also notifies listeners on ancestor and descendant paths.
     */
    public void setValue(Object value) {
        List<ValueEventListener> toTell;
        synchronized (database) {
            database.values.put(path, value);
            List<ValueEventListener> registered = database.listeners.get(path);
            toTell = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        for (ValueEventListener listener : toTell) {
            deliver(listener, value);
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Object value;
        synchronized (database) {
            database.listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
            value = database.values.get(path);
        }
        deliver(listener, value);
        return listener;
    }

    private static void deliver(ValueEventListener listener, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }
}
