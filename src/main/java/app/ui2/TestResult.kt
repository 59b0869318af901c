/*
 * Holds a success flag together with a message describing one outcome.
 */
package app.ui2

data class TestResult(val success: Boolean, val message: String)
