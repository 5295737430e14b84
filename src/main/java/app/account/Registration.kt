package app.account

/** An account that a trial or an email verification has just made. */
class Registration(val username: String?, val password: String?, val libraryId: Long)

class AccountInfo(val libraryId: String?, val expiry: String?)
