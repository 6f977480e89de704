/*
 * Holds one examination record: its type, upload id, audio points, optional symptoms and comment,
 * date, device identifiers and patient measurements. The constructor takes every field. create()
 * builds an empty record with a null id, empty type and upload id, an empty point list, no
 * symptoms or comment, the current date and null device and patient values. deviceMac and
 * deviceFirmware keep their constructor values, because their setters discard every assignment.
 */
package unnamed

import com.torlarel.data.AudioPoint
import com.torlarel.network.requests.v2.GetSymptomResponse
import java.util.Date

open class ExaminationEntity(
    var id: Long?,
    val type: String,
    val uploadId: String,
    var audioPoints: ArrayList<AudioPoint>,
    val symptoms: ArrayList<GetSymptomResponse>?,
    val comment: String?,
    val date: Date,
    deviceMac: String?,
    var deviceSerial: String?,
    deviceFirmware: String?,
    patientAge: Double?,
    var patientSex: String?,
    patientWeight: Double?,
    patientHeight: Double?
) {
    companion object {
        fun create(): ExaminationEntity {
            return ExaminationEntity(
                null,
                "",
                "",
                ArrayList(),
                null,
                null,
                Date(),
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    // assignments are ignored
    var deviceMac: String? = deviceMac
        set(value) {}

    // assignments are ignored
    var deviceFirmware: String? = deviceFirmware
        set(value) {}

    var patientAge: Double? = patientAge

    var patientWeight: Double? = patientWeight

    var patientHeight: Double? = patientHeight
}
