/*
 * Sorts points by descending id; any argument that is not a UiPointInfo throws ClassCastException.
 */
package unnamed

import com.torlarel.data.AudioPoint

class FrontIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        a as AudioPoint.UiPointInfo
        b as AudioPoint.UiPointInfo
        return compareValues(-a.id, -b.id)
    }
}
