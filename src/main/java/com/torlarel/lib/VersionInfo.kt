/*
 * Parses a version string of up to three numeric parts plus an optional flavor into fields, prints
 * it back, and orders versions by their numbers. Both separators are mutable companion values
 * shared by every instance. Parsing reads them once at construction, while toString reads them on
 * each call.
 */
package com.torlarel.lib

import unnamed.LogHub

class VersionInfo(version: String): Comparable<VersionInfo> {
    companion object VersionInfoCompanion {
        val TAG = VersionInfo::class.java.simpleName

        var versionSeparator = "."
        var flavorSeparator = "-"
    }

    var major: Int = 0
    var minor: Int = 0
    var build: Int = 0

    var flavor: String? = null

    init {
        try {
            val sep = versionSeparator
            val flavorSep = flavorSeparator
            if (version.startsWith(sep)
                || version.endsWith(sep)
                || version.startsWith(flavorSep)
                || version.endsWith(flavorSep)
            )
                throw Exception("Wrong separators")
            val sepRe = Regex.escape(sep)
            // "1.2.3-beta" gives 1, 2, 3 and beta, and "4" gives 4.0.0; the fourth group spans the
            // separator plus the flavor and is discarded.
            val regex = Regex("^(\\d+)(?:$sepRe)?(\\d*)(?:$sepRe)?(\\d*)(${Regex.escape(flavorSep)}(\\w+))?\$")
            // A string that does not match makes !! throw, which the catch turns into
            // IllegalArgumentException; an absent flavor comes back as an empty string, not null.
            val (major, minor, build, _, flavor) = regex.find(version)!!.destructured
            this.major = if (major.isEmpty()) 0 else major.toInt()
            this.minor = if (minor.isEmpty()) 0 else minor.toInt()
            this.build = if (build.isEmpty()) 0 else build.toInt()
            this.flavor = flavor
        }
        catch (e: Exception){
            LogHub.devLogger.warn(e, TAG, "Error while parsing version string")
            throw IllegalArgumentException("Error while parsing version string: $version", e)
        }
    }

    override fun toString(): String {
        return if (flavor.isNullOrEmpty())
            "$major$versionSeparator$minor$versionSeparator$build"
        else
            "$major$versionSeparator$minor$versionSeparator$build$flavorSeparator$flavor"
    }

    /**
     * Only the three numbers count and flavor is ignored, so 1.0.0-a and 1.0.0-b compare equal;
     * for 1.2.3 against 1.3.0 the majors match and 2 < 3, giving -1.
     */
    override fun compareTo(other: VersionInfo): Int {
        return if (major == other.major && minor == other.minor && build == other.build)
            0
        else if (major <= other.major && (major != other.major || minor <= other.minor) && (major != other.major || minor != other.minor || build <= other.build))
            -1
        else
            1
    }
}
