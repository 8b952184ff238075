package com.norrino.android.rest;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The REST calls of the app. The token argument is sent verbatim as the Authorization header.
 */
public interface ApiInterface {

    // Account

    @FormUrlEncoded
    @POST("api/login")
    Call<ResponseBody> doLogin(@Field("email") String email,
                               @Field("password") String password,
                               @Field("device_id") String deviceId,
                               @Field("device_token") String deviceToken,
                               @Field("device_platform") String devicePlatform);

    @FormUrlEncoded
    @POST("api/signup")
    Call<ResponseBody> doSignUp(@Field("first_name") String firstName,
                                @Field("last_name") String lastName,
                                @Field("middle_name") String middleName,
                                @Field("email") String email,
                                @Field("mobile") String mobile,
                                @Field("password") String password);

    @FormUrlEncoded
    @POST("api/reset-password")
    Call<ResponseBody> resetPassword(@Field("email") String email);

    // Splash lists (parties, incident types, presidential and governorship states); called before login
    @GET("api/splash")
    Call<ResponseBody> getSplash();

    @GET("api/terms")
    Call<ResponseBody> getTermsOfService(@Header("Authorization") String token);

    @GET("api/sponsors")
    Call<ResponseBody> getSponsors(@Header("Authorization") String token);

    // Places

    @GET("api/states")
    Call<ResponseBody> getStates(@Header("Authorization") String token);

    @GET("api/states/{id}/lgas")
    Call<ResponseBody> getLgas(@Header("Authorization") String token, @Path("id") String stateId);

    @GET("api/lgas/{id}/wards")
    Call<ResponseBody> getWards(@Header("Authorization") String token, @Path("id") String lgaId);

    @GET("api/wards/{id}/polling-units")
    Call<ResponseBody> getPollingUnits(@Header("Authorization") String token, @Path("id") String wardId);

    // Incidents (events)

    @GET("api/incident-types")
    Call<ResponseBody> getIncidentTypes(@Header("Authorization") String token);

    // filters: type, state_id, lga_id, ward_id, pu_id, sort; paging: limit, page
    @GET("api/incidents")
    Call<ResponseBody> getIncidents(@Header("Authorization") String token,
                                    @QueryMap Map<String, String> filters,
                                    @QueryMap Map<String, Integer> paging);

    @POST("api/incidents")
    Call<ResponseBody> reportIncident(@Header("Authorization") String token, @Body JsonObject jsonObject);

    // The caller's own incidents
    @GET("api/incidents/mine")
    Call<ResponseBody> getMyIncidents(@Header("Authorization") String token);

    @GET("api/incidents/{id}")
    Call<ResponseBody> getIncidentDetail(@Header("Authorization") String token, @Path("id") String incidentId);

    @GET("api/incidents/{id}/comments")
    Call<ResponseBody> getComments(@Header("Authorization") String token, @Path("id") String incidentId,
                                   @Query("page") int page, @Query("limit") int limit);

    @FormUrlEncoded
    @POST("api/incidents/{id}/comments")
    Call<ResponseBody> postComment(@Header("Authorization") String token, @Path("id") String incidentId,
                                   @Field("comment") String comment);

    // Results

    // Presidential and governorship (per state) results for the home screen
    @GET("api/results/home")
    Call<ResponseBody> getResultsHome(@Header("Authorization") String token);

    // Collated results; filter: the deepest chosen place id as one of state, lga, ward, poll
    @GET("api/results/presidential")
    Call<ResponseBody> getResultsPresidential(@Header("Authorization") String token,
                                              @QueryMap Map<String, String> filter);

    // Collated results; filter: the deepest chosen place id as one of state, lga, ward, poll
    @GET("api/results/governorship")
    Call<ResponseBody> getResultsGovernor(@Header("Authorization") String token,
                                          @QueryMap Map<String, String> filter);

    // The result posted at one place; query: one of state, lga, ward, poll (place names)
    @GET("api/results/presidential/detail")
    Call<ResponseBody> getResultDetailPresidential(@Header("Authorization") String token,
                                                   @QueryMap Map<String, String> place);

    // The result posted at one place; query: one of state, lga, ward, poll (place names)
    @GET("api/results/governorship/detail")
    Call<ResponseBody> getResultDetailGovernor(@Header("Authorization") String token,
                                               @QueryMap Map<String, String> place);

    // Admin posts a result at the level its "location" names
    @POST("api/results/presidential")
    Call<ResponseBody> postResultPresidential(@Header("Authorization") String token, @Body JsonObject jsonObject);

    // Admin posts a result at the level its "location" names
    @POST("api/results/governorship")
    Call<ResponseBody> postResultGovernorship(@Header("Authorization") String token, @Body JsonObject jsonObject);

    // Agent posts a result at its "result_level"
    @POST("api/results/presidential/agent")
    Call<ResponseBody> postResultPresidentialByAgent(@Header("Authorization") String token, @Body JsonObject jsonObject);

    // Agent posts a result at its "result_level"
    @POST("api/results/governorship/agent")
    Call<ResponseBody> postResultGovernorshipByAgent(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @PUT("api/results/presidential/{id}")
    Call<ResponseBody> updateResultPresidential(@Header("Authorization") String token, @Path("id") String resultId,
                                                @Query("polling_unit_id") String pollingUnitId,
                                                @Body JsonObject jsonObject);

    @PUT("api/results/governorship/{id}")
    Call<ResponseBody> updateResultGovernorship(@Header("Authorization") String token, @Path("id") String resultId,
                                                @Query("polling_unit_id") String pollingUnitId,
                                                @Body JsonObject jsonObject);

    @PUT("api/results/presidential/agent/{id}")
    Call<ResponseBody> updateResultPresidentialByAgent(@Header("Authorization") String token, @Path("id") String resultId,
                                                       @Query("user_id") String userId,
                                                       @Body JsonObject jsonObject);

    @PUT("api/results/governorship/agent/{id}")
    Call<ResponseBody> updateResultGovernorshipByAgent(@Header("Authorization") String token, @Path("id") String resultId,
                                                       @Query("user_id") String userId,
                                                       @Body JsonObject jsonObject);

    // The caller's own results
    @GET("api/results/presidential/mine")
    Call<ResponseBody> getMyPresidentialResult(@Header("Authorization") String token);

    // The caller's own results
    @GET("api/results/governorship/mine")
    Call<ResponseBody> getMyGovernorshipResult(@Header("Authorization") String token);

    // Parties

    @GET("api/parties")
    Call<ResponseBody> getParties(@Header("Authorization") String token,
                                  @QueryMap Map<String, String> filters,
                                  @QueryMap Map<String, Integer> paging);

    // One party's presidential result in each state
    @GET("api/results/presidential/parties/{partyId}")
    Call<ResponseBody> getPartyResultsPresidential(@Header("Authorization") String token,
                                                   @Path("partyId") String partyId);

    // One party's governorship result in each LGA of a state
    @GET("api/results/governorship/states/{stateId}/parties/{partyId}")
    Call<ResponseBody> getPartyResultsGovernor(@Header("Authorization") String token,
                                               @Path("stateId") String stateId,
                                               @Path("partyId") String partyId);
}
