/*
 * Retrofit interface with one call: the short programme list of one stream.
 */
package com.fenvozo.livestore.remote;

import com.fenvozo.livestore.models.CatchUpEpgResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

// Xtream player API.
public interface APIService {

    /**
     * The credentials and stream id join the fixed action as query parameters.
     */
    @GET("player_api.php?action=get_short_epg")
    Call<CatchUpEpgResponse> get_short_epg(@Query("username") String username, @Query("password") String password,
                                           @Query("stream_id") String streamId);
}
