/*
 * Signs a user in with e-mail and password through FirebaseAuth and links to the reset-password
 * and registration screens. onCreate calls initialise, which binds the views, creates the progress
 * dialog and attaches the three click handlers. loginUser checks the fields and shows the dialog
 * while the asynchronous sign-in runs; on success, updateUI opens MainActivity and finishes this
 * activity. onResume reloads the stored "ricordami" value each time the screen comes back to the
 * foreground.
 */
package com.rallavia.tammaro.mangaandroid

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

class Login : Activity() {
    private var etEmail: EditText? = null
    private var etPassword: EditText? = null
    private var btnLogin: Button? = null
    private var btnCreateAccount: Button? = null
    private var tvForgotPassword: TextView? = null

    private var mProgressBar: ProgressDialog? = null
    private var mAuth: FirebaseAuth? = null
    private var email: String? = null
    private var password: String? = null
    private var sharedPref: SharedPreferences? = null
    private var ultimoUser: String? = null

    override fun onResume() {
        super.onResume()
        sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Falls back to an empty string when the key has never been stored.
        ultimoUser = sharedPref!!.getString("ricordami", "")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)

        initialise()
    }

    private fun initialise() {
        mAuth = FirebaseAuth.getInstance()

        tvForgotPassword = findViewById<TextView>(R.id.tv_forgot_password)
        etEmail = findViewById<EditText>(R.id.et_email)
        etPassword = findViewById<EditText>(R.id.et_password)
        btnLogin = findViewById<Button>(R.id.btn_login)
        btnCreateAccount = findViewById<Button>(R.id.btn_register_account)

        mProgressBar = ProgressDialog(this)

        tvForgotPassword!!.setOnClickListener { v -> startActivity(Intent(this@Login, ForgotPassword::class.java)) }

        btnCreateAccount!!.setOnClickListener { v -> startActivity(Intent(this@Login, Register::class.java)) }

        btnLogin!!.setOnClickListener { v -> loginUser() }

    }
    /**
     * Cancelling a dialog that is still showing keeps its window from outliving the activity when
     * this is destroyed during a sign-in.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mProgressBar != null) {
            if (mProgressBar!!.isShowing) {
                mProgressBar!!.cancel()
            }
        }
    }


    private fun loginUser() {

        email = this.etEmail?.getText().toString()
        password = this.etPassword?.getText().toString()

        // Both fields must be non-empty before any network call is made. Otherwise only a toast is
        // shown.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {

            mProgressBar!!.setMessage("Stiamo provando ad accedere al tuo account, aspetta un momento.")
            mProgressBar!!.show()
            mAuth!!.signInWithEmailAndPassword(email!!, password!!)
                    .addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {
                        override fun onComplete(task: Task<AuthResult>) {
                            // The progress dialog is dismissed first, whatever the outcome.
                            mProgressBar!!.dismiss()
                            if (task.isSuccessful) {
                                updateUI()
                            } else {
                                Toast.makeText(this@Login, "Autenticazione fallita.", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        } else {
            Toast.makeText(this, "Devi scrivere tutti i dettagli richiesti.", Toast.LENGTH_SHORT).show()
        }

    }

    private fun updateUI() {
        val main_acivity = Intent(this, MainActivity::class.java)
        // finish() removes Login from the back stack, so Back from MainActivity does not return to
        // the form. CLEAR_TOP brings back an existing MainActivity and closes whatever sits above
        // it.
        main_acivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(main_acivity)
        finish()
    }
}
