package com.ralberen.keyboard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Opened by the keyboard instead of its input view when the system's Android version is too old
 * for the keyboard ({@code DeviceUtils.isLowApiVersion}): it says so; a tap closes it.
 */
public class LowVersionApiMiYuAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);
        message.setText("当前系统版本过低，无法使用此输入法");
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(message);
    }
}
