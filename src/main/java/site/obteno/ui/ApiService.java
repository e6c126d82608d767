/*
 * Declares the app server's endpoints for Retrofit, which turns each method into one HTTP request
 * to the path resolved against its base URL. Form-encoded methods send each @Field under the name
 * in its annotation. Renaming a Java parameter therefore changes nothing on the wire, while
 * renaming the annotation does. Multipart methods send text parts as RequestBody and files as
 * MultipartBody.Part. Each returned Call can be executed or enqueued only once and must be cloned
 * to retry.
 */
package site.obteno.ui;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app server's calls. Every reply is plain text: one TAB-separated row (AppUtils.splitTabs) or
 * rows of them (AppUtils.parseTable). "key" is the one-time key that log-in stores as ONETIME_KEY.
 */
public interface ApiService {

    // Start-up and registration

    @FormUrlEncoded
    @POST("api/activateUser")
    Call<String> activateUser(@Field("lang") String languageTag, @Field("countryCd") String countryCd, @Field("platform") int platform,
                              @Field("androidId") String androidId, @Field("userAgent") String userAgent,
                              @Field("latitude") String latitude, @Field("longitude") String longitude);

    @FormUrlEncoded
    @POST("api/getAndroidHome")
    Call<String> getAndroidHome(@Field("version") String versionName);

    /**
     * The two GET calls carry no parameters and no one-time key.
     */
    @GET("api/checkVersion")
    Call<String> checkVersion();

    @GET("api/checkFunction")
    Call<String> checkFunction();

    /**
     * Like activateUser and getAndroidHome, this sends no "key" field.
     */
    @FormUrlEncoded
    @POST("api/initUser")
    Call<String> initUser(@Field("op") String op, @Field("latitude") String latitude, @Field("longitude") String longitude,
                          @Field("androidId") String androidId, @Field("version") String versionName, @Field("userAgent") String userAgent);

    /**
     * articleCd is sent as decimal text. getArticleContents sends the same code together with a
     * key instead of a language.
     */
    @FormUrlEncoded
    @POST("api/getUnauthArticle")
    Call<String> getUnauthArticle(@Field("lang") String lang, @Field("articleCd") int articleCd);

    /**
     * prefectureNo goes over the wire under the name "prefecture".
     */
    @FormUrlEncoded
    @POST("api/getCities")
    Call<String> getCities(@Field("prefecture") int prefectureNo);

    @FormUrlEncoded
    @POST("api/checkCity")
    Call<String> checkCity(@Field("address") String address);

    /**
     * Sends ten fields, including uid and androidId. Retrofit leaves a null String argument out of
     * the form rather than sending it as text.
     */
    @FormUrlEncoded
    @POST("api/registerAllProfile")
    Call<String> registerAllProfile(@Field("uid") String uid, @Field("sex") int sex, @Field("androidId") String androidId,
                                    @Field("invite") String invite, @Field("message") String message, @Field("nickName") String nickName,
                                    @Field("address") String address, @Field("countryCd") String countryCd,
                                    @Field("latitude") String latitude, @Field("longitude") String longitude);

    /**
     * The mail address and password travel as form fields in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("api/register")
    Call<String> register(@Field("mail") String mail, @Field("password") String password);

    // The logged-in user

    @FormUrlEncoded
    @POST("api/getLoginUserData")
    Call<String> getLoginUserData(@Field("key") String key, @Field("mode") int mode);

    /**
     * From here on, each form call carries the stored one-time key as "key". Nothing in this
     * interface checks the key before sending.
     */
    @FormUrlEncoded
    @POST("api/checkNews")
    Call<String> checkNews(@Field("key") String key);

    @FormUrlEncoded
    @POST("api/getUnreadCount")
    Call<String> getUnreadCount(@Field("key") String key);

    /**
     * originalJson and signature go up unchanged as "json" and "signature". Form encoding
     * percent-escapes any characters the JSON contains.
     */
    @FormUrlEncoded
    @POST("api/registerPurchase")
    Call<String> registerPurchase(@Field("key") String key, @Field("json") String originalJson, @Field("signature") String signature);

    /**
     * fcmToken is sent under the name "token".
     */
    @FormUrlEncoded
    @POST("api/registerDeviceToken")
    Call<String> registerDeviceToken(@Field("key") String key, @Field("token") String fcmToken);

    @FormUrlEncoded
    @POST("api/registerUser")
    Call<String> registerUser(@Field("key") String key, @Field("nickName") String nickName, @Field("address") String address,
                              @Field("countryCd") String countryCd, @Field("birthday") String birthday,
                              @Field("latitude") String latitude, @Field("longitude") String longitude);

