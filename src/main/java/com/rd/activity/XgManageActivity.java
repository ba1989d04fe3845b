/*
 * Lets the user switch three push categories on or off and saves the choice when leaving by back.
 * The stored string lists the disabled categories by letter (P pusher, M message, S system), so an
 * empty or missing string means all are enabled. onCreate reads the string into the switches, and
 * onBackPressed writes it back through UserSession.
 */
package com.rd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rd.model.ConfigType;
import com.rd.user.UserSession;
import com.rd.user.UserSettings;
import com.landerix.lib.R;

import me.imid.view.SwitchButton;

public class XgManageActivity extends Activity {

    private SwitchButton messageSwitch;
    private SwitchButton systemSwitch;
    private SwitchButton pusherSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xg_manage);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        ((TextView) findViewById(R.id.title_text)).setText(R.string.push_settings);

        pusherSwitch = (SwitchButton) findViewById(R.id.switch_pusher);
        messageSwitch = (SwitchButton) findViewById(R.id.switch_message);
        systemSwitch = (SwitchButton) findViewById(R.id.switch_system);

        UserSettings.getInstance();
        String pusher = UserSettings.getPusher();

        // With no stored value, all three switches start on.
        if (TextUtils.isEmpty(pusher)) {
            pusherSwitch.setChecked(true);
            messageSwitch.setChecked(true);
            systemSwitch.setChecked(true);
        } else {
            // Each check uses contains, so the letter anywhere in the string, in any order, turns
            // that switch off.
            if (!pusher.contains("P"))
                pusherSwitch.setChecked(true);
            else
                pusherSwitch.setChecked(false);
            if (!pusher.contains("M"))
                messageSwitch.setChecked(true);
            else
                messageSwitch.setChecked(false);
            if (!pusher.contains("S"))
                systemSwitch.setChecked(true);
            else
                systemSwitch.setChecked(false);
        }

    }

    @Override
    public void onBackPressed() {
        // Builds the string in M,S,P order with commas between. For example, message and pusher
        // off gives M,P, and all on gives an empty string.
        String config = "";
        if (!messageSwitch.isChecked()) {
            config = "M";
        }
        if (!systemSwitch.isChecked()) {
            if (!TextUtils.isEmpty(config))
                config = config + ",";
            config = config + "S";
        }

        if (!pusherSwitch.isChecked()) {
            if (!TextUtils.isEmpty(config))
                config = config + ",";
            config = config + "P";
        }

        // Saved before super.onBackPressed finishes the activity, so the title-bar back button
        // also stores it.
        UserSession.setUserConfig(ConfigType.PUSHER, config);

        super.onBackPressed();
    }
}
