/*
 * A floating window that hosts a WebView on pageUrl, with a progress bar, back, forward, reload,
 * open-in-browser and close controls. The loaded page can call importCFG through a JavaScript
 * bridge named "Android". The call is acted on only while the current page's scheme and host match
 * pageUrl. When it is, the link is split into a download URL and a filename, and saveConfig
 * downloads, parses and stores the config inside an Observable. An overlay shows whether the
 * import is running, succeeded or failed. currentPageUrl is written by the WebViewClient and read
 * on the bridge thread. configImported makes remove() ask the device to refresh game configs once
 * an import has started.
 */
package com.tormeren.float_window.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motionelf.DeviceProtocol;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.ui.LogHelper;
import com.tormeren.base.util.IntentUtil;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.float_window.R;
import com.tormeren.net.SimpleObserver;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.just.agentweb.AgentWebView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

public class AgentWebFloatView extends FloatViewBase {

  private final String pageUrl;
  /**
   * When true, the placeholder around the content is shown and tapping it closes the window; when
   * false it is GONE and takes no taps.
   */
  private final boolean showPlaceHolder;
  private final String packageName;
  /**
   * Passed to setFirstEntity as mode + 1; the value 2 makes importCFG refuse and show the
   * not-supported text instead.
   */
  private final int mode;

  private AgentWebView webView;
  private ProgressBar progressBar;
  private ImageButton backButton;
  private ImageButton frontButton;
  private ImageButton forwardButton;
  private ImageButton refreshButton;
  private ImageButton closeButton;
  private FrameLayout placeHolder;
  // 加载配置
  private RelativeLayout loadingLayout;
  private ProgressBar loadingProgress;
  private TextView loadingStateText;
    /**
     * Set once an import passes the host and mode checks and never cleared, so every later
     * remove() sends the device refresh, even when the import failed.
     */
    private boolean configImported = false;
  /**
   * Volatile because onPageStarted writes it while importCFG, running on the WebView's JavaScript
   * bridge thread, reads it through isOnPageHost.
   */
  private volatile String currentPageUrl;

