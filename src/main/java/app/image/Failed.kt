/*
 * Carries a failure reason string as a subtype of C_2.
 */
package app.image

import S2.C_2

data class Failed(val reason: String) : C_2()
