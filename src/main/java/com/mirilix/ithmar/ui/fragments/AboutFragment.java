/*
 * Shows the about page. onCreateView inflates the layout and calls initController, which finds the
 * views and starts getAbout. getAbout fetches the page content for a language code while a loading
 * dialog is shown; a successful reply is stored in about. setController then writes the app name
 * as the title and renders the HTML content as formatted text. onPrepareOptionsMenu hides the
 * edit, cart and search actions, and onResume sets the toolbar title and back icon.
 */
package com.mirilix.ithmar.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.response.About;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.TextViewCustom;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutFragment extends Fragment {

    ImageView mThumb;
    TextViewCustom mTitle, mFullText;
    View view;
    DialogLoading dialogLoading;
    MyApp application;
    /**
     * Set only from a 200 reply; setController checks it for null.
     */
    About about;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_about, container, false);
        // Without this, onPrepareOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);
        initController();
        return view;
    }

    private void initController() {

        // The cast needs the app's Application object to be a MyApp, or it throws
        // ClassCastException.
        application = (MyApp) getActivity().getApplicationContext();
        mTitle = view.findViewById(R.id.about_fragment_tv_title);
        mFullText = view.findViewById(R.id.about_fragment_tv_full_text);
        mThumb = view.findViewById(R.id.about_fragment_iv_thumb);
        dialogLoading = new DialogLoading(getActivity());
        getAbout();

    }

    private void getAbout() {
        String lang;

        // Requests code "5" on an English device and "6" for every other language.
        if (Locale.getDefault().getLanguage().equals(Constants.EN)) {
            lang = "5";
        } else {
            lang = "6";
        }
        dialogLoading.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<About> call = apiService.GetAbout(Constants.CONTENT_TYPE, Constants.BEARER + "YOUR_API_TOKEN", lang);

        call.enqueue(new Callback<About>() {
            @Override
            public void onResponse(Call<About> call, Response<About> response) {
                // Only a 200 while the page is still shown fills it; otherwise the loader just
                // closes.
                if (response.code() == 200 && getActivity() != null) {

                    about = response.body();
                    setController();
                }
                // The loader closes after every response, including non-200 ones and ones that
                // arrive after the fragment has left its activity.
                dialogLoading.dismiss();

            }

            @Override
            public void onFailure(Call<About> call, Throwable t) {
                Log.d("ergereg", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }

    private void setController() {

        // A 200 reply with no body leaves the title and text untouched.
        if (about != null) {
            mTitle.setText(getActivity().getString(R.string.app_name));

            // API 24 and later take the mode flag; older versions have only the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mFullText.setText(Html.fromHtml(about.getContent(), Html.FROM_HTML_MODE_LEGACY));

            } else { // or for older api

                mFullText.setText(Html.fromHtml(about.getContent()));
            }

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hidden while the menu is being prepared, so the actions stay hidden each time the menu
        // is shown with this fragment.
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title and back icon return when the user comes back to this
        // page; the cast requires the host to be MainActivity.
        MyHelper.setToolBarTitle(((MainActivity) getActivity()), getActivity().getString(R.string.lbl_about_itmar));
        MyHelper.changeToolBarIconBack(getActivity(), true);

    }
}
