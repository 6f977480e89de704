/*
 * Version 1 check of a visit by id, emitting a LungsCheckExamResponse through an RxJava
 * Observable.
 */
package com.torlarel.network

import com.torlarel.network.requests.v2.LungsCheckExamResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path

interface MiddlewareApiV1 {
    @GET("/v1/visit/{id}/check")
    fun lungsCheckVisit(@Path("id") id: String): Observable<LungsCheckExamResponse>
}
