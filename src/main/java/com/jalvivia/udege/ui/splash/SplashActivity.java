/*
 * Routes app start to the main screen when a stored user id exists and to the logon screen
 * otherwise, then finishes itself so Back does not return here.
 */
package com.jalvivia.udege.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import com.jalvivia.udege.ui.logon.LogonActivity;
import com.jalvivia.udege.ui.main.MainActivity;

import app.session.UserPrefs;
import androidx.appcompat.app.AppCompatActivity;

public final class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // -1 means no user has logged in yet
        if(UserPrefs.instance.userId != -1L){
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LogonActivity.class));
        }
        finish();
    }
}
