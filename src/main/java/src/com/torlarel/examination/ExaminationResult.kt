/*
 * Base type for examination results that carry an optional server visit id.
 */
package com.torlarel.examination

import com.torlarel.api.ServerVisitId

abstract class ExaminationResult {
    abstract val serverId: ServerVisitId?
}
