package com.tormeren.main;

import com.tormeren.data.bean.AllGameBean;
import com.tormeren.data.bean.BannerAndTopNewsAndNotice;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.data.bean.CommunityRecommendStrategyBean;
import com.tormeren.data.bean.ConfigShareResult;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameCatEntity;
import com.tormeren.data.bean.GameChannelBean;
import com.tormeren.data.bean.GameInCat;
import com.tormeren.data.bean.GameVersionBean;
import com.tormeren.data.bean.MyBannerItemBean;
import com.tormeren.data.bean.RecoGameBean;
import com.tormeren.data.bean.SearchBean;
import com.tormeren.data.bean.SearchRecoBean;
import com.tormeren.data.bean.UnreadMessageBean;
import com.tormeren.data.bean.UpdateInfoBean;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The game data the app keeps from the server, and the main module's other paths: games,
 * banners, the account and the key config sync.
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

    /**
     * Paths without a leading slash resolve against the base URL's path; the three above start
     * with "/" and resolve from the host root. The two match only when the base URL has no path.
     */
    @GET("android/v1/game/categories")
    Observable<BaseResponse<List<GameCatEntity>>> getGameCategories();

    /**
     * Paged: page and size are sent as given; nothing here checks their range.
     */
    @GET("android/v1/game/cat_games")
    Observable<BaseResponse<GameInCat>> getCatGames(@Query("page") int page, @Query("size") int size, @Query("cat_id") String catId);

    @GET("android/v1/home/banner_news_notice")
    Observable<BaseResponse<BannerAndTopNewsAndNotice>> getBannerAndTopNewsAndNotice();

    @GET("android/v1/home/reco_games")
    Observable<BaseResponse<RecoGameBean>> getRecommendGames(@Query("page") int page, @Query("size") int size);

    @GET("android/v1/strategy/recommend")
    Observable<BaseResponse<CommunityRecommendStrategyBean>> getRecommendStrategyList(@Query("page") int page, @Query("size") int size);

    @GET("android/v1/strategy/banners")
    Observable<BaseResponse<List<MyBannerItemBean>>> getBanners(@Query("platform") String platform);

    @GET("android/v1/game/detail")
    Observable<BaseResponse<GameBean>> getGameDetail(@Query("id") String id);

    @GET("android/v1/game/search")
    Observable<BaseResponse<SearchBean>> searchGames(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    @GET("android/v1/game/search_reco")
    Observable<BaseResponse<List<SearchRecoBean>>> getSearchReco();

    @GET("android/v1/community/game_cat")
    Observable<BaseResponse<CommunityGameCat>> getCommunityGameCat(@Query("package_name") String packageName);

    /**
     * The uid goes as a query parameter, so it appears in the request URL.
     */
    @GET("android/v1/user/unread_message")
    Observable<BaseResponse<UnreadMessageBean>> getUnreadMessage(@Query("uid") String uid);

    @GET("android/v1/app/update")
    Observable<BaseResponse<UpdateInfoBean>> getUpdateInfo(@Query("type") String type);

    /**
     * Form-encoded; Retrofit leaves any field passed as null out of the body.
     */
    @FormUrlEncoded
    @POST("android/v1/app/start_data")
    Observable<BaseResponse> uploadAppStartData(@Field("type") String type, @Field("deviceID") String deviceId,
                                                @Field("deviceName") String deviceName, @Field("connectType") String connectType,
                                                @Field("driverVersion") String driverVersion, @Field("firmwareVersion") String firmwareVersion,
                                                @Field("appPkgName") String appPkgName, @Field("sysVersion") String sysVersion,
                                                @Field("manufacture") String manufacture, @Field("model") String model);

    @FormUrlEncoded
    @POST("android/v1/user/check_nickname")
    Observable<BaseResponse> checkNickname(@Field("nickname") String nickname);

    /**
     * Returns the updated account, unlike the avatar call, which returns no data.
     */
    @FormUrlEncoded
    @POST("android/v1/user/update_username")
    Observable<BaseResponse<FZUserAccount>> updateUsername(@Field("uid") String uid, @Field("username") String username);

    @FormUrlEncoded
    @POST("android/v1/user/update_avatar")
    Observable<BaseResponse> updateAvatar(@Field("uid") String uid, @Field("type") String type, @Field("avatar") String avatar);

    /**
     * Cloud key configs for one package name.
     */
    @GET("android/v1/config/cloud")
    Observable<BaseResponse<List<CloudConfigBean>>> getCloudConfigs(@Query("package_name") String packageName);

    /**
     * ids is a JSON string built by the caller and sent as one form field, together with sign.
     */
    @FormUrlEncoded
    @POST("android/v1/config/delete")
    Observable<BaseResponse<String>> deleteCloudConfigs(@Field("sign") String sign, @Field("ids") String idsJson);

    /**
     * configs is likewise a JSON string sent in a single form field.
     */
    @FormUrlEncoded
    @POST("android/v1/config/report")
    Observable<BaseResponse> reportConfigs(@Field("package_name") String packageName, @Field("sign") String sign, @Field("configs") String configsJson);

    /**
     * Every share field is a form string; fields passed as null are left out of the body.
     */
    @FormUrlEncoded
    @POST("android/v1/config/share")
    Observable<BaseResponse<ConfigShareResult>> shareConfig(@Field("package_name") String packageName, @Field("sign") String sign,
                                                            @Field("fid") String fid, @Field("title") String title,
                                                            @Field("url") String url, @Field("version") String version,
                                                            @Field("game_name") String gameName, @Field("uid") String uid,
                                                            @Field("device") String device);
}
