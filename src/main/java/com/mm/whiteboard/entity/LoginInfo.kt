/*
 * Pairs a UserInfo record with a token string as one login result.
 */
package com.mm.whiteboard.entity

data class LoginInfo(val userInfo: UserInfo, val token: String)
