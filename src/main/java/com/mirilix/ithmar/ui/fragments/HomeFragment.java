/*
 * Builds the home screen: an auto-scrolling image slider with one indicator dot per page, and a
 * list built from the child categories of the first category the server returns. onCreateView
 * looks up the views first. If the user is logged in and the stored token is short, it asks for a
 * new token before loading the categories. Otherwise it loads the categories directly, and the
 * slider request goes out alongside either path. The token and category requests are kept in
 * fields so that onPause can cancel them and onResume can resend the one that was cancelled before
 * the list arrived.
 */
package com.mirilix.ithmar.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.adapters.CategoryListAdapter;
import com.mirilix.ithmar.adapters.ImageSliderAdapter;
import com.mirilix.ithmar.model.request.ReqCustomerToken;
import com.mirilix.ithmar.model.response.CategoryList;
import com.mirilix.ithmar.model.response.ImagesSlider;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.utility.AutoScrollViewPager;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.PrefManager;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    /**
     * Root view inflated in onCreateView. initControllers finds every child view through it, so it
     * must be set before initControllers runs.
     */
    private View view;

    private DialogLoading dialogLoading;
    private AutoScrollViewPager mIntroImages;
    private ImageSliderAdapter mImgSliderAdapter;
    private LinearLayout pager_indicator;

    /**
     * One dot per slider page, built in setUiPageViewController. Until the slider reply arrives,
     * dotsCount stays 0, so onResume does not start auto-scroll.
     */
    private ImageView[] dots;
    private int dotsCount;

    private int currentPage = 0;
    private RecyclerView recyclerView;

    MyApp myApp;
    Call<String> callString;
    private Call<ArrayList<CategoryList>> callCategoryList;
    private Call<ResponseBody> callResponseBody;

    /**
     * Stays null until a category reply with code 200 arrives. onResume uses null to tell that the
     * list has not loaded yet.
     */
    private ArrayList<CategoryList> categoryList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);

        // Must run before the login branch because it sets myApp and dialogLoading, which getToken
        // and getList use at once.
        initControllers();

        if (new PrefManager().getIsLogedin(getActivity())) {
            // A stored token this short is treated as missing and requested again
            if (myApp.getToken().length() < 9) {
                getToken();
            } else {
                getList();
            }
        } else {
            getList();
        }
        // The slider request does not depend on login or on the category result. It is not kept in
        // a field, so onPause does not cancel it.
        getSlider();
        return view;
    }

    private void getSlider() {
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        ai.GetSliderImages(Constants.CONTENT_TYPE, Constants.BEARER + "YOUR_API_TOKEN").enqueue(new Callback<ArrayList<ImagesSlider>>() {
            @Override
            public void onResponse(Call<ArrayList<ImagesSlider>> call, Response<ArrayList<ImagesSlider>> response) {
                // The body is passed on even when the response is not successful, so imagesSliders
                // can be null when it reaches the adapter. A reply after the screen was left is
                // dropped.
                if (getActivity() != null)
                    fitchImageSlider(response.body());
            }

            @Override
            public void onFailure(Call<ArrayList<ImagesSlider>> call, Throwable t) {

            }
        });

    }

    /**
     * Attaches the adapter, starts at page 0, adds a page listener that moves the highlighted dot,
     * and then builds the dots. Any exception while building the dots is printed and swallowed, so
     * the slider can still show without indicators.
     */
    private void fitchImageSlider(ArrayList<ImagesSlider> imagesSliders) {

        mImgSliderAdapter = new ImageSliderAdapter(getActivity(), imagesSliders);
        mIntroImages.setAdapter(mImgSliderAdapter);
        mIntroImages.setCurrentItem(0);

        mIntroImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    for (int i1 = 0; i1 < dotsCount; i1++) {
                        dots[i1].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    }
                    dots[position].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.selecteditem_dot));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        try {
            setUiPageViewController();
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The dot count comes from the adapter, and one ImageView per page is added to
     * pager_indicator. Dot 0 then starts out selected. With zero pages, dots[0] throws, and
     * fitchImageSlider catches it. Auto-scroll at 5000 ms starts only when there are at least 2
     * pages, because a single page has nothing to scroll to.
     */
    private void setUiPageViewController() {
        dotsCount = mImgSliderAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            // The getDrawable overload that takes a theme exists from API 21. Older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dots[i].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nonselecteditem_dot, getActivity().getTheme()));
            } else {
                dots[i].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes pixels, so each dot gets 4 px on its left and right.
            params.setMargins(4, 0, 4, 0);
            pager_indicator.addView(dots[i], params);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dots[0].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.selecteditem_dot, getActivity().getTheme()));
        } else {
            dots[0].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.selecteditem_dot));
        }
        if (dotsCount > 1) {
            mIntroImages.startAutoScroll(5000);
        }
    }

    /**
     * Users who signed in through a social login skip the token request and go straight to the
     * category list. Otherwise the stored username and password are posted, and a 200 reply body
     * becomes the new token in MyApp.
     */
    private void getToken() {
        if (!new PrefManager().getIsFromSocial(getActivity())) {
            dialogLoading.show();
            ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
            final ReqCustomerToken reqCustomerToken = new PrefManager().getUsernameAndPasswordLOGIN(getActivity());

            callString = ai.CustomerToken(reqCustomerToken, Constants.CONTENT_TYPE);

            callString.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.d("onResponse", "" + response.code());
                    // Only a 200 carries a token to keep; the categories load either way.
                    if (response.code() == 200) {
                        myApp.setToken("" + response.body());
                        // The login is saved through MyHelper using the same credentials and the
                        // app object that now holds the new token.
                        new MyHelper().SaveLogin((AppCompatActivity) getContext(), reqCustomerToken, myApp);
                    }
                    // The list is requested only after the token request has answered; on a
                    // network failure the list is never loaded.
                    getList();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.d("onFailure", "" + t.getMessage());
                    // Closes the dialog opened at the start of getToken, since getList will not
                    // run to close it.
                    dialogLoading.dismiss();
                }
            });
        } else {
            getList();
        }
    }

    private void initControllers() {
        dialogLoading = new DialogLoading(getActivity());
        recyclerView = view.findViewById(R.id.home_fragment_rv);
        mIntroImages = view.findViewById(R.id.pager_introduction);
        pager_indicator = view.findViewById(R.id.viewPagerCountDots);
        // The application object holds the token shared with other screens, such as the product
        // screen that sends it as a bearer token.
        myApp = (MyApp) getActivity().getApplicationContext();
    }

    /**
     * Shows only the children of list.get(0), so the list must hold at least one category. Nested
     * scrolling is turned off so the RecyclerView does not pass nested scroll events to a
     * scrolling parent.
     */
    void setRecyclerView(ArrayList<CategoryList> list) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CategoryListAdapter((AppCompatActivity) getActivity(), list.get(0).getChildren_data()));
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void getList() {
        dialogLoading.show();
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        // Only a device language equal to Constants.EN gets EN, and every other language falls
        // back to AR. For example, a French device requests AR.
        String language = Locale.getDefault().getLanguage().equals(Constants.EN) ? Constants.EN : Constants.AR;
        callCategoryList = ai.GetCategoriesList(Constants.CONTENT_TYPE, Constants.BEARER + "YOUR_API_TOKEN", language);
        callCategoryList.enqueue(new Callback<ArrayList<CategoryList>>() {
            @Override
            public void onResponse(Call<ArrayList<CategoryList>> call, Response<ArrayList<CategoryList>> response) {
                Log.d("onResponse", "" + response.code());
                // A reply other than 200 leaves categoryList null and the list empty, and the
                // dialog still closes below.
                if (response.code() == 200) {
                    categoryList = response.body();
                    setRecyclerView(categoryList);
                }
                dialogLoading.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<CategoryList>> call, Throwable t) {
                Log.d("onFailure", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }


    private void getListByID(final String id) {
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);

        callResponseBody = ai.GetCategoriesListByID(Constants.CONTENT_TYPE, "Bearer YOUR_API_TOKEN", id);
        callResponseBody.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("onResponse", "" + response.code());
                if (response.code() == 200) {
                    Log.d("response.code", String.valueOf(response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("onFailure", "" + t.getMessage());
            }
        });
    }

    @Override
    public void onPause() {
        // Auto-scroll stops while the screen is not visible. onResume restarts it when there are
        // at least 2 pages.
        mIntroImages.stopAutoScroll();
        super.onPause();
        // With Retrofit, cancelling an enqueued call reports through its onFailure. The handlers
        // in getToken and getList then close the loading dialog.
        if (callString != null) {
            callString.cancel();
        }

        if (callCategoryList != null) {
            callCategoryList.cancel();
        }

        if (callResponseBody != null) {
            callResponseBody.cancel();
        }
    }

    @Override
    public void onResume() {
        if (dotsCount > 1) {
            mIntroImages.startAutoScroll(5000);
        }
        // A category or token request that onPause cancelled before the list came is sent again.
        if (categoryList == null && callCategoryList != null && callCategoryList.isCanceled()) {
            getList();
        } else if (categoryList == null && callString != null && callString.isCanceled()) {
            getToken();
        }

        // Resets the toolbar to the app name and hides the back icon, because the product screen
        // sets its own title and shows the back icon.
        MyHelper.setToolBarTitle((MainActivity) getActivity(), getActivity().getString(R.string.app_name));
        MyHelper.changeToolBarIconBack(getActivity(), false);
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The edit action is hidden on this screen.
        menu.findItem(R.id.action_edit).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    private void startTimer() {
    }

    private void stopTimer() {
    }
}
