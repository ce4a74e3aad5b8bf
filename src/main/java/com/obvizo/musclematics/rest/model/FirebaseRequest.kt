/*
 * Request body that carries a single mutable token string.
 */
package com.obvizo.musclematics.rest.model

data class FirebaseRequest(var token:String)