  /**
   * 网页浮窗
   *
   * @param pageUrl         url
   * @param showPlaceHolder 点击其他区域是否关闭当前浮窗
   */
  public AgentWebFloatView(Context context, String pageUrl, boolean showPlaceHolder, String packageName, int mode) {
    super(context);
    this.pageUrl = pageUrl;
    this.showPlaceHolder = showPlaceHolder;
    this.packageName = packageName;
    this.mode = mode;
    // Must come after the field assignments, because initWindowManager reads showPlaceHolder and
    // pageUrl.
    initWindowManager();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void initWindowManager() {
    super.initWindowManager();
    layoutType = 1;
    inflateView(R.layout.float_layout_view_webview);
    webView = view.findViewById(R.id.agent_web_view);
    progressBar = view.findViewById(R.id.pb_progress);
    backButton = view.findViewById(R.id.ib_back);
    frontButton = view.findViewById(R.id.ib_front);
    forwardButton = view.findViewById(R.id.ib_forward);
    refreshButton = view.findViewById(R.id.ib_refresh);
    closeButton = view.findViewById(R.id.ib_close);
    placeHolder = view.findViewById(R.id.fl_place_holder);
    // 加载配置
    loadingLayout = view.findViewById(R.id.rl_loading);
    loadingProgress = view.findViewById(R.id.pb_loading);
    loadingStateText = view.findViewById(R.id.tv_loading_state);

    // Both history buttons start disabled; onProgressChanged re-evaluates them each time a load
    // reaches 100.
    backButton.setEnabled(false);
    frontButton.setEnabled(false);

    placeHolder.setOnClickListener(this::onPlaceHolderClick);
    backButton.setOnClickListener(this::onBackClick);
    // frontButton goes forward in history, while forwardButton opens the browser; the handler
    // names, not the field names, tell what each one does.
    frontButton.setOnClickListener(this::onForwardClick);
    forwardButton.setOnClickListener(this::onRefreshOpenBrowser);
    refreshButton.setOnClickListener(this::onReloadClick);
    closeButton.setOnClickListener(this::onCloseClick);


    if (showPlaceHolder) {
      placeHolder.setVisibility(View.VISIBLE);
    } else {
      placeHolder.setVisibility(View.GONE);
    }

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setAllowFileAccess(true);
    //让webView支持加载http图片
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Runs for every navigation, including links loaded by shouldOverrideUrlLoading, so it
        // always holds the page the bridge call can come from.
        currentPageUrl = url;
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //响应页面中的链接Url   返回true : 表示该链接的打开动作由用户自己定义    false : 打开动作由webView打开
        view.loadUrl(url);
        return true;
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Any value below 100 shows the bar again. At 100 it hides and the back and forward
        // buttons follow canGoBack and canGoForward.
        progressBar.setProgress(newProgress);
        if (newProgress == 100) {
          progressBar.setVisibility(View.GONE);
          if (webView.canGoBack()) {
            backButton.setEnabled(true);
          } else {
            backButton.setEnabled(false);
          }
          if (webView.canGoForward()) {
            frontButton.setEnabled(true);
          } else {
            frontButton.setEnabled(false);
          }
        } else {
          progressBar.setVisibility(View.VISIBLE);
        }
      }
    });
    /**
     * 给WebView加上网页中可以回调到java代码中的方法
     */
    webView.addJavascriptInterface(new WebImportBridge(), "Android");
    webView.loadUrl(pageUrl);
  }

  private void onPlaceHolderClick(View view) {
    remove();
  }

  private void onBackClick(View view) {
    if (webView.canGoBack()) {
      webView.goBack();
    }
  }

  //前进
  private void onForwardClick(View view) {
    if (webView.canGoForward()) {
      webView.goForward();
    }
  }

  //浏览器中打开
  private void onRefreshOpenBrowser(View view) {
    // Opens the initial pageUrl, not the page the user has navigated to.
    IntentUtil.openBrowser(context, pageUrl);
  }

  //刷新
  private void onReloadClick(View view) {
    webView.reload();
  }

  //关闭
  private void onCloseClick(View view) {
    remove();
  }

  /**
   * True only when both URLs are non-null, pageUrl has a scheme, the schemes match ignoring case
   * and the hosts are equal; path, query and port are not compared. A page on the same host with
   * another path passes, while the same host over a different scheme fails.
   */
  private boolean isOnPageHost() {
    String current = currentPageUrl;
    if (current == null || pageUrl == null) return false;
    Uri expected = Uri.parse(pageUrl);
    Uri actual = Uri.parse(current);
    return expected.getScheme() != null
            && expected.getScheme().equalsIgnoreCase(actual.getScheme())
            && TextUtils.equals(expected.getHost(), actual.getHost());
  }

    /**
     * Its methods run on the WebView's JavaScript bridge thread rather than the UI thread, so each
     * view change is posted through handler instead of being done inline.
     */
    public class WebImportBridge {

        private void hideLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        private void showLoading() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingStateText.setText(R.string.config_importing);
        }

        private void showUnsupported() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.INVISIBLE);
            loadingStateText.setText(R.string.game_pad_half_not_support);
            // The not-supported text stays for 1200 ms, then the whole overlay is hidden.
            handler.postDelayed(() -> {
                hideLoading();
            }, 1200);
        }

        @JavascriptInterface
        public void importCFG(String data, String name) {
            LogHelper.logWithoutTag("Url:" + data + " name:" + name);

            if (!isOnPageHost()) {
                return;
            }

            if (mode == 2) {
                LogHelper.logWithoutTag("半柄暂不支持导入配置");
                handler.post(this::showUnsupported);
                return;
            }
            // Set before the link is parsed, so a later failure or a missing filename still makes
            // remove() send the refresh.
            configImported = true;
            handler.post(this::showLoading);
            //解析出文件名
            int end = data.indexOf("?");
            String url = data.substring(0, end);
            //解析参数
            String params = data.substring(end + 1);
            // Guava's key-value splitter throws IllegalArgumentException when a pair lacks "=" or
            // a key appears twice, and that exception is not caught here.
            Map<String, String> splitter = Splitter.on("&")
                    .withKeyValueSeparator("=").split(params);

            if (splitter.containsKey("filename")) {
                String filename = splitter.get("filename");
                //导入配置
                importConfig(url, URLDecoder.decode(filename));
            }
        }
    }

  /**
   * The success path refreshes the game config, shows the success text, hides the overlay after
   * 1200 ms and removes the window after 1500 ms. The error path shows the failure text for 1200
   * ms and leaves the window open.
   */
  private void importConfig(String url, String filename) {
    Observable.create((ObservableOnSubscribe) e -> saveConfig(url, filename, e)).compose(RxUtils.applyIo2MainSchedulers()).subscribe(new SimpleObserver<Object>() {

      @Override
      public void onNext(Object value) {
        super.onNext(value);
      }

        @Override
        public void onComplete() {
            super.onComplete();
            LogHelper.logWithoutTag("添加配置成功！！！success！！！！");
            ConfigManager.refreshGameConfig(context);
            handler.post(this::showSuccessState);
            handler.postDelayed(this::hideLoadingLayer, 1200);
            // The 1500 ms delay comes after the 1200 ms hide, so the overlay is gone before the
            // window closes; remove() then sends the device refresh because configImported is set.
            handler.postDelayed(this::closeAfterImport, 1500);
        }

        private void showSuccessState() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.INVISIBLE);
            loadingStateText.setText(R.string.config_import_success);
        }

        private void hideLoadingLayer() {
            loadingLayout.setVisibility(View.GONE);
        }

        private void closeAfterImport() {
            remove();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            LogHelper.logErrorWithoutTag("添加配置失败error:", e);
            handler.post(this::showFailedState);
            // No removal is scheduled here, so the web page stays usable for another attempt.
            handler.postDelayed(this::hideFailedLayer, 1200);
        }

        private void showFailedState() {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.INVISIBLE);
            loadingStateText.setText(R.string.config_improt_failed);
        }

        private void hideFailedLayer() {
            loadingLayout.setVisibility(View.GONE);
        }
    });
    }

    @Override
    public void remove() {
        // The window is removed first; the device refresh is sent only if an import was attempted.
        super.remove();
        if(configImported) DeviceProtocol.sendRefreshGameConfig(context);
    }

  /**
   * An IOException from the download escapes the lambda, and Observable.create delivers it to
   * onError. A null parse result is reported as a bare Throwable. On success the entity is titled,
   * placed in the local list, saved, and then true is emitted before completion.
   */
  private void saveConfig(String url, String filename, ObservableEmitter<Boolean> e) throws IOException {
    String packageName = this.packageName;
    CFGEntity entity = ConfigManager.readLegacyConfig(ConfigManager.downloadConfigFile(url), filename, packageName);
    if (entity == null) {
      e.onError(new Throwable());
    } else {
      //设置title
        int dotIndex = filename.indexOf(".");
        String title = dotIndex >= 0 ? filename.substring(0, dotIndex) : filename;
      ConfigManager.applyEntityTitle(entity, !Strings.isNullOrEmpty(title) ? title : filename, packageName);
      CFGEntityList cfgEntityList = ConfigManager.loadLocalConfig(packageName);
      // When the package has no saved list, a new empty one takes the imported entity.
      if (cfgEntityList == null) cfgEntityList = new CFGEntityList();

      // setFirstEntity counts 0/1 gamepad, 2 keyboard and mouse, 3 v1: one more than the mode.
      ConfigManager.setFirstEntity(cfgEntityList, mode + 1, entity);

      // Saved only after the entity is in place, so a failure before this line leaves the stored
      // list untouched.
      ConfigManager.saveLocalConfig(cfgEntityList, packageName);
      e.onNext(true);
      e.onComplete();
    }
  }
}
