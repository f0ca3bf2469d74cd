/*
 * Null-safe helpers that default ints to zero and turn strings into trimmed text with
 * non-ASCII-alphanumeric characters replaced by underscores.
 */
@file:JvmName("ThemeResolver")

package com.fendaria.unitconverter.utility

fun nullToZero(value: Int?): Int {
    return value ?: 0
}


fun trimmedOrEmpty(text: String?): String {
    return if (text.isNullOrBlank()) "" else text.trim()
}

fun replaceNonAlphanumeric(text: String?): String {
    val value = trimmedOrEmpty(text)
    val regex = "[^A-Za-z0-9]".toRegex()
    return if (value.contains(regex)) {
        // Each character is replaced separately, so " a-b c " trims to "a-b c" and becomes
        // "a_b_c".
        value.replace(regex, "_")
    } else value
}
