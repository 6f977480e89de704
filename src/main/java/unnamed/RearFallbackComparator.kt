package unnamed

import com.torlarel.data.AudioPoint

class RearFallbackComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        a as AudioPoint.UiPointInfo
        b as AudioPoint.UiPointInfo
        // Sorts larger ids first; non-UiPointInfo elements throw ClassCastException.
        return compareValues(-a.id, -b.id)
    }
}
