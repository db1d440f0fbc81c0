/*
 * Holds app-wide settings; TEST_MODE feeds the ad manager's test mode.
 */
package ru.dalnoto.quiz

object Constants {
    val TEST_MODE = true
}
