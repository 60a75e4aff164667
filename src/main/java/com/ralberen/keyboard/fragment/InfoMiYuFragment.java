/*
 * Shows a web feed in a CommonWebView and sends navigation away from it to InfoMiYuAct.
 * onCreateView inflates the view and sets the intercept listener, and onViewCreated loads the
 * fixed feed URL. onResume resumes the web view, and onDestroy releases its JS helper and then
 * destroys the view.
 */
package com.ralberen.keyboard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralberen.keyboard.core.ScreenUtils2;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.InfoMiYuAct;
import com.ralberen.keyboard.view.CommonWebView;
import com.cyralin.llibrary.utils.ContextUtils;

public class InfoMiYuFragment extends BaseMiYuFragment {

    /**
     * Captured in onCreateView and reused for page loading and for building intents.
     */
    private Activity activity;
    private CommonWebView wvContent;
    private final String url = "https://cpu.baidu.com/1022/YOUR_APP_ID/i?pu=2&promotion_media_channel=YOUR_CHANNEL_ID";
    private final String host = "cpu.baidu.com";

    public void reload() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.activity = getActivity();
        // Inflated with a null parent, so the layout root's layout parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_info,null);
        initWebView(view);
        setupInterceptor();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wvContent.loadPage(activity,url);
    }

    private void initWebView(View view) {
        wvContent = (CommonWebView) view.findViewById(R.id.info_webview);
        ScreenUtils2.setStatusBarPadding(ContextUtils.getContext(),
                view.findViewById(R.id.info_fragment_leftbar));
    }

    private void setupInterceptor() {
        wvContent.setInterceptListener(new CommonWebView.InterceptListener() {
            @Override
            public boolean shouldIntercept(String url) {
                // An empty URL is not intercepted and is left to the web view.
                if(TextUtils.isEmpty(url)){
                    return false;
                }
                // pages outside the feed host, and detail pages, open in their own activity
                String urlHost = Uri.parse(url).getHost();
                // The host match ignores case. A feed-host URL containing "detail" opens
                // InfoMiYuAct, while other feed-host pages load in place. An unparseable URL has a
                // null host, which also counts as outside the feed.
                if(!host.equalsIgnoreCase(urlHost) || url.contains("detail")){
                    Intent intent = new Intent(activity, InfoMiYuAct.class);
                    intent.putExtra("intent_extra_url",url);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(wvContent!=null){
            wvContent.resumeWebView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(wvContent!=null){
            // The JS helper is released only when one exists, before the web view itself is
            // destroyed.
            if(wvContent.getJSHelper()!=null){
                wvContent.getJSHelper().release();
            }
            wvContent.destroyWebView();
        }
    }
}
