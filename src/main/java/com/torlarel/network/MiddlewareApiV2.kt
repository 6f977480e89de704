/*
 * Retrofit declarations for the version 2 middleware: an auth call, then matching pulmonary and
 * cardiac routes to get a new visit, upload to it, delete from it and check it, plus a
 * per-recording check on the pulmonary side only. Every method returns an RxJava Observable,
 * either of a typed response or of a raw String.
 */
package com.torlarel.network

import com.torlarel.network.requests.v2.HeartCheckExamResponse
import com.torlarel.network.requests.v2.HeartExaminationUploadResponse
import com.torlarel.network.requests.v2.HeartExaminationUploadSyncResponse
import com.torlarel.network.requests.v2.LungsCheckExamResponse
import com.torlarel.network.requests.v2.LungsExaminationCheckPointResponse
import com.torlarel.network.requests.v2.LungsExaminationUploadResponse
import com.torlarel.network.requests.v2.LungsExaminationUploadSyncResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface MiddlewareApiV2 {
    /**
     * Sends the token string as the whole request body and emits the reply as a String.
     */
    @POST("/v2/auth")
    fun authorize(@Body base64Token : String): Observable<String>

    @GET("/v2/pulmonary/visit")
    fun lungsGetNewVisitId(): Observable<LungsExaminationUploadResponse>

    @GET("/v2/cardiac/visit")
    fun heartGetNewVisitId(): Observable<HeartExaminationUploadResponse>

    /**
     * Upload methods take a prebuilt JSON string as the body and default the Content-Type header
     * to application/json, so callers normally pass only the id and the body.
     */
    @POST("/v2/pulmonary/visit/{id}")
    fun lungsUploadVisitWav(
        @Path("id") id: String,
        @Body jsonBody: String,
        @Header("Content-Type") header: String = "application/json"): Observable<LungsExaminationUploadSyncResponse>

    @POST("/v2/cardiac/visit/{id}")
    fun heartUploadVisitWav(
        @Path("id") id: String,
        @Body jsonBody: String,
        @Header("Content-Type") header: String = "application/json"): Observable<HeartExaminationUploadSyncResponse>

    @HTTP(method = "DELETE", path = "/v2/pulmonary/visit/{id}", hasBody = true)
    fun lungsDeleteVisitWav(
        @Path("id") id: String,
        @Body jsonBody: String,
        @Header("Content-Type") header: String = "application/json"): Observable<String>

    @HTTP(method = "DELETE", path = "/v2/cardiac/visit/{id}", hasBody = true)
    fun heartDeleteVisitWav(
        @Path("id") id: String,
        @Body jsonBody: String,
        @Header("Content-Type") header: String = "application/json"): Observable<String>

    @GET("/v2/pulmonary/visit/{id}/check")
    fun lungsCheckVisit(@Path("id") id: String): Observable<LungsCheckExamResponse>

    @GET("/v2/cardiac/visit/{id}/check")
    fun heartCheckVisit(@Path("id") id: String): Observable<HeartCheckExamResponse>

    /**
     * Both ids go into the URL path, the recording id nested under its visit id.
     */
    @GET("/v2/pulmonary/visit/{visitId}/recording/{recordingId}/check")
    fun lungsCheckRecording(
        @Path("visitId") visitId: String,
        @Path("recordingId") recordingId: String): Observable<LungsExaminationCheckPointResponse>
}
