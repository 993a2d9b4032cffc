/*
 * Compares linkage user actions by applianceIndex, for use with sortWith or sortedWith on lists of
 * UserActionInfoNew.
 */
package com.dorbefen.kmmprotocolmodule.sdk.command

// 按 applianceIndex 升序排列
class CommandUserActionIndexComparator : Comparator<Command.LinkageCmd.UserActionInfoNew> {
    override fun compare(a: Command.LinkageCmd.UserActionInfoNew, b: Command.LinkageCmd.UserActionInfoNew) = compareValues(
        a.applianceIndex,
        b.applianceIndex
    )
}
