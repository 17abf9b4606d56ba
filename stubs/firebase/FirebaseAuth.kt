// A stand-in for the Firebase Auth sign-in service (com.google.firebase.auth), compiled into the app:
// keeps the signed-in user in memory; a custom token signs in a user whose uid is the token itself.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseUser(val uid: String)

interface AuthResult {
    val user: FirebaseUser?
}

class FirebaseAuth private constructor() {

    interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCustomToken(token: String): Task<AuthResult> {
        if (token.isBlank()) {
            return Tasks.forException(IllegalArgumentException("Custom token must not be blank"))
        }
        // The token becomes the uid here; Firebase verifies a signed token and reads its uid.
        val user = FirebaseUser(uid = token)
        currentUser = user
        notifyListeners()
        return Tasks.forResult(object : AuthResult {
            override val user: FirebaseUser? = user
        })
    }

    fun signOut() {
        currentUser = null
        notifyListeners()
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
