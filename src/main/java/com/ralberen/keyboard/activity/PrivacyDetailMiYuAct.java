package com.ralberen.keyboard.activity;

import android.os.Bundle;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.AgreementUrls;
import com.cyralin.llibrary.utils.text.StringUtils;

/**
 * The privacy policy in full, opened from the policy prompt's privacy link: the policy page in the
 * app's web page host, under its title.
 */
public class PrivacyDetailMiYuAct extends WebBaseMiYuAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", StringUtils.getString(R.string.user_protocol));
        getIntent().putExtra("url", AgreementUrls.USER_PROTOCOL_URL);
        super.onCreate(savedInstanceState);
    }
}
