/*
 * At launch, skips the account choices when a login is stored: it opens MainActivity and closes
 * itself. Otherwise it shows three buttons that lead to login, account creation or the shop as a
 * guest.
 */
package com.mirilix.ithmar.ui.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.PrefManager;

/**
 * Launcher and account screen: log in, create an account or go on as a guest. A stored login goes
 * straight on to the shop.
 */
public class FirstScreenActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate so that the views built afterwards use that
        // language.
        MyHelper.setLocale(this);
        super.onCreate(savedInstanceState);
        if (new PrefManager().getIsLogedin(this)) {
            new MyHelper().callActivity(this, MainActivity.class);
            // Finishing takes this screen off the stack, so Back from the shop does not return
            // here. The return then skips inflating the layout.
            finish();
            return;
        }
        setContentView(R.layout.activity_first_screen);
        findViewById(R.id.first_screen_tv_login).setOnClickListener(this);
        findViewById(R.id.first_screen_tv_create_account).setOnClickListener(this);
        findViewById(R.id.first_screen_tv_guest).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_screen_tv_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.first_screen_tv_create_account:
                startActivity(new Intent(this, CreateAccountActivity.class));
                break;
            case R.id.first_screen_tv_guest:
                // Unlike the stored-login path, this screen is not finished, so Back from the shop
                // comes back to the choices.
                new MyHelper().callActivity(this, MainActivity.class);
                break;
            default:
                break;
        }
    }
}
