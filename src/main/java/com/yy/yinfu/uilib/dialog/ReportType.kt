/*
 * Enum constants only, so each ordinal follows the order written here.
 */
package com.yy.yinfu.uilib.dialog

/** Why a user is reported: nothing chosen yet, pornography, ads, fraud or harassment. */
enum class ReportType {
    NOREPORTTYPE, COLOR, AD, CHEAT, HARASS
}
