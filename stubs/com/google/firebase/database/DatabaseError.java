// Stand-in for the Firebase Realtime Database's DatabaseError; the in-memory store never fails.
package com.google.firebase.database;

public class DatabaseError {
}
