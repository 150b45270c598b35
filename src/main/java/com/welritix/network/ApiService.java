/*
 * Retrofit interface for the learning server. First-page list calls return an APIResponseObj
 * wrapper. Each paged list has a getNext call whose @Url argument replaces the base URL, so the
 * link from the previous page is fetched as-is. Single objects, such as notes, a subscription
 * plan, a subscription or the teachers' summary, come back unwrapped. The subscription and payment
 * calls send form-encoded fields.
 */
package com.welritix.network;

import com.welritix.entities.CancelSubscription;
import com.welritix.entities.TigopesaResponse;
import com.welritix.model.APIResponseObj;
import com.welritix.model.AddedSubscription;
import com.welritix.model.Combination;
import com.welritix.model.Notes;
import com.welritix.model.Payment;
import com.welritix.model.Subject;
import com.welritix.model.Subscription;
import com.welritix.model.SubscriptionPlan;
import com.welritix.model.SubscriptionPrice;
import com.welritix.model.Syllabus;
import com.welritix.model.TeachersSummary;
import com.welritix.model.Topic;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The server's calls. Lists come a page at a time; each getNext... call takes the absolute "next"
 * link that the previous page returned.
 */
public interface ApiService {

    @GET("combinations/")
    Call<APIResponseObj<Combination>> getCombinations();

    @GET
    Call<APIResponseObj<Combination>> getNextCombinations(@Url String nextPage);

    @GET("subjects/olevel/")
    Call<APIResponseObj<Subject>> getOlevelSubjects();

    @GET("subjects/alevel/{combination_id}/")
    Call<APIResponseObj<Subject>> getALevelSubjects(@Path("combination_id") int combinationId);

    @GET
    Call<APIResponseObj<Subject>> getNextSubjects(@Url String nextPage);

    /**
     * Example: a subjectId of 12 with a class name requests topics/12/?class_name= followed by
     * that name, URL-encoded.
     */
    @GET("topics/{subject_id}/")
    Call<APIResponseObj<Topic>> getAlevelTopics(@Path("subject_id") int subjectId, @Query("class_name") String className);

    @GET
    Call<APIResponseObj<Topic>> getNextTopics(@Url String nextPage);

    @GET("notes/{topic_id}/")
    Call<Notes> getNotesBody(@Path("topic_id") int topicId);

    /**
     * Returns only the first page of syllabuses for a level; later pages go through
     * getNextSyllabuses.
     */
    @GET("syllabuses/{level}/")
    Call<APIResponseObj<Syllabus>> getSylabusesList(@Path("level") int level);

    @GET
    Call<APIResponseObj<Syllabus>> getNextSyllabuses(@Url String nextPage);

    @GET("subscription-plans/{sub_type_code}/")
    Call<SubscriptionPlan> getSubscriptionPlan(@Path("sub_type_code") String subTypeCode);

    @GET
    Call<APIResponseObj<SubscriptionPrice>> getNextSubscriptionPrices(@Url String nextPage);

    /**
     * Creates a subscription for the chosen price code. The subscription_code in the reply is what
     * the payment calls take.
     */
    @FormUrlEncoded
    @POST("subscriptions/")
    Call<AddedSubscription> addSubscription(@Field("sub_price_code") String subPriceCode);

    @GET("subscriptions/{subscription_code}/")
    Call<Subscription> getSubscription(@Path("subscription_code") String subscriptionCode);

    @FormUrlEncoded
    @POST("payments/mpesa/")
    Call<Payment> payByMpesa(@Field("phone_number") String phoneNumber, @Field("subscription_code") String subscriptionCode);

    /**
     * Unlike payByMpesa, the reply carries a redirect_url for the page where the user completes
     * the payment.
     */
    @FormUrlEncoded
    @POST("payments/tigopesa/")
    Call<TigopesaResponse> payByTigopesa(@Field("phone_number") String phoneNumber, @Field("subscription_code") String subscriptionCode);

    /**
     * A POST with no body; a cancelled subscription comes back with status 2200.
     */
    @POST("subscriptions/{subscription_code}/cancel/")
    Call<CancelSubscription> cancelSubscription(@Path("subscription_code") String subscriptionCode);

    @GET("teachers/summary/")
    Call<TeachersSummary> getTeachersSummary();
}
