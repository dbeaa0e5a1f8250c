// Stand-in for Firebase Realtime Database, which no registry serves: values are kept in memory by path.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    /** Every value written, by its path from the root, such as "Users/<uid>/<chapter>". */
    val values = HashMap<String, Any?>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, "")

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference(private val database: FirebaseDatabase, private val path: String) {
    fun child(name: String) = DatabaseReference(database, if (path.isEmpty()) name else "$path/$name")

    fun setValue(value: Any?) {
        database.values[path] = value
    }
}
