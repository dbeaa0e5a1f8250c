// Stand-in for Firebase Auth, a sign-in service that no registry serves: accounts live in memory, none at
// first, and each call answers with a finished Task of play-services-tasks.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser(val uid: String)

class AuthResult

class FirebaseAuth private constructor() {
    private val passwords = HashMap<String, String>()
    private val users = HashMap<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    /** Creates the account and signs it in, as Firebase does; an e-mail already in use fails. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (users.containsKey(email)) {
            return Tasks.forException(Exception("The email address is already in use by another account."))
        }
        users[email] = FirebaseUser(UUID.randomUUID().toString())
        passwords[email] = password
        return signInWithEmailAndPassword(email, password)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = users[email]
        if (user == null || passwords[email] != password) {
            return Tasks.forException(Exception("The password is invalid or the user does not exist."))
        }
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (users.containsKey(email)) Tasks.forResult<Void>(null)
        else Tasks.forException(Exception("There is no user corresponding to this e-mail."))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
