/*
 * Shows a form for editing the signed-in customer's name, email, phone, postal code and a
 * three-part address with country and region spinners, and sends the edited profile to the server.
 * Loading is chained: creating the view requests the country list, and its reply or failure calls
 * getArgs. getArgs fetches the profile only when a profile argument is present, so setObject can
 * select the saved country in a spinner that is already filled. Each country selection requests
 * that country's regions into the shared city field, which both the city spinner and updateProfile
 * read. Tapping finish runs validator and, only if it passes, updateProfile.
 */
package com.mirilix.ithmar.ui.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.request.ReqAddress;
import com.mirilix.ithmar.model.request.ReqCustomAttribute;
import com.mirilix.ithmar.model.request.ReqExtensionAttributes;
import com.mirilix.ithmar.model.request.ReqRegion;
import com.mirilix.ithmar.model.request.ReqUpdateProfile;
import com.mirilix.ithmar.model.request.ReqUpdateProfileCustomer;
import com.mirilix.ithmar.model.response.City;
import com.mirilix.ithmar.model.response.Country;
import com.mirilix.ithmar.model.response.ProfileInfo;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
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

/**
 * Implements OnClickListener so that clicks on the finish label arrive in onClick.
 */
public class EditProfileFragment extends Fragment implements View.OnClickListener {
    View view;
    EditTextCustom mFname, mEmail, mPhone, mAddress, mAddressStreet, mAddressBuilding, mZipCode;
    TextViewCustom mFinish;
    Spinner mCountry, mCity;
    MyApp application;
    /**
     * Indexes must match the country spinner positions. It starts as an empty list, so lookups
     * made before a successful reply see size 0.
     */
    ArrayList<Country> arrayListCountry;
    DialogLoading dialogLoading;
    /**
     * Holds the last accepted region reply for the selected country. It is null until one arrives,
     * and while it is null updateProfile uses its fallback values.
     */
    City city;
    /**
     * Set only from the fragment argument in getArgs. Without that argument it stays null, and the
     * last name is then sent as null.
     */
    ProfileInfo profileInfo;
    public EditProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Without this the fragment takes no part in the options menu, and onPrepareOptionsMenu
        // would not be called.
        setHasOptionsMenu(true);
        initObject();
        return view;
    }


    private void initObject() {
        arrayListCountry = new ArrayList<>();
        dialogLoading = new DialogLoading(getActivity());
        mFname = view.findViewById(R.id.et_edit_profile_first_name);
        mEmail = view.findViewById(R.id.et_edit_profile_email);
        mPhone = view.findViewById(R.id.et_edit_profile_phone);
        mAddress = view.findViewById(R.id.et_edit_profile_address);
        mAddressStreet = view.findViewById(R.id.et_edit_profile_address_street);
        mAddressBuilding = view.findViewById(R.id.et_edit_profile_address_building);
        mZipCode = view.findViewById(R.id.et_edit_profile_postal_code);
        // Supplies the token used by getInfo and updateProfile.
        application = (MyApp) getActivity().getApplicationContext();
        mCountry = view.findViewById(R.id.edit_profile_sp_country);
        mCity = view.findViewById(R.id.edit_profile_sp_city);
        mFinish = view.findViewById(R.id.edit_profile_tv_finish);
        mFinish.setOnClickListener(this);
       // Starts the load chain. The profile is fetched only later, from getArgs, once the country
       // request has finished.
       getSpinnerCountry();
    }
    private void getSpinnerCity(final String countryId) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<City> call = apiService.GetCityListByCountryId(Constants.CONTENT_TYPE,countryId);
        call.enqueue(new Callback<City>() {
            @Override
            public void onResponse(Call<City> call, Response<City> response) {
                Log.d("noijp",response.code()+"");
                // A reply for a country that is no longer selected is dropped.
                if(response.code() == 200 && countryId.equals(arrayListCountry.get(mCountry.getSelectedItemPosition()).getId())){
                    // Stored before the spinner is rebuilt, because updateProfile looks up regions
                    // in this object by city spinner position.
                    city = response.body();
                    fillSpinnerCity();
                }
            }

            @Override
            public void onFailure(Call<City> call, Throwable t) {
                Log.d("noijp","" + t.getMessage());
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
                Log.d("noijp",response.code()+"");
                if(response.code() == 200){
                    arrayListCountry = response.body();
                    fillSpinner();
                }
                // Runs on every reply code and on failure too, so the profile still loads when
                // countries do not. setObject then finds an empty list and leaves the country
                // spinner untouched.
                getArgs();
            }

            @Override
            public void onFailure(Call<ArrayList<Country>> call, Throwable t) {
                Log.d("noijp","" + t.getMessage());
                getArgs();
            }
        });
    }

    private void fillSpinner() {
        final List<String> spinnerCountry = new ArrayList<>();
        // Drop countries without a localized name
        for (int i=0;i<arrayListCountry.size();i++){
            if (arrayListCountry.get(i).getFull_name_locale() == null) {
                arrayListCountry.remove(i);
                // Stepping i back re-checks the element that slid into this slot. For names [null,
                // null, "X"], both nulls are removed at i = 0 and "X" ends up at index 0.
                i--;
            }
        }
        // Built after filtering, so spinner position n names arrayListCountry.get(n), which the
        // selection listener and getSpinnerCity rely on.
        for (int i = 0; i < arrayListCountry.size(); i++)
            spinnerCountry.add(arrayListCountry.get(i).getFull_name_locale());



        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerCountry);
        adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountry.setAdapter(adp2);
        mCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection starts a fresh city request, including the programmatic one from
                // setSelection in setObject. The city spinner is then rebuilt when the request for
                // the country still selected answers.
                getSpinnerCity(arrayListCountry.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    private void fillSpinnerCity(){
        final List<String> spinnerCity = new ArrayList<>();
        // A null region list gives an empty city spinner. Null entries are dropped from the list,
        // so spinner positions match its indexes.
        if (city.getAvailable_regions() != null) {
            city.getAvailable_regions().removeAll(Collections.singleton(null));
            for (int i = 0; i < city.getAvailable_regions().size(); i++) {
                spinnerCity.add(city.getAvailable_regions().get(i).getName());
            }
        }
        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerCity);
        adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The new adapter replaces the previous country's regions. No listener is set here; the
        // chosen position is read only in updateProfile.
        mCity.setAdapter(adp2);
    }
    public void getInfo() {
        // Replaces the dialog made in initObject, so updateProfile later shows and dismisses this
        // newer instance.
        dialogLoading = new DialogLoading(getActivity());
        dialogLoading.show();
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ProfileInfo> call = apiService.GetCustomerInfo(Constants.CONTENT_TYPE, Constants.BEARER + application.getToken());
        call.enqueue(new Callback<ProfileInfo>() {
            @Override
            public void onResponse(Call<ProfileInfo> call, Response<ProfileInfo> response) {
                dialogLoading.dismiss();
                Log.d("onResponse", response.code() + "");
                if (response.code() == 200) {
                    ProfileInfo profileInfo = response.body();
                    setObject(profileInfo);

                }
            }

            @Override
            public void onFailure(Call<ProfileInfo> call, Throwable t) {
                dialogLoading.dismiss();
                Log.d("onFailure", "" + t.getMessage());

            }
        });
    }

    private void setObject(ProfileInfo profileInfo) {
        mFname.setText(profileInfo.getFirstname());
        mEmail.setText(profileInfo.getEmail());
        // With an empty address list only name and email are filled. The country lookup below then
        // throws on get(0), the exception is caught, and the spinner keeps its position.
        if (profileInfo.getAddresses().size() > 0) {
            mPhone.setText(profileInfo.getAddresses().get(0).getTelephone());
            mZipCode.setText(profileInfo.getAddresses().get(0).getPostcode());
            // The street line holds address, street and building joined by "@@@"
            try {
                if (profileInfo.getAddresses().get(0).getStreet().get(0).contains("@@@")) {
                    // For "12 Main@@@Elm St@@@Bldg 4" this gives three parts and fills all three
                    // fields. For "A@@@B@@@", Java drops the trailing empty string, so the length
                    // is 2 and the whole line goes into mAddress.
                    String[] addressSplit = profileInfo.getAddresses().get(0).getStreet().get(0).split("@@@");
                    if (addressSplit.length == 3) {
                        mAddress.setText(addressSplit[0]);
                        mAddressStreet.setText(addressSplit[1]);
                        mAddressBuilding.setText(addressSplit[2]);
                    } else
                        mAddress.setText(profileInfo.getAddresses().get(0).getStreet().get(0));

                } else
                    mAddress.setText(profileInfo.getAddresses().get(0).getStreet().get(0));
            }catch (Exception e){
                // A missing or empty street list leaves the address fields empty.
                e.printStackTrace();
            }

        }
        try {
            if (arrayListCountry.size() > 0) {
                // The loop does not stop at a match, so the last matching index is the one
                // selected. If nothing matches, the spinner stays where it was.
                for (int i = 0; i < arrayListCountry.size(); i++) {
                    if (profileInfo.getAddresses().get(0).getCountry_id().equals(arrayListCountry.get(i).getId())) {
                        mCountry.setSelection(i);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Checks fields in screen order and stops at the first failure, marking only that field. The
     * postal code is never checked. Because address, street and building must be non-empty, a line
     * saved here splits back into exactly three parts in setObject, unless a field itself contains
     * the separator.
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
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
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
     * setError shows the message on the field. A repeat count of 0 plays the 700 ms shake once.
     */
    private void ErrorOccurredOnSubmit(EditTextCustom editTextCustom, int string) {
        editTextCustom.setError(getString(string));
        ShakeAnimations.create()
                .with(editTextCustom)
                .setDuration(700)
                .setRepeatMode(ValueAnimator.RESTART)
                .setRepeatCount(0)
                .start();
    }

    void updateProfile() {
        // Shows whichever dialog instance is currently in the field; the callbacks below dismiss
        // that same instance.
        dialogLoading.show();
        ReqUpdateProfile reqUpdateProfile = new ReqUpdateProfile();
        ReqUpdateProfileCustomer customer = new ReqUpdateProfileCustomer();

        customer.setEmail(mEmail.getText().toString());
        customer.setFirstname(mFname.getText().toString());
        customer.setLastname(profileInfo != null ? profileInfo.getLastname() : null);
        ReqAddress reqAddress = new ReqAddress();
        ReqRegion reqRegion = new ReqRegion();
        ReqExtensionAttributes attributes = new ReqExtensionAttributes();
        // The same attributes object is also attached to the address further down.
        reqRegion.setExtension_attributes(attributes);
        // Each region field below falls back to a fixed value if the lookup throws. That happens
        // when city is still null or a spinner is empty, because getSelectedItemPosition then
        // returns -1 and get(-1) throws. Region code and name are the selected country's.
        try {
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
            reqAddress.setCity(city.getAvailable_regions().get(mCity.getSelectedItemPosition()).getName());
        } catch (Exception e) {
            reqAddress.setCity(".");
        }
        try {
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
            // The country id comes from the last accepted region reply, so it belongs to the
            // country whose regions are listed. It becomes "0" while city is null.
            reqAddress.setCountry_id(city.getId());
        } catch (Exception e) {
            reqAddress.setCountry_id("0");
        }
        reqAddress.setRegion(reqRegion);
        reqAddress.setId(0);
        reqAddress.setCustomer_id(0);
        ArrayList<String> street = new ArrayList<>();
        // For "12 Main", "Elm St" and "Bldg 4" this sends "12 Main@@@Elm St@@@Bldg 4", which
        // setObject splits back into the three fields.
        street.add(mAddress.getText().toString() + "@@@" + mAddressStreet.getText().toString() + "@@@" + mAddressBuilding.getText().toString());
        reqAddress.setStreet(street);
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
        reqAddress.setExtension_attributes(attributes);

        ReqCustomAttribute custom_attributes = new ReqCustomAttribute();
        custom_attributes.setAttribute_code("string");
        custom_attributes.setValue("string");

        ArrayList<ReqAddress> addresses = new ArrayList<>();
        addresses.add(reqAddress);
        // The customer is sent with exactly one address, built above.
        customer.setAddresses(addresses);
        customer.setWebsite_id(1);
        reqUpdateProfile.setCustomer(customer);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.PutEditProfile(Constants.CONTENT_TYPE, Constants.BEARER + application.getToken(), reqUpdateProfile);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The screen is left only when the server saved the profile; otherwise the form
                // stays with an error.
                dialogLoading.dismiss();
                Log.d("porjtynoyjtphktpy", response.code() + "");
                if (response.code() == 200)
                    getActivity().onBackPressed();
                else
                    new DialogWarning((AppCompatActivity) getActivity(), getString(R.string.lbl_error)).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the dialog closes but no warning is shown, and the form
                // stays open.
                dialogLoading.dismiss();
                Log.d("porjtynoyjtphktpy", "" + t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the finish label registers this fragment as its listener.
        switch (view.getId()) {
            case R.id.edit_profile_tv_finish:
                if (validator()) {
                    updateProfile();
                }
                break;
        }

    }

    private void getArgs(){
        // Without a profile argument nothing is fetched, and the form stays empty apart from the
        // spinners.
        if (getArguments() != null && getArguments().getSerializable("product_details") != null) {
            // This argument copy stays in the field and supplies the last name sent by
            // updateProfile. The fresh copy fetched by getInfo is only used to fill the views.
            profileInfo = (ProfileInfo) getArguments().getSerializable("product_details");
           getInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the toolbar back icon each time the fragment becomes visible again.
        MyHelper.changeToolBarIconBack(getActivity(), true);
    }
}
