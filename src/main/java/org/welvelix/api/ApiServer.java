/*
 * Declares one Retrofit POST call that takes its whole relative path as an argument and returns
 * the body as an Rx Observable.
 */
package org.welvelix.api;

import okhttp3.RequestBody;

import org.dalrifen.lib_api.base.BaseData;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface ApiServer {

    @POST("{path}")
    Observable<BaseData<Object>> api(@Path("path") String path,@Body RequestBody body);
}
