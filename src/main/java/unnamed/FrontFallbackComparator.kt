/*
 * Orders points by descending id; each argument is cast to AudioPoint.UiPointInfo.
 */
package unnamed

import com.torlarel.data.AudioPoint

class FrontFallbackComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        a as AudioPoint.UiPointInfo
        b as AudioPoint.UiPointInfo
        return compareValues(-a.id, -b.id)
    }
}
