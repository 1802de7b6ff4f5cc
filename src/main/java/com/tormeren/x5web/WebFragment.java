/*
 * Shows one web page in an AgentWeb view filling fl_container, with the toolbar title following
 * the page's title. Title and url come from the arguments set by newInstance. Links ending in
 * ".apk" go to the external browser. Resume, pause and view destruction are forwarded to the web
 * view. Back steps through the web history first, then closes the activity, opening the main
 * screen if nothing else is open.
 */
package com.tormeren.x5web;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.util.IntentUtil;
import com.just.agentweb.AgentWeb;

public class WebFragment extends BaseToolbarFragment {

    private FrameLayout container;
    private AgentWeb agentWeb;
    private String title;
    private String url;

    /**
     * The keys here must match those read back in onViewCreated.
     */
    public static WebFragment newInstance(String title, String url){
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_url",url);
        bundle.putString("web_title",title);
        webFragment.setArguments(bundle);
        return webFragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.web_fragment_web;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        container = (FrameLayout)findView(R.id.fl_container);
        Bundle bundle = getArguments();
        // Without arguments the host activity is finished.
        if(bundle!=null){
            title = bundle.getString("web_title");
            url = bundle.getString("web_url");
        }else {
            activity.finish();
        }
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // APK downloads are handed to the external browser
                if(url.endsWith(".apk")){
                    // The result of openBrowser becomes the return value, which tells the WebView
                    // whether the app took over the navigation.
                    return IntentUtil.openBrowser(activity,url);
                }else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The framework's default for this overload passes the request's URL to the string
                // overload, so the ".apk" check still applies here.
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) { }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // titleView comes from the toolbar base class and is checked for null before the
                // page title is set.
                if(titleView!=null){
                    titleView.setText(pageTitle);
                }
            }
        };
        // The web view fills the container with a progress bar in the accent colour, and url is
        // loaded as soon as it is built.
        agentWeb =  AgentWeb.with(this)
                .setAgentWebParent(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(R.color.colorAccent)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebViewClient(webViewClient)
                .setWebChromeClient(webChromeClient)
                .createAgentWeb()
                .ready()
                .go(url);
    }

    @Override
    public void onResume() {
        // agentWeb is only set in onViewCreated, so every lifecycle forward checks it for null.
        if(agentWeb!=null){
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if(agentWeb!=null){
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if(agentWeb!=null){
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            goBack();
        }
        // Returns true for every item, so menu items other than home are consumed without action.
        return true;
    }

    @Override
    public boolean activityBackPressed() {
        goBack();
        return true;
    }

    private void goBack(){
        if(agentWeb!=null){
            // back() returns false when the web view has no earlier page, and only then does the
            // activity close.
            if(!agentWeb.back()){
                finishOrGoHome();
            }
        }else{
            finishOrGoHome();
        }
    }

    private void finishOrGoHome(){
        int size = com.blankj.utilcode.util.ActivityUtils.getActivityList().size();
        // Last remaining activity: open the main screen before closing
        if(size<=1){
            ARouter.getInstance().build("/main/main").navigation();
        }
        activity.finish();
    }


}
