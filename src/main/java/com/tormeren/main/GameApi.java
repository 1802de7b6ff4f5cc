package com.tormeren.main;

import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameVersionBean;
import com.tormeren.net.BaseResponse;

import java.util.List;

import io.reactivex.Observable;

import retrofit2.http.GET;

/**
 * The game data the app keeps from the server.
 */
public interface GameApi {
    /** The version of the supported-game list; a newer one makes the app fetch the lists again. */
    @GET("/android/v1/game/version")
    Observable<BaseResponse<GameVersionBean>> getGameVersion();

    /** Every game the app supports, with its details. */
    @GET("/android/v1/game/all")
    Observable<BaseResponse<List<AllGameBean>>> getAllGames();

    /** Package names (game channels) that have a backend config. */
    @GET("/android/v1/game/channels")
    Observable<BaseResponse<List<GameChannelBean>>> getGameChannels();
}
