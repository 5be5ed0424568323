/*
 * Fetches a content page from the server and shows it under the app name as title, with the page's
 * HTML rendered as text. onCreateView enables the options menu and calls initController, which
 * finds the views and starts getAbout. A 200 response arriving while the screen is attached stores
 * the About object in a field, and setController renders it. onPrepareOptionsMenu hides the edit,
 * cart and search items, and onResume sets the toolbar title and back icon.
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

public class ContactUsFragment extends Fragment {
    View view;
    TextViewCustom mTitle, mFullText;
    ImageView mThumb;
    MyApp application;
    About about;
    DialogLoading dialogLoading;

    public ContactUsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        setHasOptionsMenu(true);

        initController();
        return view;
    }

    private void initController() {
        application = (MyApp) getActivity().getApplicationContext();
        mTitle = view.findViewById(R.id.contact_us_fragment_tv_title);
        mFullText = view.findViewById(R.id.contact_us_fragment_tv_full_text);
        mThumb = view.findViewById(R.id.contact_us_fragment_iv_thumb);

        dialogLoading = new DialogLoading(getActivity());
        getAbout();
    }

    private void getAbout() {
        // The page id follows the device locale, not the language stored by PrefManager. When
        // Locale.getDefault().getLanguage() equals Constants.EN the request uses "7", and
        // otherwise "8". The initial value matches the EN branch, so it is overwritten either way.
        String id = "7";

        if (Constants.EN.equals(Locale.getDefault().getLanguage())) {
            id = "7";
        } else {
            id = "8";

        }
        dialogLoading.show();
        Call<About> call = ApiClient.getClient().create(ApiInterface.class)
                .GetAbout(Constants.CONTENT_TYPE, Constants.BEARER + "YOUR_API_TOKEN", id);
        call.enqueue(new Callback<About>() {
            @Override
            public void onResponse(Call<About> call, Response<About> response) {
                // A non-200 response, or one that comes after the screen was left, leaves the text
                // empty; the loading dialog is dismissed either way.
                if (response.code() == 200 && getActivity() != null) {
                    about = response.body();
                    setController();
                }

                dialogLoading.dismiss();

            }

            @Override
            public void onFailure(Call<About> call, Throwable t) {
                Log.d("ergereg", "" + t.getMessage());

                dialogLoading.dismiss();
            }
        });
    }

    /**
     * A null About leaves both texts unchanged. The title always comes from the app_name string
     * rather than from the response.
     */
    private void setController() {

        if (about != null) {
            mTitle.setText(getActivity().getString(R.string.app_name));
            // On API 24 and above, fromHtml takes an explicit mode, here FROM_HTML_MODE_LEGACY.
            // Older versions use the single-argument form, which is deprecated from API 24 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mFullText.setText(Html.fromHtml(about.getContent(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mFullText.setText(Html.fromHtml(about.getContent()));
            }
        }
    }

    /**
     * Contact details need none of these actions, so all three are hidden before the default
     * handling runs.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // The title and back icon are set on every resume, so they are restored after another
        // screen has changed the toolbar.
        super.onResume();
        MyHelper.setToolBarTitle((MainActivity) getActivity(), getActivity().getString(R.string.lbl_contact_us));
        MyHelper.changeToolBarIconBack(getActivity(), true);
    }
}
