/*
 * Implements Callback as a switch on a mode fixed at construction. Modes 0 to 2 render a Byte as
 * hex, mode 3 throws UnsupportedModeException, and mode 4 steps a SQLiteStatement once. Any other
 * mode collects column 0 of every row into an IntList passed to AbstractCompatHelper.build.
 */
package app.security

import functions.Callback
import sqlite.SQLiteStatement
import app.image.AbstractCompatHelper
import errors.UnsupportedModeException
import collections.IntList
import config.ApplyGenreListener

class SwitchFunction(val mode: Int) : Callback {

    /**
     * The listener is not stored; instances built this way always use mode 3.
     */
    constructor(listener: ApplyGenreListener) : this(3)

    // Modes 0-2 format a byte as two hex digits
    override fun invoke(value: Any?): Any? = when (mode) {
        0 -> String.format("%02x", value as Byte)
        1 -> String.format("%02x", value as Byte)
        2 -> String.format("%02x", value as Byte)
        3 -> throw UnsupportedModeException()
        4 -> (value as SQLiteStatement).step()
        else -> {
            val statement = value as SQLiteStatement
            val list = IntList()
            while (statement.step()) {
                list.add(statement.getLong(0).toInt())
            }
            AbstractCompatHelper.build(list)
        }
    }
}
