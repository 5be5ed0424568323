/*
 * Loads the signed-in customer's profile and shows name, email, phone, billing address, city and
 * country in text views. It sends two requests in a fixed order: getSpinnerCountry fetches the
 * country list, and only after a 200 answer does it call getInfo. This order lets setObject turn
 * the profile's country id into a readable name. The edit menu action passes the loaded profile to
 * EditProfileFragment. profileInfo and arrayListCountry are shared between the callbacks and the
 * menu handler.
 */
package com.mirilix.ithmar.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.response.Country;
import com.mirilix.ithmar.model.response.ProfileInfo;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.TextViewCustom;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.mirilix.ithmar.utility.Constants.BEARER;
import static com.mirilix.ithmar.utility.Constants.CONTENT_TYPE;

public class ProfileFragment extends Fragment {

    View view;
    TextViewCustom mName,mEmail,mPhone,mBillingAddress,mCountry,mCity;
    MyApp application;
    /**
     * Set only after a 200 profile response; stays null until then, and onOptionsItemSelected
     * checks for that.
     */
    ProfileInfo profileInfo;
    DialogLoading dl;
  /**
   * Filled by the country request before the profile request starts, and used by setObject to look
   * up the country name.
   */
  ArrayList<Country> arrayListCountry;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_profile,container,false);
        setHasOptionsMenu(true);
        initControls();
        getSpinnerCountry();
        return view;
    }

    private void initControls() {
        mName=view.findViewById(R.id.profile_fragment_tv_name);
        mEmail=view.findViewById(R.id.profile_fragment_tv_email);
        mPhone=view.findViewById(R.id.profile_fragment_tv_phone);
        mBillingAddress=view.findViewById(R.id.profile_fragment_tv_billing_address);
        mCity=view.findViewById(R.id.profile_fragment_tv_city);
        mCountry=view.findViewById(R.id.profile_fragment_tv_country);
        // Uses the application object for its stored token, which getInfo sends as the bearer
        // credential.
        application= (MyApp) getActivity().getApplicationContext();

    }
    /**
     * Creates and shows a new loading dialog, then requests the customer info with the stored
     * token; only a 200 answer updates the views, and any other code or failure just closes the
     * dialog.
     */
    public void getInfo() {
        dl = new DialogLoading(getActivity());
        dl.show();
        ApiInterface api= ApiClient.getClient().create(ApiInterface.class);
        api.GetCustomerInfo(CONTENT_TYPE, BEARER+application.getToken()).enqueue(new Callback<ProfileInfo>() {
            @Override
            public void onResponse(Call<ProfileInfo> call, Response<ProfileInfo> response) {
                dl.dismiss();
                Log.d("onResponse",""+response.code());
                if(response.code()==200)
                {
                    profileInfo=response.body();
                    setObject(profileInfo);
                }
            }

            @Override
            public void onFailure(Call<ProfileInfo> call, Throwable t) {
                dl.dismiss();
                Log.d("onFailure","" + t.getMessage());
            }
        });
    }
    /**
     * Each address field is set inside its own try block, so a missing address list or an empty
     * street or city leaves that one view unchanged without stopping the fields after it. Only the
     * first address is read.
     */
    private void setObject(ProfileInfo o)
    {
        mName.setText(o.getFirstname());
        mEmail.setText(o.getEmail());
        try {
            mPhone.setText(o.getAddresses().get(0).getTelephone()); } catch (Exception e) {e.printStackTrace();}
        try{
            // The street is stored with "@@@" between its parts, so "12 Main St@@@Block 4" is
            // shown as "12 Main St, Block 4".
            mBillingAddress.setText(o.getAddresses().get(0).getStreet().get(0).replace("@@@",", "));

        }
        catch (Exception e) {e.printStackTrace();}

        try {

            // The city is shown only when it is longer than two characters and does not contain
            // "string"; a two-letter value such as "NY" is skipped.
            if(o.getAddresses().get(0).getCity().length()>2 ){
                if(!o.getAddresses().get(0).getCity().contains("string"))
            mCity.setText(o.getAddresses().get(0).getCity());}
        } catch (Exception e) {e.printStackTrace();}
        try
        {
            // Compares the profile's country id with each country's id and shows the English full
            // name of the first match; if no id matches, the country view keeps its text.
            for(int i=0;i<arrayListCountry.size();i++)
                if(o.getAddresses().get(0).getCountry_id().equals(arrayListCountry.get(i).getId()))
                {
                    mCountry.setText(arrayListCountry.get(i).getFull_name_english());
                    break;
                }

        }
        catch (Exception e) {e.printStackTrace();}


    }
    /**
     * Requests all countries without a token and starts getInfo only on a 200 answer. If this
     * request fails or returns another code, the profile is never requested.
     */
    private void getSpinnerCountry() {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        api.GetAllCountriesList(CONTENT_TYPE).enqueue(new Callback<ArrayList<Country>>() {
            @Override
            public void onResponse(Call<ArrayList<Country>> call, Response<ArrayList<Country>> response) {
                Log.d("noijp",""+response.code());
                if (response.code() == 200) {
                    arrayListCountry = response.body();
                    getInfo();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Country>> call, Throwable t) {
                Log.d("noijp","" + t.getMessage());
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the cart and search actions and shows edit, which the other fragments hide.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.action_edit)
        {
            Bundle bundle=new Bundle();
            // If the profile has not loaded yet, the edit screen opens with an empty bundle and
            // gets no "product_details" entry.
            if(profileInfo!=null)
                bundle.putSerializable("product_details",profileInfo);
            new FragmentHelper().fragmentReplacerWithBundle(getActivity(),new EditProfileFragment(),bundle);
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyHelper.changeToolBarIconBack(getActivity(),true);
        MyHelper.setToolBarTitle((MainActivity)getActivity(),getActivity().getString(R.string.lbl_profile));
    }
}
