/*
 * Sends the user to MainActivity if the "isVTOPSignedIn" app preference is true, and to
 * LoginActivity otherwise, which includes when the preference is unset. The incoming action and
 * extras are passed on. The activity then finishes and shows nothing itself.
 */
package com.mitavan.studentcc.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mitavan.studentcc.helpers.AppHelper;

public class LauncherActivity extends AppCompatActivity { public final void onCreate(Bundle savedInstanceState) { Class<?> targetClass;

        Intent nextIntent;

        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();

        // Copying the action and extras lets the target activity act on whatever launched this
        // one.
        nextIntent = new Intent(); nextIntent.setFlags(603979776); if (intent != null) { if (intent.getAction() != null) { nextIntent.setAction(intent.getAction()); } if (intent.getExtras() != null) { nextIntent.putExtras(intent.getExtras()); } } Context context = this.getApplicationContext();

        if (AppHelper.getAppPrefs(context).getBoolean("isVTOPSignedIn", false)) { targetClass = MainActivity.class;

        } else { targetClass = LoginActivity.class;

        } nextIntent.setClass(this, targetClass);

        // finish() removes this activity, so going back does not return to it.
        this.startActivity(nextIntent); this.finish(); }

}
