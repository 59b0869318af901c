package app.security

/** A stored secret could not be decrypted (bad format, wrong key or tampered data). */
class CryptoException(message: String, cause: Throwable?) : Exception(message, cause)
