/*
 * Retrofit interface that declares the backend's HTTP endpoints and their parameter encoding.
 * Annotated paths are resolved against the base URL of the Retrofit instance that creates the
 * implementation. Methods taking @Url receive their full or relative address from the caller
 * instead. @FormUrlEncoded methods send @Field values as a form body, and GET methods add @Query
 * values to the URL. getRoute, getNextTransports and getPolesByRoute return RxJava Observables;
 * every other method returns a Call for the caller to execute or enqueue.
 */
package com.dalteria.atam.apiCommunication;

import com.dalteria.atam.DTO.AdvResponse;
import com.dalteria.atam.DTO.BalanceResponse;
import com.dalteria.atam.DTO.CalculateRouteResponse;
import com.dalteria.atam.DTO.CategoriesResponse;
import com.dalteria.atam.DTO.GenericResponse;
import com.dalteria.atam.DTO.GoogleServiceStatusResponse;
import com.dalteria.atam.DTO.LinesResponse;
import com.dalteria.atam.DTO.LoginResponse;
import com.dalteria.atam.DTO.MyWalletResponse;
import com.dalteria.atam.DTO.NewsResponse;
import com.dalteria.atam.DTO.NextTransportResponse;
import com.dalteria.atam.DTO.ParkingResponse;
import com.dalteria.atam.DTO.ParkingsResponse;
import com.dalteria.atam.DTO.PoleCodeResponse;
import com.dalteria.atam.DTO.PoleResponse;
import com.dalteria.atam.DTO.ResidueParkingTimeResponse;
import com.dalteria.atam.DTO.RevalidateTicketResponse;
import com.dalteria.atam.DTO.RouteResponse;
import com.dalteria.atam.DTO.SettingsResponse;
import com.dalteria.atam.DTO.SubscriptionResponse;
import com.dalteria.atam.DTO.SubscriptionsResponse;
import com.dalteria.atam.DTO.TimetableResponse;
import com.dalteria.atam.DTO.TypologyResponse;
import com.dalteria.atam.DTO.UserMeResponse;
import com.dalteria.atam.DTO.ValidateTicketResponse;
import com.dalteria.atam.DTO.VehicleResponse;
import com.dalteria.atam.DTO.VehiclesResponse;
import com.dalteria.atam.DTO.WifiResponse;
import com.dalteria.atam.DTO.ZoneResponse;
import com.dalteria.atam.DTO.ZonesResponse;
import com.dalteria.atam.model.RevalidateTicketModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    /**
     * Credentials travel in a form body, not in the URL.
     */
    @FormUrlEncoded
    @POST("api/v2/user/login")
    Call<LoginResponse> login(@Field("email") String email, @Field("password") String password);

    @GET("api/v2/startup-check")
    Call<GenericResponse> startupCheck();

    @GET("api/v2/google-service-status")
    Call<GoogleServiceStatusResponse> getGoogleServiceStatus();

    /**
     * A POST with no body; the user is identified by whatever the shared HTTP client adds to each
     * request.
     */
    @POST("api/v2/user/me")
    Call<UserMeResponse> me();

    @FormUrlEncoded
    @POST("api/v2/user/password-recovery")
    Call<GenericResponse> passwordRecovery(@Field("email") String email);

    /**
     * birthdate is a primitive long, so it is always sent, formatted as a decimal number.
     */
    @FormUrlEncoded
    @POST("api/v2/user/register")
    Call<GenericResponse> registration(@Field("firstname") String firstname, @Field("lastname") String lastname,
                                       @Field("email") String email, @Field("password") String password, @Field("password_confirmation") String passwordConfirmation,
                                       @Field("telephone") String telephone, @Field("gender") String gender,@Field("birthdate") long birthdate);

    /**
     * Retrofit leaves out a query parameter whose value is null, so latitude and longitude may be
     * null to request ads without a position.
     */
    @GET("api/v2/adv")
    Call<AdvResponse> getAdv(@Query("banner_position") String position, @Query("latitude") Double latitude, @Query("longitude") Double longitude);

    @GET("api/v2/news")
    Call<NewsResponse> getNews(@Query("lastUpdateDate") String updateDate);

    @GET("api/v2/news/atam-informa")
    Call<NewsResponse> getAtamInfo(@Query("lastUpdateDate") String updateDate);

    @GET("api/v2/news/infotraffico")
    Call<NewsResponse> getInfoTraffico(@Query("lastUpdateDate") String updateDate);

    @GET("api/v2/parking/settings")
    Call<SettingsResponse> getParkingSettings();

    /**
     * id is a primitive and always sent, even when the lookup is by code or position; the nullable
     * coordinates can be left out.
     */
    @GET("api/v2/parking/zone")
    Call<ZoneResponse> getZone(@Query("id") long zoneId, @Query("code") String zoneCode, @Query("latitude") Double latitude, @Query("longitude") Double longitude);

    @GET("api/v2/parking/zones")
    Call<ZonesResponse> getZones();

    /**
     * Every field is primitive, so all seven are always sent; isSticker goes as "true" or "false".
     */
    @FormUrlEncoded
    @POST("api/v2/parking/start")
    Call<ParkingResponse> startParking(@Field("vehicle") long vehicleId, @Field("endDate") long endDate, @Field("zone") long zoneId, @Field("address") String address,
                                       @Field("latitude") double latitude, @Field("longitude") double longitude, @Field("sticker") boolean isSticker);

    /**
     * The caller builds the specific parking's address, so the path is not fixed here.
     */
    @POST
    Call<ParkingResponse> terminateParking(@Url String url);

    @GET
    Call<ParkingResponse> getParking(@Url String url);

    @GET("api/v2/parking")
    Call<ParkingsResponse> getParkings();

    /**
     * Combines a caller-built address with a form field holding the new end date.
     */
    @FormUrlEncoded
    @POST
    Call<ParkingResponse> extendParking(@Url String url, @Field("endDate") long endDate);

    @GET("api/v2/user/balance")
    Call<BalanceResponse> getBalance();

    @GET("api/v2/news/categories")
    Call<CategoriesResponse> getCategories();

    /**
     * Path outside the api/v2 prefix used by most endpoints.
     */
    @GET("atam/poles")
    Call<PoleResponse> getPoles();

    @GET("api/v2/report/typologies")
    Call<TypologyResponse> getTypologies();

    @FormUrlEncoded
    @POST("api/v2/report")
    Call<GenericResponse> sendReport(@Field("subject") String subject, @Field("body") String body, @Field("typology") String typology);

    @GET("api/v2/user/vehicles")
    Call<VehiclesResponse> getVehicles();

    /**
     * isSticker is a boxed Boolean, so passing null leaves the field out of the form.
     */
    @FormUrlEncoded
    @POST("api/v2/user/vehicles")
    Call<VehicleResponse> addVehicle(@Field("name") String name, @Field("licensePlate") String licensePlate, @Field("sticker") Boolean isSticker);

    @GET
    Call<ResidueParkingTimeResponse> getResidueParkingTime(@Url String url);

    @POST
    Call<GenericResponse> deleteVehicle(@Url String url);

    @FormUrlEncoded
    @POST("api/v2/parking/coupon")
    Call<GenericResponse> addCoupon(@Field("coupon_code") String couponCode);

    @GET("api/v2/wifi/user")
    Call<WifiResponse> getWifiParameter();

    @GET
    Call<LinesResponse> getLines(@Url String url);

    /**
     * Returned as Observables so the three lookups can be chained or combined with RxJava.
     */
    @GET
    Observable<RouteResponse> getRoute(@Url String url);

    @GET
    Observable<NextTransportResponse> getNextTransports(@Url String url);

    @GET
    Observable<PoleCodeResponse> getPolesByRoute(@Url String url);

    @GET
    Call<GenericResponse> getInvoice(@Url String url);

    /**
     * Boxed ids: a null route or pole is left out of the query.
     */
    @GET("atam/route/next-transit")
    Call<NextTransportResponse> getNextTransitByRoute( @Query("route") Long lineId,  @Query("pole") Long poleId);

    @GET("api/v2/parking/subscriptions")
    Call<SubscriptionsResponse> getSubscriptions();

    @GET
    Call<NextTransportResponse> getTransports(@Url String url);

    @GET("atam/route/timetables")
    Call<TimetableResponse> getTimeTables(@Query("route") Long lineId,  @Query("pole") Long poleId);

    @GET
    Call<GenericResponse> getSticker(@Url String url);

    @GET("api/v2/route/calculate")
    Call<CalculateRouteResponse> calculateRoute(@Query("fromPlaceLabel") String fromPlaceLabel, @Query("toPlaceLabel") String toPlaceLabel,
                                       @Query("fromPlace") String fromPlace, @Query("toPlace") String toPlace, @Query("when") long when);

    @GET("api/v2/my-wallet")
    Call<MyWalletResponse> getMyWallet();

    @FormUrlEncoded
    @POST("api/v2/parking/subscriptions/active-vehicle")
    Call<SubscriptionResponse> activeVehicle(@Field("parkingSubscriptionId") long parkingSubscriptionId, @Field("newVehicleId") long newVehicleId);

    @POST
    Call<ValidateTicketResponse> validateTicket(@Url String url);

    /**
     * The two revalidateTicket overloads differ in encoding: this one sends typology as a form
     * field, and the next one sends a model object through the Retrofit converter as the request
     * body.
     */
    @FormUrlEncoded
    @POST
    Call<RevalidateTicketResponse> revalidateTicket(@Url String url, @Field("typology") String typology);

    @POST
    Call<RevalidateTicketResponse> revalidateTicket(@Url String url, @Body RevalidateTicketModel revalidateTicketModel);

    /**
     * Sends only gender and birthdate; other profile fields are not part of this request.
     */
    @FormUrlEncoded
    @POST("api/v2/user/edit")
    Call<UserMeResponse> editProfile(@Field("gender") String gender, @Field("birthdate") long birthdate);
}
