/*
 * Plain holders for a new account's credentials, its account number and its expiry.
 */
package app.account

class Registration(val username: String?, val password: String?, val libraryId: Long)

class AccountInfo(val libraryId: String?, val expiry: String?)
