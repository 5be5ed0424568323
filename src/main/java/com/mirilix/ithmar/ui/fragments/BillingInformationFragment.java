/*
 * Drives a checkout billing form. It loads the country list, then the signed-in customer's
 * profile, and prefills the form from the profile's first address. Each country selection fetches
 * that country's regions into the city spinner. Pressing finish validates the form and then runs
 * three requests in a chain, each started from the previous reply's callback: a profile update
 * carrying one default billing address, a cart address call with free shipping, and a
 * cash-on-delivery order. The shared state is arrayListCountry, city, profileInfo and
 * dialogLoading, which the callbacks read and replace as replies arrive.
 */
package com.mirilix.ithmar.ui.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.request.ReqAddCartShippingAddress;
import com.mirilix.ithmar.model.request.ReqAddress;
import com.mirilix.ithmar.model.request.ReqAddressInformation;
import com.mirilix.ithmar.model.request.ReqBilling_address;
import com.mirilix.ithmar.model.request.ReqCustomAttribute;
import com.mirilix.ithmar.model.request.ReqExtensionAttributes;
import com.mirilix.ithmar.model.request.ReqPaymentMethod;
import com.mirilix.ithmar.model.request.ReqPlaceOrder;
import com.mirilix.ithmar.model.request.ReqRegion;
import com.mirilix.ithmar.model.request.ReqShipping_address;
import com.mirilix.ithmar.model.request.ReqUpdateProfile;
import com.mirilix.ithmar.model.request.ReqUpdateProfileCustomer;
import com.mirilix.ithmar.model.response.City;
import com.mirilix.ithmar.model.response.Country;
import com.mirilix.ithmar.model.response.ProfileInfo;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.EditTextCustom;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.TextViewCustom;
import com.mirilix.ithmar.utility.animations.ShakeAnimations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingInformationFragment extends Fragment implements View.OnClickListener {
    /**
     * Index-aligned with the country spinner once fillSpinner has run, so a spinner position
     * doubles as an index here; it holds the empty list from initObject until a 200 country reply
     * replaces it.
     */
    ArrayList<Country> arrayListCountry;
    DialogLoading dialogLoading;
    View view;
    Spinner mCountry;
    Spinner mCity;
    TextViewCustom mFinish;
    EditTextCustom mFname, mEmail, mPhone, mAddress, mAddressStreet, mAddressBuilding, mZipCode;

    ProfileInfo profileInfo;
    /**
     * Last region reply accepted by getSpinnerCity; null until one arrives, which updateProfile
     * covers with its fallbacks.
     */
    City city;

    MyApp application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Options menu participation is turned on so onPrepareOptionsMenu gets called to hide
        // toolbar items on this screen.
        view = inflater.inflate(R.layout.fragment_billing_information, container, false);
        setHasOptionsMenu(true);
        initObject();
        return view;
    }

    private void initObject() {
        arrayListCountry = new ArrayList<>();
        // This dialog is replaced by getInfo before any request uses it, so later show and dismiss
        // calls act on getInfo's instance.
        dialogLoading = new DialogLoading(getActivity());
        mFname = view.findViewById(R.id.et_billing_information_first_name);
        mEmail = view.findViewById(R.id.et_billing_information_email);
        mPhone = view.findViewById(R.id.et_billing_information_phone);
        mAddress = view.findViewById(R.id.et_billing_information_address);
        mAddressStreet = view.findViewById(R.id.et_billing_information_address_street);
        mAddressBuilding = view.findViewById(R.id.et_billing_information_address_building);
        mZipCode = view.findViewById(R.id.et_billing_information_postal_code);
        // The token used in every authorized request's Bearer header is read from this application
        // object.
        application = (MyApp) getActivity().getApplicationContext();

        mCountry = view.findViewById(R.id.billing_information_sp_country);
        mCity = view.findViewById(R.id.billing_information_sp_city);
        mFinish = view.findViewById(R.id.billing_information_tv_finish);
        mFinish.setOnClickListener(this);
        // Starts the load chain: countries first, then profile, then the regions for whichever
        // country ends up selected.
        getSpinnerCountry();
    }

    /**
     * Id is captured by the callback so the reply can be compared with the selection current when
     * it lands, not the one current when it was sent.
     */
    private void getSpinnerCity(final String Id) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<City> call = apiService.GetCityListByCountryId(Constants.CONTENT_TYPE, Id);
        call.enqueue(new Callback<City>() {
            @Override
            public void onResponse(Call<City> call, Response<City> response) {
                Log.d("noijp", response.code() + "");
                // A reply for a country that is no longer selected is dropped.
                if (response.code() == 200 && Id.equals(arrayListCountry.get(mCountry.getSelectedItemPosition()).getId())) {
                    city = response.body();
                    fillSpinnerCity();
                }
            }

            @Override
            public void onFailure(Call<City> call, Throwable t) {
                // Log error here since request failed
                Log.d("noijp", "" + t.getMessage());
            }
        });
    }

    private void getSpinnerCountry() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ArrayList<Country>> call = apiService.GetAllCountriesList(Constants.CONTENT_TYPE);
        call.enqueue(new Callback<ArrayList<Country>>() {
            @Override
            public void onResponse(Call<ArrayList<Country>> call, Response<ArrayList<Country>> response) {
                Log.d("noijp", response.code() + "");
                if (response.code() == 200) {
                    arrayListCountry = response.body();
                    fillSpinner();
                }
                // The profile is fetched on every outcome, success or failure, and only after the
                // country attempt finishes, so setObject can look up the saved country in an
                // already filled list.
                getInfo();
            }

            @Override
            public void onFailure(Call<ArrayList<Country>> call, Throwable t) {
                // Log error here since request failed
                Log.d("noijp", "" + t.getMessage());
                getInfo();
            }
        });
    }

    /**
     * Countries with a null locale name are removed before the adapter is built so positions stay
     * aligned; for example [A, B with null name, C] becomes [A, C], and spinner position 1 then
     * maps to C.
     */
    private void fillSpinner() {
        List<String> list = new ArrayList<>();
        // walk backwards so removals don't shift unvisited entries
        for (int i = arrayListCountry.size() - 1; i >= 0; i--)
            if (arrayListCountry.get(i).getFull_name_locale() == null)
                arrayListCountry.remove(i);

        for (int i = 0; i < arrayListCountry.size(); i++)
            list.add(arrayListCountry.get(i).getFull_name_locale());
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountry.setAdapter(dataAdapter);
        // The listener is attached after the adapter, so the first item the spinner selects on its
        // own also reaches onItemSelected and fetches regions.
        mCountry.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View view, final int position, long id) {
                        // Each country selection, including the one setObject makes
                        // programmatically, fetches that country's regions; only the reply for
                        // the country still selected fills the city spinner.
                        getSpinnerCity(arrayListCountry.get(position).getId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    /**
     * Rebuilds the city adapter from scratch on every accepted reply, which resets the city
     * selection to the spinner's default.
     */
    private void fillSpinnerCity() {
        List<String> list = new ArrayList<>();
        // A null region list yields an empty city spinner. Null entries are dropped from the list,
        // so spinner positions match the indexes in getAvailable_regions.
        if (city.getAvailable_regions() != null) {
            city.getAvailable_regions().removeAll(Collections.singleton(null));
            for (int i = 0; i < city.getAvailable_regions().size(); i++) {
                list.add(city.getAvailable_regions().get(i).getName());
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCity.setAdapter(dataAdapter);
    }

    /**
     * Creates a fresh dialog each call and stores it in the field that updateProfile,
     * addShippingAddressToCart and placeOrder later show and dismiss.
     */
    public void getInfo() {
        dialogLoading = new DialogLoading(getActivity());
        dialogLoading.show();
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // The Bearer header is built by concatenating Constants.BEARER with the stored token; the
        // same pattern is used by every authorized call below.
        Call<ProfileInfo> call = apiService.GetCustomerInfo(Constants.CONTENT_TYPE, Constants.BEARER + application.getToken());
        call.enqueue(new Callback<ProfileInfo>() {
            @Override
            public void onResponse(Call<ProfileInfo> call, Response<ProfileInfo> response) {
                dialogLoading.dismiss();
                Log.d("onResponse", "" + response.code());
                // Only a 200 fills the form. On any other code profileInfo stays null, and
                // updateProfile sends the email typed in the form.
                if (response.code() == 200) {
                    profileInfo = response.body();
                    setObject();
                }
            }

            @Override
            public void onFailure(Call<ProfileInfo> call, Throwable t) {
                dialogLoading.dismiss();
                Log.d("onFailure", "" + t.getMessage());
            }
        });
    }

    /**
     * Copies profile fields into the form, then selects the saved country, which through
     * onItemSelected fetches that country's regions. getAddresses is read without a null check
     * before the first try block.
     */
    private void setObject() {
        mFname.setText(profileInfo.getFirstname());
        mEmail.setText(profileInfo.getEmail());
        // Phone, postcode and address fields are filled only when the profile has at least one
        // address; the first name and email are filled regardless.
        if (profileInfo.getAddresses().size() > 0) {
            mPhone.setText(profileInfo.getAddresses().get(0).getTelephone());
            mZipCode.setText(profileInfo.getAddresses().get(0).getPostcode());
            try {
                // Undoes the joining done in updateProfile: "Main@@@5th@@@B2" splits into three
                // parts and fills three fields. String.split drops trailing empty parts, so
                // "Main@@@5th@@@" gives two parts and the whole text goes into the first field.
                if (profileInfo.getAddresses().get(0).getStreet().get(0).contains("@@@")) {
                    String arr[] = profileInfo.getAddresses().get(0).getStreet().get(0).split("@@@");
                    if (arr.length == 3) {
                        mAddress.setText(arr[0]);
                        mAddressStreet.setText(arr[1]);
                        mAddressBuilding.setText(arr[2]);
                    } else
                        mAddress.setText(profileInfo.getAddresses().get(0).getStreet().get(0));
                } else
                    mAddress.setText(profileInfo.getAddresses().get(0).getStreet().get(0));
            } catch (Exception e) {
                // A missing or empty street list leaves the address fields empty.
                e.printStackTrace();
            }

        }
        // An empty address list or a null country id throws here and is caught, leaving the
        // spinner on its current item.
        try {
            if (arrayListCountry.size() > 0) {
                // The loop does not stop at a match, so if two countries share the id the later
                // index wins.
                for (int i = 0; i < arrayListCountry.size(); i++)
                    if (profileInfo.getAddresses().get(0).getCountry_id().equals(arrayListCountry.get(i).getId()))
                        mCountry.setSelection(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each id must exist in the menu, since findItem returns null for an id the menu lacks.
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Checks fields in display order and stops at the first failure, so only one field is flagged
     * per press; with phone and address both empty, only phone shows an error. The postcode and
     * spinners are not checked.
     */
    public boolean validator() {
        if (mFname.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mFname, R.string.err_mandatory_field);
            return false;
        }
        if (mEmail.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mEmail, R.string.lbl_error_email);
            return false;
        }
        // Runs after the empty check, so an empty email and a malformed one both produce the same
        // message.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
            ErrorOccurredOnSubmit(mEmail, R.string.lbl_error_email);
            return false;
        }
        if (mPhone.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mPhone, R.string.err_mandatory_field);
            return false;
        }
        if (mAddress.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mAddress, R.string.err_mandatory_field);
            return false;
        }
        if (mAddressStreet.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mAddressStreet, R.string.err_mandatory_field);
            return false;
        }
        if (mAddressBuilding.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mAddressBuilding, R.string.err_mandatory_field);
            return false;
        }
        return true;
    }

    /**
     * Sets the field's error text and plays one 700 ms shake; a repeat count of 0 means the
     * animation runs once.
     */
    private void ErrorOccurredOnSubmit(EditTextCustom editText, int res) {
        editText.setError(getString(res));
        ShakeAnimations.create().with(editText)
                .setDuration(700)
                .setRepeatMode(ValueAnimator.RESTART)
                .setRepeatCount(0).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the finish view is registered with this listener, in initObject, so this is the
            // single case handled.
            case R.id.billing_information_tv_finish:
                // A failed validation sends nothing; the field error set by ErrorOccurredOnSubmit
                // is the only feedback.
                if (validator())
                    updateProfile();
                break;
        }
    }

    /**
     * Last link of the finish chain, reached only after the cart address call returned 200. The
     * request carries just the payment method; the cart is identified by the token.
     */
    void placeOrder() {
        dialogLoading.show();

        ReqPlaceOrder reqPlaceOrder = new ReqPlaceOrder();
        ReqPaymentMethod reqPaymentMethod = new ReqPaymentMethod();
        reqPaymentMethod.setMethod("cashondelivery");
        reqPlaceOrder.setPaymentMethod(reqPaymentMethod);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.PlaceOrder(Constants.CONTENT_TYPE, Constants.BEARER + application.getToken(), reqPlaceOrder);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dialogLoading.dismiss();
                // On success the activity's list refresh runs before the success dialog appears.
                if (response.code() == 200) {
                    MainActivity.getList(getActivity());
                    new DialogWarning((AppCompatActivity) getActivity(), getString(R.string.Success), 7001).show();

                } else if (response.errorBody() != null) {
                    try {
                        String errorDescription;
                        if (response.errorBody() != null)
                            errorDescription = response.errorBody().string();
                        else
                            errorDescription = getString(R.string.lbl_error);

                        new DialogWarning((AppCompatActivity) getActivity(), errorDescription, 7001).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        new DialogWarning((AppCompatActivity) getActivity(), getString(R.string.lbl_error), 7001).show();
                    }
                } else {
                    new DialogWarning((AppCompatActivity) getActivity(), getString(R.string.lbl_error), 7001).show();
                }
                // Logs the status after the dialog is chosen, for every reply.
                Log.d("ergepoejrpogjpeor", response.code() + "");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialogLoading.dismiss();
                new DialogWarning((AppCompatActivity) getActivity(), getString(R.string.lbl_error), 7001).show();
            }
        });
    }

    /**
     * Builds a full customer record with one address, marked default billing and not default
     * shipping, and sends it as a profile edit. Each lookup from the spinners or the region reply
     * sits in its own try so a missing value falls back on its own, without skipping the rest.
     */
    void updateProfile() {
        dialogLoading.show();
        ReqUpdateProfile reqUpdateProfile = new ReqUpdateProfile();
        ReqUpdateProfileCustomer reqUpdateProfileCustomer = new ReqUpdateProfileCustomer();
        // The email comes from the loaded profile when there is one and from the form only when
        // getInfo never produced a 200; the last name comes only from the profile and is null
        // otherwise.
        reqUpdateProfileCustomer.setEmail(profileInfo != null ? profileInfo.getEmail() : mEmail.getText().toString());
        reqUpdateProfileCustomer.setFirstname(mFname.getText().toString());
        reqUpdateProfileCustomer.setLastname(profileInfo != null ? profileInfo.getLastname() : null);


        ReqAddress reqAddress = new ReqAddress();
        ReqRegion reqRegion = new ReqRegion();
        ReqExtensionAttributes reqExtensionAttributes = new ReqExtensionAttributes();
        reqRegion.setExtension_attributes(reqExtensionAttributes);
        try {
            // Uses the city spinner position as an index into the region list; for regions [X, Y]
            // with Y selected this sends Y's id. A null city or position -1 throws and falls back
            // to "0".
            reqRegion.setRegion_id(city.getAvailable_regions().get(mCity.getSelectedItemPosition()).getId());
        } catch (Exception e) {
            e.printStackTrace();
            reqRegion.setRegion_id("0");
        }
        try {
            reqAddress.setRegion_id(city.getAvailable_regions().get(mCity.getSelectedItemPosition()).getId());
        } catch (Exception e) {
            reqAddress.setRegion_id("0");
        }
        try {
            // The selected region's name is sent as the city, with "." when no region is
            // available.
            reqAddress.setCity(city.getAvailable_regions().get(mCity.getSelectedItemPosition()).getName());
        } catch (Exception e) {
            reqAddress.setCity(".");
        }

        try {
            // The region code and name come from the selected country. With no country selected
            // they fall back to "0" or "string".
            reqRegion.setRegion_code(arrayListCountry.get(mCountry.getSelectedItemPosition()).getTwo_letter_abbreviation());
        } catch (Exception e) {
            e.printStackTrace();
            reqRegion.setRegion_code("0");
        }
        try {
            reqRegion.setRegion(arrayListCountry.get(mCountry.getSelectedItemPosition()).getFull_name_english());
        } catch (Exception e) {
            reqRegion.setRegion("string");
        }
        try {
            // The country id is read from the last accepted region reply rather than the country
            // spinner, so it is "0" until a region reply has arrived.
            reqAddress.setCountry_id(city.getId());
        } catch (Exception e) {
            reqAddress.setCountry_id("0");
        }
        reqAddress.setRegion(reqRegion);
        reqAddress.setId(0);
        reqAddress.setCustomer_id(0);
        ArrayList<String> arrayStreet = new ArrayList<>();
        // The three address fields are joined with the @@@ separator into one street line; "Main",
        // "5th", "B2" becomes "Main@@@5th@@@B2", the form setObject splits back apart.
        arrayStreet.add(mAddress.getText().toString() + "@@@" + mAddressStreet.getText().toString() + "@@@" + mAddressBuilding.getText().toString());
        reqAddress.setStreet(arrayStreet);
        reqAddress.setCompany("string");
        reqAddress.setTelephone(mPhone.getText().toString());
        reqAddress.setFax("string");
        reqAddress.setPostcode(mZipCode.getText().toString());
        reqAddress.setFirstname(mFname.getText().toString());
        reqAddress.setLastname(profileInfo != null ? profileInfo.getLastname() : null);
        reqAddress.setMiddlename("string");
        reqAddress.setPrefix("string");
        reqAddress.setSuffix("string");
        reqAddress.setVat_id("string");
        reqAddress.setDefault_shipping(false);
        reqAddress.setDefault_billing(true);
        reqAddress.setExtension_attributes(reqExtensionAttributes);
        ReqCustomAttribute customAttribute = new ReqCustomAttribute();
        customAttribute.setAttribute_code("string");
        customAttribute.setValue("string");
        ArrayList<ReqAddress> arrayAddress = new ArrayList<>();
        arrayAddress.add(reqAddress);
        reqUpdateProfileCustomer.setAddresses(arrayAddress);

        // The customer is sent with website id 1 in every request.
        reqUpdateProfileCustomer.setWebsite_id(1);
        reqUpdateProfile.setCustomer(reqUpdateProfileCustomer);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.PutEditProfile(Constants.CONTENT_TYPE, Constants.BEARER + application.getToken(), reqUpdateProfile);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP reply, whatever its status, moves on to the cart step with the dialog
                // still open; only a transport failure stops the chain here.
                addShippingAddressToCart();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialogLoading.dismiss();
                Log.d("porjtynoyjtphktpy", "" + t.getMessage());
                // This warning uses the two-argument DialogWarning constructor, unlike the others
                // in this class, which pass 7001.
                new DialogWarning((AppCompatActivity) getActivity(), getString(R.string.lbl_error)).show();
            }
        });
    }

    /**
     * Sends the same form data twice, as billing and shipping addresses, with free shipping for
     * both carrier and method. Unlike updateProfile, it takes the email from the form, not the
     * profile, and sends fixed region id 1 and city "string" whatever the city spinner shows.
     */
    void addShippingAddressToCart() {
        ReqAddCartShippingAddress reqAddCartShippingAddress = new ReqAddCartShippingAddress();
        ReqAddressInformation reqAddressInformation = new ReqAddressInformation();
        ReqBilling_address reqBilling_address = new ReqBilling_address();
        ReqShipping_address reqShipping_address = new ReqShipping_address();

        ArrayList<String> arrayStreet = new ArrayList<>();
        // The same list object is given to both addresses, so both carry an identical joined
        // street line.
        arrayStreet.add(mAddress.getText().toString() + "@@@" + mAddressStreet.getText().toString() + "@@@" + mAddressBuilding.getText().toString());

        reqBilling_address.setFirstname(mFname.getText().toString());
        reqBilling_address.setLastname("string");
        reqBilling_address.setCity("string");
        reqBilling_address.setRegion_id(1);
        reqBilling_address.setStreet(arrayStreet);
        // With no country selected (getSelectedItemPosition gives -1) the country id falls back to
        // "0".
        try {
            reqBilling_address.setCountry_id(arrayListCountry.get(mCountry.getSelectedItemPosition()).getId());
        } catch (Exception e) {
            reqBilling_address.setCountry_id("0");
        }
        reqBilling_address.setTelephone(mPhone.getText().toString());
        reqBilling_address.setEmail(mEmail.getText().toString());
        reqBilling_address.setPostcode(mZipCode.getText().toString());

        reqShipping_address.setFirstname(mFname.getText().toString());
        reqShipping_address.setLastname("string");
        reqShipping_address.setCity("string");
        reqShipping_address.setStreet(arrayStreet);
        try {
            // Same fallback as the billing address: position -1 throws and the country id becomes
            // "0".
            reqShipping_address.setCountry_id(arrayListCountry.get(mCountry.getSelectedItemPosition()).getId());
        } catch (Exception e) {
            reqShipping_address.setCountry_id("0");
        }
        reqShipping_address.setTelephone(mPhone.getText().toString());
        reqShipping_address.setEmail(mEmail.getText().toString());
        reqShipping_address.setPostcode(mZipCode.getText().toString());
        reqShipping_address.setRegion_id(1);


        reqAddressInformation.setBilling_address(reqBilling_address);
        reqAddressInformation.setShipping_address(reqShipping_address);
        // Free shipping is fixed for both codes here, so the order is placed without asking for a
        // shipping choice.
        reqAddressInformation.setShipping_carrier_code("freeshipping");
        reqAddressInformation.setShipping_method_code("freeshipping");

        reqAddCartShippingAddress.setAddressInformation(reqAddressInformation);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.AddCartShippingAddress(Constants.CONTENT_TYPE, Constants.BEARER + application.getToken(), reqAddCartShippingAddress);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The loading dialog opened in updateProfile closes here; placeOrder opens it again.
                dialogLoading.dismiss();
                if (response.code() == 200) {
                    // Only a 200 moves on to placing the order; any other status ends the chain
                    // with a generic warning.
                    placeOrder();
                } else
                    new DialogWarning((AppCompatActivity) getActivity(), getString(R.string.lbl_error), 7001).show();
                Log.d("pworjger", response.code() + "");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialogLoading.dismiss();
                Log.d("pworjger", "" + t.getMessage());
                new DialogWarning((AppCompatActivity) getActivity(), getString(R.string.lbl_error)).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is cast to MainActivity, so this fragment must be hosted by MainActivity or
        // resuming throws ClassCastException.
        MyHelper.setToolBarTitle(((MainActivity) getActivity()), getActivity().getString(R.string.lbl_chechout));
        MyHelper.changeToolBarIconBack(getActivity(), true);
    }
}
