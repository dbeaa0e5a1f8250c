/*
 * Lets a user create an account through FirebaseAuth. onCreate inflates the layout first and then
 * calls initialise, which must come second because it looks the views up in that layout and wires
 * the button to createNewAccount. That method reads both fields and asks FirebaseAuth to create
 * the account. On success, updateUI replaces this screen with MainActivity; any failure shows a
 * toast instead.
 */
package com.rallavia.tammaro.mangaandroid

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

/**
 * Creates an account with the typed e-mail and password; a new account is signed in and opens
 * MainActivity.
 */
class Register : Activity() {
    /**
     * These fields stay null until initialise runs; the later !! dereferences rely on onCreate
     * having called it.
     */
    private var etEmail: EditText? = null
    private var etPassword: EditText? = null
    private var btnRegister: Button? = null
    private var mAuth: FirebaseAuth? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register)
        initialise()
    }

    private fun initialise() {
        etEmail = findViewById<EditText>(R.id.et_email)
        etPassword = findViewById<EditText>(R.id.et_password)
        btnRegister = findViewById<Button>(R.id.btn_register)
        mAuth = FirebaseAuth.getInstance()

        btnRegister!!.setOnClickListener { v -> createNewAccount() }
    }

    private fun createNewAccount() {
        val email = etEmail?.getText().toString()
        val password = etPassword?.getText().toString()

        // Both fields must be non-empty; otherwise a toast is shown and Firebase is never called.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            // Passing the activity scopes the listener to its lifetime, so the callback is removed
            // once the activity stops.
            mAuth!!.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {
                        override fun onComplete(task: Task<AuthResult>) {
                            if (task.isSuccessful) {
                                updateUI()
                            } else {
                                // This covers every creation failure, such as an e-mail that is
                                // already in use.
                                Toast.makeText(this@Register, "Registrazione fallita.", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        } else {
            Toast.makeText(this, "Devi scrivere tutti i dettagli richiesti.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateUI() {
        val main_acivity = Intent(this, MainActivity::class.java)
        // If a MainActivity is already in the task, CLEAR_TOP removes the activities above it;
        // finish then drops Register, so Back does not return to this form.
        main_acivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(main_acivity)
        finish()
    }
}