    /**
     * Every text part is a RequestBody that the caller builds. picture and movie are unnamed
     * MultipartBody.Part values that carry their own form-data names. Retrofit omits a part whose
     * argument is null, so either file can be left out.
     */
    @Multipart
    @POST("api/registerProfile")
    Call<String> registerProfile(@Part("key") RequestBody key, @Part("comment") RequestBody comment, @Part("height") RequestBody height,
                                 @Part("param1") RequestBody param1, @Part("param2") RequestBody param2,
                                 @Part("param3") RequestBody param3, @Part("param4") RequestBody param4,
                                 @Part("option1") RequestBody option1, @Part("option2") RequestBody option2,
                                 @Part MultipartBody.Part picture, @Part MultipartBody.Part movie);

    @FormUrlEncoded
    @POST("api/getHelpContents")
    Call<String> getHelpContents(@Field("key") String key);

    @FormUrlEncoded
    @POST("api/sendInquiry")
    Call<String> sendInquiry(@Field("key") String key, @Field("text") String text);

    /**
     * Uses the same field names as register, plus the key of the current session.
     */
    @FormUrlEncoded
    @POST("api/registMailAddress")
    Call<String> registMailAddress(@Field("key") String key, @Field("mail") String mail, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/succeedMailLogin")
    Call<String> succeedMailLogin(@Field("key") String key, @Field("mail") String mail, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/getSecessionOptions")
    Call<String> getSecessionOptions(@Field("key") String key);

    @FormUrlEncoded
    @POST("api/secede")
    Call<String> secede(@Field("key") String key, @Field("reason") int reasonId);

    /**
     * The four int settings are primitives sent as decimal text, so every call must supply all
     * four.
     */
    @FormUrlEncoded
    @POST("api/updateSettings")
    Call<String> updateSettings(@Field("key") String key, @Field("lockLocation") int lockLocation,
                                @Field("setting1") int setting1, @Field("setting2") int setting2, @Field("setting3") int setting3);

    @FormUrlEncoded
    @POST("api/updateOpenLocation")
    Call<String> updateOpenLocation(@Field("key") String key, @Field("openLocation") int openLocation);

    @FormUrlEncoded
    @POST("api/getArticleContents")
    Call<String> getArticleContents(@Field("key") String key, @Field("articleCd") int articleCd);

    @FormUrlEncoded
    @POST("api/getProductIds")
    Call<String> getProductIds(@Field("key") String key);

    // Other users, points and actions

    @FormUrlEncoded
    @POST("api/searchUsers")
    Call<String> searchUsers(@Field("key") String key, @Field("point") int selectedPoint, @Field("order") int order,
                             @Field("sex") String sex, @Field("fromAge") String fromAge, @Field("toAge") String toAge,
                             @Field("area") String area, @Field("fromHeight") String fromHeight, @Field("toHeight") String toHeight,
                             @Field("param1") String param1, @Field("param2") String param2,
                             @Field("param3") String param3, @Field("param4") String param4,
                             @Field("word") String word, @Field("attachment") String attachment, @Field("option") String option,
                             @Field("latitude") String latitude, @Field("longitude") String longitude,
                             @Field("option2") String option2, @Field("option3") String option3);

    /**
     * postId is a String, so null drops it from the form. id and mode are ints and are always
     * sent.
     */
    @FormUrlEncoded
    @POST("api/getUserData")
    Call<String> getUserData(@Field("key") String key, @Field("id") int id, @Field("mode") int mode, @Field("postId") String postId);

    /**
     * getUserData names its user field "id", while this call names it "userId". The server sees
     * only these annotation names.
     */
    @FormUrlEncoded
    @POST("api/getUserInfo")
    Call<String> getUserInfo(@Field("key") String key, @Field("userId") int userId, @Field("mode") int mode);

    @FormUrlEncoded
    @POST("api/getActionPoint")
    Call<String> getActionPoint(@Field("key") String key, @Field("action") int actionType, @Field("targetId") int targetId);

    /**
     * Sends the same "action" and "targetId" fields as getActionPoint, plus the "point" amount.
     */
    @FormUrlEncoded
    @POST("api/usePoint")
    Call<String> usePoint(@Field("key") String key, @Field("action") int actionType, @Field("point") int point, @Field("targetId") int targetId);

    @FormUrlEncoded
    @POST("api/getActionPointSummary")
    Call<String> getActionPointSummary(@Field("key") String key, @Field("mode") int mode);

    @FormUrlEncoded
    @POST("api/getLikeList")
    Call<String> getLikeList(@Field("key") String key);

    /**
     * addLike, removeLike, postLike and the favorite pair below each send only the key and the
     * target "userId".
     */
    @FormUrlEncoded
    @POST("api/addLike")
    Call<String> addLike(@Field("key") String key, @Field("userId") int userId);

    @FormUrlEncoded
    @POST("api/removeLike")
    Call<String> removeLike(@Field("key") String key, @Field("userId") int userId);

    @FormUrlEncoded
    @POST("api/postLike")
    Call<String> postLike(@Field("key") String key, @Field("userId") int userId);

    @FormUrlEncoded
    @POST("api/getFavorites")
    Call<String> getFavorites(@Field("key") String key);

    @FormUrlEncoded
    @POST("api/addFavorite")
    Call<String> addFavorite(@Field("key") String key, @Field("userId") int userId);

    @FormUrlEncoded
    @POST("api/removeFavorite")
    Call<String> removeFavorite(@Field("key") String key, @Field("userId") int userId);

    /**
     * limitValue is sent under the name "limit".
     */
    @FormUrlEncoded
    @POST("api/sendFreeUser")
    Call<String> sendFreeUser(@Field("key") String key, @Field("limit") int limitValue, @Field("userId") int userId);

    /**
     * sendWarning, reportUser and blockUser send identical fields, so the path alone selects the
     * action.
     */
    @FormUrlEncoded
    @POST("api/sendWarning")
    Call<String> sendWarning(@Field("key") String key, @Field("userId") int userId);

    @FormUrlEncoded
    @POST("api/reportUser")
    Call<String> reportUser(@Field("key") String key, @Field("userId") int userId);

    @FormUrlEncoded
    @POST("api/blockUser")
    Call<String> blockUser(@Field("key") String key, @Field("userId") int userId);

    // Messages

    @FormUrlEncoded
    @POST("api/getAllMessages")
    Call<String> getAllMessages(@Field("key") String key, @Field("mode") int mode);

    /**
     * threadId is a long sent as decimal text, so ids above the int range pass through unchanged.
     */
    @FormUrlEncoded
    @POST("api/deleteMessages")
    Call<String> deleteMessages(@Field("key") String key, @Field("threadId") long threadId, @Field("type") int type);

    /**
     * getMessageCount, getPartnerId, getMessages and getMessageDetail all identify a message by a
     * long "messageId" plus an int "mode".
     */
    @FormUrlEncoded
    @POST("api/getMessageCount")
    Call<String> getMessageCount(@Field("key") String key, @Field("messageId") long messageId, @Field("mode") int mode);

    @FormUrlEncoded
    @POST("api/getPartnerId")
    Call<String> getPartnerId(@Field("key") String key, @Field("messageId") long messageId, @Field("mode") int mode);

    /**
     * getMessages and getMessageDetail take identical fields; only the path differs.
     */
    @FormUrlEncoded
    @POST("api/getMessages")
    Call<String> getMessages(@Field("key") String key, @Field("messageId") long messageId, @Field("mode") int mode, @Field("page") int page);

    @FormUrlEncoded
    @POST("api/getMessageDetail")
    Call<String> getMessageDetail(@Field("key") String key, @Field("messageId") long messageId, @Field("mode") int mode, @Field("page") int page);

    /**
     * Multipart like registerProfile. userId, mode and point arrive as RequestBody text parts
     * rather than ints, and a null picture or movie part is left out of the request.
     */
    @Multipart
    @POST("api/postMessage")
    Call<String> postMessage(@Part("key") RequestBody key, @Part("userId") RequestBody userId, @Part("mode") RequestBody mode,
                             @Part("point") RequestBody point, @Part("text") RequestBody text,
                             @Part MultipartBody.Part picture, @Part MultipartBody.Part movie);

    // Bulletin board

    @FormUrlEncoded
    @POST("api/searchBoards")
    Call<String> searchBoards(@Field("key") String key, @Field("lastId") int lastId,
                              @Field("c1") String c1, @Field("c2") String c2, @Field("c3") String c3,
                              @Field("category") String category, @Field("matchProfile") String matchProfile,
                              @Field("c6") String c6, @Field("c7") String c7, @Field("c8") String c8, @Field("c9") String c9,
                              @Field("c10") String c10, @Field("c11") String c11, @Field("c12") String c12,
                              @Field("attachment") String attachment, @Field("c14") String c14, @Field("c15") String c15);

    /**
     * The form counterpart of postMessage, without attachments. point is an int and always sent,
     * while postId is a String that is dropped when null.
     */
    @FormUrlEncoded
    @POST("api/sendMessage")
    Call<String> sendMessage(@Field("key") String key, @Field("userId") int userId, @Field("mode") int mode,
                             @Field("point") int point, @Field("postId") String postId, @Field("text") String text);

    @FormUrlEncoded
    @POST("api/getBoardCategories")
    Call<String> getBoardCategories(@Field("key") String key);

    /**
     * Every field, categoryId included, is a RequestBody text part. picture and movie may be null,
     * which omits them from the request.
     */
    @Multipart
    @POST("api/registBoard")
    Call<String> registBoard(@Part("key") RequestBody key, @Part("categoryId") RequestBody categoryId, @Part("title") RequestBody title,
                             @Part("body") RequestBody body, @Part("type") RequestBody type,
                             @Part("latitude") RequestBody latitude, @Part("longitude") RequestBody longitude,
                             @Part MultipartBody.Part picture, @Part MultipartBody.Part movie);
}
