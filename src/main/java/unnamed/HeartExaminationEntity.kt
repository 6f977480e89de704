/*
 * A heart examination record: an ExaminationEntity fixed to type "H", with an empty upload id, an
 * empty base point list and the current date, plus its own heart audio points and optional survey
 * text. Equality, hashing and toString look only at these two added fields.
 */
package unnamed

import com.torlarel.data.AudioPoint
import java.util.Date

class HeartExaminationEntity(
    val heartAudioPoints: ArrayList<AudioPoint>,
    val examSurvey: String?
) : ExaminationEntity(
    null, "H", "",
    ArrayList(), null, null,
    Date(), null, null, null, null,
    null, null, null
) {
    companion object {
        fun create(): HeartExaminationEntity {
            return HeartExaminationEntity(ArrayList(), null)
        }
    }

    override fun toString(): String {
        return "HeartExaminationEntity(heartAudioPoints=$heartAudioPoints, examSurvey=$examSurvey)"
    }

    /**
     * Base fields such as id and date are not compared, so two records with equal heart points and
     * survey are equal even when their ids differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeartExaminationEntity) return false

        if (heartAudioPoints != other.heartAudioPoints) return false
        if (examSurvey != other.examSurvey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = heartAudioPoints.hashCode()
        result = 31 * result + (examSurvey?.hashCode() ?: 0)
        return result
    }
}
