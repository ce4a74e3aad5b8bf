/*
 * Holds the current password, the new password and its confirmation, all as strings.
 */
package com.obvizo.musclematics.rest.model

data class UpdatePasswordResponse(var password:String,var newPassword:String,var confirmPassword:String)
