/*
 * Orders LinkageCmd.UserActionInfoNew entries by ascending applianceIndex. It uses compareValues,
 * which places null before any value.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

class UserActionIndexComparator : Comparator<LinkageCmd.UserActionInfoNew> {
    override fun compare(a: LinkageCmd.UserActionInfoNew, b: LinkageCmd.UserActionInfoNew): Int =
        compareValues(a.applianceIndex, b.applianceIndex)
}
