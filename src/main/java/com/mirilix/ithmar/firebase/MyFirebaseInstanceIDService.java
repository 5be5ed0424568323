/*
 * Logs the Firebase registration token each time the instance ID service reports a refresh. The
 * token is only written to logcat under the class tag; this service does not send it elsewhere.
 */
package com.mirilix.ithmar.firebase;

import android.util.Log;

import com.mirilix.ithmar.model.response.CategoryList;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    Call<CategoryList> callCategoryList;

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }
}
