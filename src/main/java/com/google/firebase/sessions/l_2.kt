package com.google.firebase.sessions

/** A session's state: its id. Stand-in for Firebase's session data (Firebase itself is not rebuilt). */
data class l_2(val id: String)
