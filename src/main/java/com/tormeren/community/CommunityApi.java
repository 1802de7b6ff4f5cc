package com.tormeren.community;

import com.tormeren.data.bean.ArticleDetailBean;
import com.tormeren.data.bean.ArticleList;
import com.tormeren.data.bean.CommunityCommentMessageListBean;
import com.tormeren.data.bean.CommunityDetailMessageBean;
import com.tormeren.data.bean.CommunityDetailMessageItemListBean;
import com.tormeren.data.bean.CommunityGameCatList;
import com.tormeren.data.bean.CommunityMyBannerItemBean;
import com.tormeren.data.bean.CommunityMyMessageBean;
import com.tormeren.data.bean.CommunityRecommendMainStrategyBean;
import com.tormeren.data.bean.CommunityStrategyBean;
import com.tormeren.data.bean.TagBean;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The community's server paths: articles, guides, comments and likes. Pages count from 1.
 */
public interface CommunityApi {

    /**
     * Game categories for the community's game picker.
     */
    @GET("community/game_categories")
    Observable<BaseResponse<CommunityGameCatList>> getGameCategories();

    /**
     * Every article, paged by page and size.
     */
    @GET("community/articles")
    Observable<BaseResponse<ArticleList>> getArticles(@Query("page") int page, @Query("size") int size);

    /**
     * type 1 lists config articles, any other type the rest; tag 0 is every tag.
     */
    @GET("community/article_list")
    Observable<BaseResponse<ArticleList>> getArticleList(@Query("type") int type, @Query("strategy_id") int strategyId,
                                                         @Query("tag_id") int tagId, @Query("page") int page, @Query("size") int size);

    /**
     * Tags of one strategy and game, used as the tag_id filter of getArticleList.
     */
    @GET("community/tags")
    Observable<BaseResponse<List<TagBean>>> getTags(@Query("strategy_id") int strategyId, @Query("game_id") int gameId);

    /**
     * device_id and strategy_id are sent as text here.
     */
    @GET("community/guides")
    Observable<BaseResponse<CommunityStrategyBean>> getGameStrategies(@Query("device_id") String deviceId, @Query("strategy_id") String strategyId,
                                                                      @Query("page") int page, @Query("size") int size);

    /**
     * Recommended strategies, paged like the rest.
     */
    @GET("community/recommend_strategies")
    Observable<BaseResponse<CommunityRecommendMainStrategyBean>> getRecommendStrategies(@Query("page") int page, @Query("size") int size);

    /**
     * Banners for the platform named by the caller.
     */
    @GET("community/banners")
    Observable<BaseResponse<List<CommunityMyBannerItemBean>>> getBanners(@Query("platform") String platform);

    /**
     * The token picks the user; lists that user's comments.
     */
    @GET("community/my_comments")
    Observable<BaseResponse<CommunityMyMessageBean>> getMyMessageList(@Query("token") String token, @Query("page") int page, @Query("size") int size);

    /**
     * Same shape as getMyMessageList, listing the likes instead.
     */
    @GET("community/my_likes")
    Observable<BaseResponse<CommunityMyMessageBean>> getMyZanMessageList(@Query("token") String token, @Query("page") int page, @Query("size") int size);

    /**
     * Detail of one message from the user's lists; type is sent as text.
     */
    @GET("community/message_detail")
    Observable<BaseResponse<CommunityDetailMessageBean>> getMessageDetail(@Query("id") String id, @Query("token") String token, @Query("type") String type);

    /**
     * The article, looked up by its numeric id.
     */
    @GET("community/article_detail")
    Observable<BaseResponse<ArticleDetailBean>> getArticleDetail(@Query("id") int id);

    /**
     * An article's comments (floors), each with its first two replies.
     */
    @GET("community/comments")
    Observable<BaseResponse<CommunityCommentMessageListBean>> getCommentList(@Query("article_id") String articleId, @Query("token") String token,
                                                                             @Query("page") int page, @Query("size") int size);

    /**
     * One comment (the floor host) and a page of its replies.
     */
    @GET("community/comment_replies")
    Observable<BaseResponse<CommunityDetailMessageItemListBean>> getCommentReplyList(@Query("id") String commentId, @Query("token") String token,
                                                                                     @Query("page") int page, @Query("size") int size);

    /**
     * Empty floor fields post a new floor; otherwise a reply on that floor to the reply item.
     */
    @FormUrlEncoded
    @POST("community/add_comment")
    Observable<BaseResponse<CommunityCommentMessageListBean.ListBean>> addComment(@Field("info_id") String infoId, @Field("author_id") String authorId,
                                                                                  @Field("reply_item_id") String replyItemId, @Field("reply_from_userid") String replyFromUserId,
                                                                                  @Field("floor_id") String floorId, @Field("floor_from_userid") String floorFromUserId,
                                                                                  @Field("token") String token, @Field("content") String content);

    @FormUrlEncoded
    @POST("community/reply_comment")
    Observable<BaseResponse<CommunityCommentMessageListBean.ListBean>> replyComment(@Field("info_id") String infoId, @Field("author_id") String authorId,
                                                                                    @Field("reply_item_id") String replyItemId, @Field("reply_from_userid") String replyFromUserId,
                                                                                    @Field("floor_id") String floorId, @Field("floor_from_userid") String floorFromUserId,
                                                                                    @Field("token") String token, @Field("content") String content);

    /**
     * from_userid names the user who deletes the comment.
     */
    @FormUrlEncoded
    @POST("community/delete_comment")
    Observable<BaseResponse> deleteComment(@Field("id") String commentId, @Field("token") String token, @Field("from_userid") String fromUserId);

    /**
     * Likes a comment; dislikeComment takes the same fields.
     */
    @FormUrlEncoded
    @POST("community/like_comment")
    Observable<BaseResponse> likeComment(@Field("id") String commentId, @Field("token") String token, @Field("from_userid") String fromUserId);

    @FormUrlEncoded
    @POST("community/dislike_comment")
    Observable<BaseResponse> dislikeComment(@Field("id") String commentId, @Field("token") String token, @Field("from_userid") String fromUserId);

    /**
     * Message likes send the user as uid, not from_userid like the comment calls.
     */
    @FormUrlEncoded
    @POST("community/like_message")
    Observable<BaseResponse> likeMessage(@Field("id") String id, @Field("token") String token, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("community/dislike_message")
    Observable<BaseResponse> dislikeMessage(@Field("id") String id, @Field("token") String token, @Field("uid") String uid);

    /**
     * All images go in one text field.
     */
    @FormUrlEncoded
    @POST("community/add_article_brief")
    Observable<BaseResponse> addArticleBrief(@Field("user_id") String userId, @Field("title") String title,
                                             @Field("content") String content, @Field("images") String images);

    /**
     * Answers with the article created for the shared config; strategy_id is the only number.
     */
    @FormUrlEncoded
    @POST("community/send_config")
    Observable<BaseResponse<ArticleList.ArticleBean>> sendConfig(@Field("user_id") String userId, @Field("title") String title,
                                                                 @Field("config_id") String configId, @Field("strategy_id") int strategyId,
                                                                 @Field("key_points") String keyPoints, @Field("intro") String intro,
                                                                 @Field("images") String images, @Field("video_url") String videoUrl,
                                                                 @Field("video_img") String videoImg, @Field("game_name") String gameName,
                                                                 @Field("user_name") String userName, @Field("pad_type") String padType,
                                                                 @Field("brand") String brand);
}
