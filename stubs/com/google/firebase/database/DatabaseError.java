// Stand-in for Firebase's DatabaseError; no read is ever cancelled here.
package com.google.firebase.database;

public class DatabaseError {
}
