/*
 * Declares the app's REST calls for Retrofit, which turns each annotated method into a Call that
 * the caller runs with execute or enqueue; each Call runs once and must be cloned to retry. Most
 * methods take the Content-Type header and, where the customer matters, the Authorization header
 * as plain arguments, so callers build those strings on every call. The calls cover the category
 * tree and product lists, search, login, signup, profile and password, the cart and its checkout
 * steps, order history, countries and cities, an about page and slider images. Paths starting with
 * a slash resolve from the host root, while paths without one are appended to the base URL's path.
 */
package com.mirilix.ithmar.serviceHelper;

import com.mirilix.ithmar.model.request.ReqAddCartShippingAddress;
import com.mirilix.ithmar.model.request.ReqAddCartShippingMethods;
import com.mirilix.ithmar.model.request.ReqAddToCustomerCart;
import com.mirilix.ithmar.model.request.ReqCreateAccount;
import com.mirilix.ithmar.model.request.ReqCustomerToken;
import com.mirilix.ithmar.model.request.ReqPlaceOrder;
import com.mirilix.ithmar.model.request.ReqRestPassword;
import com.mirilix.ithmar.model.request.ReqSocialLogin;
import com.mirilix.ithmar.model.request.ReqUpdateCart;
import com.mirilix.ithmar.model.request.ReqUpdateProfile;
import com.mirilix.ithmar.model.response.About;
import com.mirilix.ithmar.model.response.BillingHistory;
import com.mirilix.ithmar.model.response.Cart;
import com.mirilix.ithmar.model.response.CategoryList;
import com.mirilix.ithmar.model.response.City;
import com.mirilix.ithmar.model.response.Country;
import com.mirilix.ithmar.model.response.CreateAccount;
import com.mirilix.ithmar.model.response.GetCartID;
import com.mirilix.ithmar.model.response.ImagesSlider;
import com.mirilix.ithmar.model.response.ProductsListByCategory;
import com.mirilix.ithmar.model.response.ProfileInfo;
import com.mirilix.ithmar.model.response.SearchProduct;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Fetches the whole category tree; Retrofit drops a null lang from the query string instead of
     * sending it.
     */
    @GET("/rest/v1/customapi/allcategoriestree")
    Call<ArrayList<CategoryList>> GetCategoriesList(@Header("Content-Type") String headerContent,
                                                    @Header("Authorization") String token,
                                                    @Query("lang") String lang);


    /**
     * cat_id is URL-encoded into the path; a null id makes Retrofit fail the request, since path
     * values cannot be null.
     */
    @GET("/rest/v1/customapi/products_by_cat_id/{cat_id}")
    Call<ArrayList<ProductsListByCategory>> GetProductsListByCategory(@Header("Content-Type") String headerContent,
                                                                      @Header("Authorization") String token,
                                                                      @Path("cat_id") String id,
                                                                      @Query("lang") String lang);


    /**
     * Sends the credentials in the body and reads the whole reply body as a single String.
     */
    @POST("/rest/V1/integration/customer/token")
    Call<String> CustomerToken(@Body ReqCustomerToken customerToken,
                               @Query("Content-Type") String headerContent);

    /**
     * Creates a customer from the body and parses the reply into CreateAccount.
     */
    @POST("/rest/V1/customers")
    Call<CreateAccount> CreateAccount(@Body ReqCreateAccount reqCreateAccount,
                                      @Query("Content-Type") String headerContent);

    /**
     * Needs the customer's Authorization header; the reply is handed back raw as a ResponseBody,
     * which the caller reads and closes.
     */
    @PUT("/rest/V1/customers/password")
    Call<ResponseBody> ResetPassword(@Header("Content-Type") String headerContent,
                                     @Header("Authorization") String token,
                                     @Body ReqRestPassword reqRestPassword);

    /**
     * Sends the edited customer object for the account named by the Authorization header.
     */
    @PUT("/rest/V1/customers/me")
    Call<ResponseBody> PutEditProfile(@Header("Content-Type") String headerContent,
                                      @Header("Authorization") String token,
                                      @Body ReqUpdateProfile reqUpdateProfile);

    /**
     * Reads the profile of the customer whose token is in the Authorization header.
     */
    @GET("/rest/V1/customers/me")
    Call<ProfileInfo> GetCustomerInfo(@Header("Content-Type") String headerContent,
                                      @Header("Authorization") String token);

    /**
     * Builds exactly the same request as GetProductFromSearch below; the two declarations differ
     * only in name.
     */
    @GET("/rest/V1/products")
    Call<SearchProduct> GetProductFromSearc(@Header("Content-Type") String headerContent,
                                            @Header("Authorization") String token,
                                            @Query("searchCriteria[filter_groups][0][filters][0][field]") String field,
                                            @Query("searchCriteria[filter_groups][0][filters][0][condition_type]") String condition_type,
                                            @Query("searchCriteria[filter_groups][0][filters][0][value]") String value);

    /**
     * The three query keys together form filter 0 of filter group 0, so field, condition_type and
     * value describe one single search condition.
     */
    @GET("/rest/V1/products")
    Call<SearchProduct> GetProductFromSearch(@Header("Content-Type") String headerContent,
                                             @Header("Authorization") String token,
                                             @Query("searchCriteria[filter_groups][0][filters][0][field]") String field,
                                             @Query("searchCriteria[filter_groups][0][filters][0][condition_type]") String condition_type,
                                             @Query("searchCriteria[filter_groups][0][filters][0][value]") String value);

    /**
     * Creates the customer's cart; the reply body is left unparsed for the caller.
     */
    @POST("/rest/V1/carts/mine")
    Call<ResponseBody> CreateCustomerCartInfo(@Header("Content-Type") String headerContent,
                                              @Header("Authorization") String token);

    /**
     * Adds the item in the body to the cart owned by the token's customer.
     */
    @POST("/rest/V1/carts/mine/items")
    Call<ResponseBody> AddItemToCustomerCart(@Header("Content-Type") String headerContent,
                                             @Header("Authorization") String token,
                                             @Body ReqAddToCustomerCart reqAddToCustomerCart);

    /**
     * Returns the cart lines without a lang parameter, parsed into Cart objects.
     */
    @GET("/rest/V1/carts/mine/items")
    Call<ArrayList<Cart>> GetCustomerCartItem(@Header("Content-Type") String headerContent,
                                              @Header("Authorization") String token);

    /**
     * Relative path, so it is appended to the base URL's path; it returns the same Cart model but
     * localized by lang.
     */
    @GET("rest/v1/customapi/cart_items/me")
    Call<ArrayList<Cart>> GetNewCustomerCartItem(@Header("Content-Type") String headerContent,
                                                 @Header("Authorization") String token,
                                                 @Query("lang") String lang);


    /**
     * Reads the customer's current cart, parsed into GetCartID.
     */
    @GET("/rest/V1/carts/mine")
    Call<GetCartID> GetCustomerCartInfo(@Header("Content-Type") String headerContent,
                                        @Header("Authorization") String token);

    /**
     * item_id selects the cart line to change; the body carries the new item values.
     */
    @PUT("/rest/V1/carts/mine/items/{item_id}")
    Call<ResponseBody> UpdateItemToCustomerCart(@Header("Content-Type") String headerContent,
                                                @Header("Authorization") String token,
                                                @Path("item_id") String item_id,
                                                @Body ReqUpdateCart reqUpdateCart);

    @HTTP(method = "DELETE", path = "/rest/V1/carts/mine/items/{item_id}", hasBody = true)
    Call<ResponseBody> DeleteItemToCustomerCart(@Header("Content-Type") String headerContent,
                                                @Header("Authorization") String token,
                                                @Path("item_id") String item_id,
                                                @Body ReqUpdateCart reqUpdateCart);


    /**
     * Fetches one category by id and returns the reply unparsed.
     */
    @GET("/rest/V1/categories/{id}")
    Call<ResponseBody> GetCategoriesListByID(@Header("Content-Type") String headerContent,
                                             @Header("Authorization") String token,
                                             @Path("id") String id);

    /**
     * Posts the address in the body to get the shipping methods available for the customer's cart.
     */
    @POST(" /rest/V1/carts/mine/estimate-shipping-methods")
    Call<ResponseBody> AddCartShippingMethods(@Header("Content-Type") String headerContent,
                                              @Header("Authorization") String token,
                                              @Body ReqAddCartShippingMethods reqAddCartShippingMethods);

    /**
     * Stores the shipping address information for the customer's cart.
     */
    @POST("/rest/V1/carts/mine/shipping-information")
    Call<ResponseBody> AddCartShippingAddress(@Header("Content-Type") String headerContent,
                                              @Header("Authorization") String token,
                                              @Body ReqAddCartShippingAddress reqAddCartShippingAddress);

    /**
     * Places the order for the customer's cart with the payment method given in the body.
     */
    @PUT("/rest/V1/carts/mine/order")
    Call<ResponseBody> PlaceOrder(@Header("Content-Type") String headerContent,
                                  @Header("Authorization") String token,
                                  @Body ReqPlaceOrder reqPlaceOrder);


    /**
     * Lists the payment methods the customer's cart can use, returned unparsed.
     */
    @GET("/rest/V1/carts/mine/payment-methods")
    Call<ResponseBody> GetAvailablePaymentMethods(@Header("Content-Type") String headerContent,
                                                  @Header("Authorization") String token);


    /**
     * Here lang is a path segment, not a query, so a null value fails the request instead of being
     * dropped.
     */
    @GET("/rest/V1/cmsPage/{lang}")
    Call<About> GetAbout(@Header("Content-Type") String headerContent,
                         @Header("Authorization") String token,
                         @Path("lang") String lang);

    /**
     * Needs no Authorization header; the social token in the body is exchanged and the reply read
     * as a String.
     */
    @POST("/rest/V1/integration/customer/social_token")
    Call<String> LoginSocial(@Header("Content-Type") String headerContent,
                             @Body ReqSocialLogin socialToken);


    /**
     * Directory calls send only Content-Type and no Authorization header.
     */
    @GET("/rest/V1/directory/countries")
    Call<ArrayList<Country>> GetAllCountriesList(@Header("Content-Type") String headerContent);

    /**
     * country_id goes into the path, and the reply is parsed into one City object for that
     * country.
     */
    @GET("/rest/V1/directory/countries/{country_id}")
    Call<City> GetCityListByCountryId(@Header("Content-Type") String headerContent,
                                      @Path("country_id") String id);

    /**
     * Relative path like the cart items call.
     */
    @GET("rest/v1/customapi/orders_history/me")
    Call<ArrayList<BillingHistory>> GetHistory(@Header("Content-Type") String headerContent,
                                               @Header("Authorization") String token,
                                               @Query("lang") String lang);

    /**
     * The slider id 1 is fixed in the path, so this call always reads the same slider.
     */
    @GET("/rest/v1/customapi/slider/1")
    Call<ArrayList<ImagesSlider>> GetSliderImages(@Header("Content-Type") String headerContent,
                                                  @Header("Authorization") String token);

    /**
     * Searches products by name in the given language, reusing the category product list model for
     * the results.
     */
    @GET("/rest/v1/customapi/search_products")
    Call<ArrayList<ProductsListByCategory>> GetProductsListSearch(@Header("Content-Type") String headerContent,
                                                                  @Header("Authorization") String token,
                                                                  @Query("name") String name,
                                                                  @Query("lang") String lang);


}
