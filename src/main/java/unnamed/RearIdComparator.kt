package unnamed

import com.torlarel.data.AudioPoint

class RearIdComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        a as AudioPoint.UiPointInfo
        b as AudioPoint.UiPointInfo
        // Larger ids first; an element not of UiPointInfo throws ClassCastException.
        return compareValues(-a.id, -b.id)
    }
}
