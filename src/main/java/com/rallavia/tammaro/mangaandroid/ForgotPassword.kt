/*
 * Lets a user request a password-reset e-mail through FirebaseAuth. onCreate inflates the layout
 * and calls initialise, which binds the e-mail field and submit button and wires the button to
 * sendPasswordResetEmail. That method asks FirebaseAuth to send the mail only when the field is
 * non-empty, then shows a toast for the asynchronous result; on success it also returns to Login.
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
import com.google.firebase.auth.FirebaseAuth

class ForgotPassword : Activity() {
    private var etEmail: EditText? = null
    private var btnSubmit: Button? = null
    private var mAuth: FirebaseAuth? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot)
        initialise()
    }

    private fun initialise() {
        etEmail = findViewById<EditText>(R.id.et_email)
        btnSubmit = findViewById<Button>(R.id.btn_submit)
        mAuth = FirebaseAuth.getInstance()

        // initialise has to run after setContentView, because findViewById would otherwise return
        // null and this !! would throw.
        btnSubmit!!.setOnClickListener { v -> sendPasswordResetEmail() }
    }

    private fun sendPasswordResetEmail() {
        val email = etEmail?.getText().toString()
        if (!TextUtils.isEmpty(email)) {
            mAuth!!.sendPasswordResetEmail(email).addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        Toast.makeText(this@ForgotPassword, "E-mail inviata.", Toast.LENGTH_SHORT).show()
                        updateUI()
                    } else {
                        Toast.makeText(this@ForgotPassword, "L' e-mail scritta non porta ad alcun utente registrato.", Toast.LENGTH_SHORT).show()
                    }
                }
            })

        } else {
            Toast.makeText(this, "Hai dimenticato di scrivere l' e-mail.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing Login in the back stack comes back to the front
     * and the activities above it are closed, this one included, instead of a second Login being
     * stacked on top.
     */
    private fun updateUI() {
        val login_intent = Intent(this, Login::class.java)
        login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(login_intent)
    }
}
