/*
 * Lists the signed-in user's billing history using two chained requests. initObjects starts
 * getCustomerId, which shows a loading dialog and fetches the profile with the stored token. A 200
 * reply with a body leads to getHistory, while any other code shows the error body in a
 * DialogWarning. getHistory fetches the history list for the device language and passes a 200
 * reply to setRecyclerView, which installs a BillingHistoryAdapter. Both requests use the same
 * loading dialog, and each of their callbacks dismisses it.
 */
package com.mirilix.ithmar.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.adapters.BillingHistoryAdapter;
import com.mirilix.ithmar.model.response.BillingHistory;
import com.mirilix.ithmar.model.response.ProfileInfo;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingHistoryFragment extends Fragment {
    View view;
    RecyclerView mRecyclerView;
    /**
     * Supplies the token sent as bearer credentials in both requests.
     */
    MyApp myApp;
    DialogLoading dialogLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_billing_history, container, false);

        initObjects();
        // Enables the onPrepareOptionsMenu callback that hides the edit, cart and search actions.
        setHasOptionsMenu(true);
        return view;
    }

    private void initObjects() {
        mRecyclerView = view.findViewById(R.id.fragment_billing_history_recycler_view);
        dialogLoading = new DialogLoading(getActivity());
        myApp = (MyApp) getActivity().getApplicationContext();

        // Loading starts as soon as the view exists; this must follow inflation because the
        // recycler view is read from it.
        getCustomerId();
    }

    private void getCustomerId() {
        dialogLoading.show();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ProfileInfo> call = apiService.GetCustomerInfo(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken());

        call.enqueue(new Callback<ProfileInfo>() {
            @Override
            public void onResponse(Call<ProfileInfo> call, Response<ProfileInfo> response) {
                Log.d("ojoiwg", response.code() + "nno");
                // Only 200 counts as success; a 401, for example, goes to the warning branch and
                // shows the raw error text.
                if (response.code() == 200) {
                    ProfileInfo profileInfo = response.body();

                    if (profileInfo != null) {
                        // The profile's id is converted to a string before it is passed on.
                        getHistory(String.valueOf(profileInfo.getId()));
                    }
                } else if (getActivity() != null) {

                    // The warning needs an attached activity, so a reply that arrives after the
                    // fragment has left shows nothing; an IOException while reading the error body
                    // is only printed.
                    try {
                        new DialogWarning((AppCompatActivity) getActivity(), response.errorBody().string()).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every profile response, whatever its code.
                dialogLoading.dismiss();
            }

            @Override
            public void onFailure(Call<ProfileInfo> call, Throwable t) {
                // A network failure only closes the loader, with no message to the user.
                dialogLoading.dismiss();
            }
        });

    }

    private void getHistory(String customerId) {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        String lang;
        // An English device sends the English code; every other language sends the Arabic one.
        if (Locale.getDefault().getLanguage().equals(Constants.EN)) {
            lang = Constants.EN;
        } else {
            lang = Constants.AR;
        }
        Call<ArrayList<BillingHistory>> call = apiService.GetHistory(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken(), lang);
        call.enqueue(new Callback<ArrayList<BillingHistory>>() {
            @Override
            public void onResponse(Call<ArrayList<BillingHistory>> call, Response<ArrayList<BillingHistory>> response) {
                Log.d("wreger", response.code() + "");
                // A non-200 reply installs no list and only closes the loader.
                if (response.code() == 200) {
                    setRecyclerView(response.body());

                }

                dialogLoading.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<BillingHistory>> call, Throwable t) {
                Log.d("wreger", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }

    private void setRecyclerView(ArrayList<BillingHistory> body) {
        // Each call installs a new adapter; the host is cast to AppCompatActivity for it.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(new BillingHistoryAdapter((AppCompatActivity) getActivity(), body));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the title and back icon are restored on returning here; the cast
        // requires the host to be MainActivity.
        MyHelper.setToolBarTitle(((MainActivity) getActivity()), getActivity().getString(R.string.lbl_billing_history));
        MyHelper.changeToolBarIconBack(getActivity(), true);

    }
}
