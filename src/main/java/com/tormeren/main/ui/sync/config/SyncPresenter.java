/*
 * Keeps a per-game cache of local and cloud configuration entries and builds Rx streams that load,
 * delete, rename, import and share them, handing each stream to the SyncView to subscribe. The two
 * list fields are the shared state: index-based calls such as deleting, renaming, matching,
 * downloading and uploading read them by position. So the lists must have been loaded first, and
 * indexes refer to the order the view last received. Sharing is a chain: uploadLocalConfig exports
 * and uploads the file, and the view gets the upload status with the URL filled in. After that,
 * submitConfigUpload or reportUploadedConfigs can send the metadata to the server.
 */
package com.tormeren.main.ui.sync.config;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.DBManager;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.ConfigShareResult;
import com.tormeren.data.bean.ConfigUploadBean;
import com.tormeren.data.bean.EntitySimpleConfig;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.bean.GameBean_;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.UserManager;
import com.tormeren.main.GameApi;
import com.tormeren.net.ApiClient;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.SimpleObserver;
import com.upyun.library.utils.UpYunUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncPresenter {

  private final SyncContract.SyncView view;

  /**
   * Cache of the current game's local entries in the order last emitted; replaced by
   * loadLocalConfigs and edited in place by the delete, rename and select-mode calls.
   */
  private ArrayList<EntitySimpleConfig> localConfigs = new ArrayList<>();
  /**
   * Cache of the current game's cloud entries from the last list response; positions passed in by
   * the view index into it.
   */
  private List<CloudConfigBean> cloudConfigs = new ArrayList<>();

  public SyncPresenter(SyncContract.SyncView view) {
    this.view = view;
  }

  /**
   * Queries games flagged installed in the ObjectBox store; RxQuery emits the current results and
   * emits again when they change, and each emission is converted to display beans.
   */
  public void loadLocalGames() {
    Observable<ArrayList<LocalGameBean>> observable = io.objectbox.rx.RxQuery
      .observable(DBManager.getInstance().getBoxStore()
        .boxFor(GameBean.class).query()
        .equal(GameBean_.installed, true)
        .build())
      .map((Function<List<GameBean>, ArrayList<LocalGameBean>>) gameBeans -> toLocalGameBeans(gameBeans))
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showLocalGames(observable);
  }

  /**
   * Rechecks each stored row against the package manager, dropping packages no longer installed,
   * and takes the display name from the installed app rather than the stored row. Selection
   * depends on the row's index in the query, so only the entry built from the first row can be
   * marked selected.
   */
  private static ArrayList toLocalGameBeans(List<GameBean> gameBeans) {
    ArrayList<LocalGameBean> localGameBeans = new ArrayList<>();
    for (int i = 0; i < gameBeans.size(); i++) {
      GameBean bean = gameBeans.get(i);
      if (!AppUtils.isAppInstalled(bean.packageName)) {
        continue;
      }
      LocalGameBean gameBean = new LocalGameBean();
      gameBean.id = bean.id;
      gameBean.thumb = bean.thumb;
      gameBean.name = AppUtils.getAppName(bean.packageName);
      gameBean.packageName = bean.packageName;
      if (i == 0) {
        gameBean.selected = true;
      }
      localGameBeans.add(gameBean);
    }
    return localGameBeans;
  }

  /**
   * Clears the cloud cache at once, but it is refilled only when the view subscribes and the
   * server answers; the view still receives the raw response to read its state and message.
   */
  public void loadCloudConfigs(String packageName) {
    cloudConfigs = new ArrayList<>();
    Observable<BaseResponse<List<CloudConfigBean>>> observable = ApiClient.getInstance().getRetrofit()
      .create(GameApi.class).getCloudConfigs(packageName)
      .doOnNext((BaseResponse<List<CloudConfigBean>> configBeanBaseResponse) -> {
        // A response with null data leaves the cache empty.
        cloudConfigs = configBeanBaseResponse.data != null
          ? configBeanBaseResponse.data : new ArrayList<CloudConfigBean>();
      })
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showCloudConfigResponse(observable);
  }

  /**
   * Reading and parsing the saved config runs inside the stream, so the cache stays empty from
   * this call until the view subscribes and the map step stores the simplified list. A missing
   * saved config yields an empty list rather than an error.
   */
  public void loadLocalConfigs(String packageName) {
    localConfigs = new ArrayList<>();
    Observable<List<EntitySimpleConfig>> observable = Observable
      .create((ObservableOnSubscribe<CFGEntityList>) e -> {
        CFGEntityList list = ConfigManager.loadLocalConfig(packageName);
        if (list == null) {
          list = new CFGEntityList();
        }
        e.onNext(list);
        e.onComplete();
      })
      .map((Function<CFGEntityList, List<EntitySimpleConfig>>) cfgEntityList -> {
        localConfigs = ConfigManager.buildSimpleConfigs(cfgEntityList);
        return localConfigs;
      })
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showLocalConfigs(observable);
  }

  /**
   * Indexes are positions in the cloud cache, and any at or beyond its size are skipped when
   * building the request. For example, with three cached entries, indexes 1 and 5 send only entry
   * 1's id, serialized by Gson as a JSON array of strings.
   */
  public void deleteCloudConfigs(Integer... indexes) {
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<CloudConfigBean> deleteBeans = new ArrayList<>();
    // 组合id数组
    for (Integer index : indexes) {
      if (cloudConfigs.size() > index) {
        ids.add(String.valueOf(cloudConfigs.get(index).id));
        deleteBeans.add(cloudConfigs.get(index));
      }
    }

    Observable<BaseResponse<Integer[]>> observable = ApiClient.getInstance().getRetrofit().create(GameApi.class)
      .deleteCloudConfigs(UserManager.getInstance().getAccount().sign, ApiClient.getInstance().getGson().toJson(ids))
      .map((Function<BaseResponse<String>, BaseResponse<Integer[]>>) response -> {
        BaseResponse<Integer[]> deleteResponse = new BaseResponse<>();
        deleteResponse.state = response.state;
        if (response.state == 0) {
          deleteResponse.data = indexes;
          // Removal from the cache happens only when the server reports success.
          cloudConfigs.removeAll(deleteBeans);
        } else {
          deleteResponse.data = new Integer[0];
        }
        deleteResponse.msg = response.msg;
        return deleteResponse;
      })
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showDeleteResponse(observable);
  }

  /**
   * Sets the selection flag on every cached cloud entry and emits the cached list object itself,
   * so the view sees the flags on the instances it already holds.
   */
  public void setCloudSelectMode(boolean isShow) {
    Observable<List<CloudConfigBean>> observable = Observable
      .create((ObservableOnSubscribe<List<CloudConfigBean>>) e -> {
        for (CloudConfigBean bean : cloudConfigs) {
          bean.showSelect = isShow;
        }
        e.onNext(cloudConfigs);
        e.onComplete();
      })
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showCloudConfigs(observable);
  }

  /**
   * Same as the cloud version but for the local cache, delivered through showLocalConfigs.
   */
  public void setLocalSelectMode(boolean isShow) {
    Observable<List<EntitySimpleConfig>> observable = Observable
      .create((ObservableOnSubscribe<List<EntitySimpleConfig>>) e -> {
        for (EntitySimpleConfig config : localConfigs) {
          config.showSelect = isShow;
        }
        e.onNext(localConfigs);
        e.onComplete();
      })
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showLocalConfigs(observable);
  }

  /**
   * The entries to delete are picked from the cache at call time, and out-of-range indexes are
   * ignored. When the stream runs, the saved config is reloaded from storage, the picked entities
   * are removed from it, and it is written back before the cache drops the same entries.
   */
  public void deleteLocalConfigs(String packageName, Integer... indexes) {
    ArrayList<EntitySimpleConfig> deleteFiles = new ArrayList<>();
    for (int index : indexes) {
      if (index < localConfigs.size()) {
        deleteFiles.add(localConfigs.get(index));
      }
    }
    Observable<List<EntitySimpleConfig>> observable = Observable
      .create((ObservableOnSubscribe<CFGEntityList>) e -> {
        CFGEntityList list = ConfigManager.loadLocalConfig(packageName);
        if (list == null) {
          list = new CFGEntityList();
        }
        e.onNext(list);
        e.onComplete();
      })
      .map((Function<CFGEntityList, List<EntitySimpleConfig>>) list -> {
        ConfigManager.removeEntities(deleteFiles, list);
        ConfigManager.saveLocalConfig(list, packageName);
        localConfigs.removeAll(deleteFiles);
        return localConfigs;
      })
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showLocalConfigs(observable);
  }

  /**
   * The entry handed to renameEntity is captured at call time. The cache entry whose name is
   * updated is looked up by position again when the stream runs, after the renamed config has been
   * saved.
   */
  public void renameLocalConfig(String packageName, int position, String name) {
    EntitySimpleConfig relativeFile = localConfigs.get(position);
    Observable<List<EntitySimpleConfig>> observable = Observable
      .create((ObservableOnSubscribe<CFGEntityList>) e -> {
        CFGEntityList list = ConfigManager.loadLocalConfig(packageName);
        if (list == null) {
          list = new CFGEntityList();
        }
        e.onNext(list);
        e.onComplete();
      })
      .map((Function<CFGEntityList, List<EntitySimpleConfig>>) list -> {
        ConfigManager.renameEntity(relativeFile, list, name);
        ConfigManager.saveLocalConfig(list, packageName);
        EntitySimpleConfig realRenameConfig = localConfigs.get(position);
        realRenameConfig.setName(name);
        return localConfigs;
      })
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showLocalConfigs(observable);
  }

  /**
   * Returns each selected cloud entry whose title equals the name of a local entry. A bean is
   * added once per matching local entry, so two local entries with the same name add it twice.
   * Every index must be a valid cloud-cache position, or get throws.
   */
  public List<CloudConfigBean> matchCloudConfigs(List<Integer> indexes) {
    ArrayList<CloudConfigBean> filterCloudConfigs = new ArrayList<>();
    for (int i = 0; i < indexes.size(); i++) {
      CloudConfigBean bean = cloudConfigs.get(indexes.get(i));
      for (EntitySimpleConfig config : localConfigs) {
        if (TextUtils.equals(bean.title, config.getName())) {
          filterCloudConfigs.add(bean);
        }
      }
    }
    return filterCloudConfigs;
  }

  /**
   * Names are compared with TextUtils.equals, so a null name matches a local entry whose name is
   * also null.
   */
  public boolean hasLocalConfig(String name) {
    for (EntitySimpleConfig config : localConfigs) {
      if (TextUtils.equals(name, config.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * The reverse of matchCloudConfigs: for each valid local position, it collects every cloud entry
   * with the same title. Out-of-range positions are skipped.
   */
  public List<CloudConfigBean> matchLocalConfigs(List<Integer> indexes) {
    ArrayList<CloudConfigBean> filterLocalConfigs = new ArrayList<>();
    for (Integer index : indexes) {
      if (localConfigs.size() > index) {
        EntitySimpleConfig simpleConfig = localConfigs.get(index);
        for (CloudConfigBean bean : cloudConfigs) {
          if (TextUtils.equals(simpleConfig.getName(), bean.title)) {
            filterLocalConfigs.add(bean);
          }
        }
      }
    }
    return filterLocalConfigs;
  }

  /**
   * The position is resolved against the cloud cache at call time. When subscribed, the file at
   * the bean's URL is downloaded, merged into the stored config through importCloudConfig and
   * saved. The view then receives a freshly built simplified list, which is not stored in the
   * local cache field.
   */
  public void downloadCloudConfig(String packageName, int position) {
    CloudConfigBean config = cloudConfigs.get(position);
    Observable<List<EntitySimpleConfig>> observable = Observable
      .create((ObservableOnSubscribe<File>) e -> {
        File downloadFile = ConfigManager.downloadConfigFile(config.url);
        e.onNext(downloadFile);
      })
      .map((Function<File, List<EntitySimpleConfig>>) file -> {
        CFGEntityList list = ConfigManager.loadLocalConfig(packageName);
        if (list == null) {
          list = new CFGEntityList();
        }
        ConfigManager.importCloudConfig(list, config, file, packageName, false);
        ConfigManager.saveLocalConfig(list, packageName);
        return ConfigManager.buildSimpleConfigs(list);
      })
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showImportedConfigs(observable);
  }

  /**
   * Exports the entry on an IO thread and starts the upload from the observer once the file is
   * emitted. The result reaches the view only through showUploadStatus, not through a returned
   * stream.
   */
  public void uploadLocalConfig(int position) {
    Observable.create((ObservableOnSubscribe<File>) e -> {
      File file = ConfigManager.exportEntityFile(localConfigs.get(position));
      e.onNext(file);
    })
      .subscribeOn(Schedulers.io())
      .subscribe(new SimpleObserver<File>() {
        @Override
        public void onNext(File file) {
          uploadFile(file);
        }

        public void uploadFile(File file) {
          uploadConfigFile(file, position);
        }
      });
  }

  /**
   * Builds the metadata first. Title and version come from the local entry, and fid comes from the
   * first cloud entry with the same title; with no match, fid keeps its default.
   */
  private void uploadConfigFile(File file, int position) {
    ConfigUploadBean uploadBean = new ConfigUploadBean();
    EntitySimpleConfig config = localConfigs.get(position);
    uploadBean.title = config.getName();
    uploadBean.version = config.getVersion();
    for (CloudConfigBean bean : cloudConfigs) {
      if (TextUtils.equals(bean.title, config.getName())) {
        uploadBean.fid = bean.id;
        break;
      }
    }
    // 按北京时间生成保存路径，格式为年/月份+日期/文件名
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
    // Calendar.MONTH is zero-based, hence the +1, and month and day are joined with no separator.
    // For example, year Y with month index 0 and day 7 gives Y/17/ followed by the file name.
    String name = calendar.get(Calendar.YEAR)
      + "/" + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DATE) + "/" + file.getName();
    // 设置上传参数
    Map<String, Object> params = new HashMap<>();
    params.put("bucket", DataConstant.UPYUN_BUCKET);
    params.put("expiration", "9990000000");
    params.put("content-type", "application/octet-stream");
    // 处理后的文件名
    params.put("save-key", name);
    // content-md5 carries the MD5 digest of the file content for the form upload.
    params.put("content-md5", UpYunUtils.md5(file));
    com.upyun.library.common.UploadEngine.getInstance().formUpload(file, params, DataConstant.UPYUN_OPERATER, UpYunUtils.md5(DataConstant.UPYUN_PASSWORD),
      (isComplete, response) -> onUploadFinished(uploadBean, isComplete, response), null);
  }

  /**
   * Success requires both the completion flag and a parsable JSON body. The URL is read with
   * optString, so a body without a url field leaves an empty string.
   */
  private void onUploadFinished(ConfigUploadBean uploadBean, boolean isComplete, String response) {
    if (!isComplete) {
      view.showUploadStatus(uploadBean, false);
    } else {
      try {
        uploadBean.url = new JSONObject(response).optString("url");
        view.showUploadStatus(uploadBean, true);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Serializes the whole batch of upload beans with the shared Gson instance and sends it in one
   * request signed with the current account's sign.
   */
  public void reportUploadedConfigs(List<ConfigUploadBean> uploadBeans, String packageName) {
    String json = ApiClient.getInstance().getGson().toJson(uploadBeans);
    Observable<BaseResponse> observable = ApiClient.getInstance().getRetrofit().create(GameApi.class)
      .reportConfigs(packageName, UserManager.getInstance().getAccount().sign, json)
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showReportResponse(observable);
  }


  /**
   * 提交已上传配置的信息
   */
  public void submitConfigUpload(String packageName, ConfigUploadBean uploadBean) {

    // Sends fid and version as strings, the app name resolved from the package name, and a device
    // label of brand and model separated by a space. The bean is passed along so the view can
    // match the response to its upload.
    Observable<BaseResponse<ConfigShareResult>> observable = ApiClient.getInstance().getRetrofit().create(GameApi.class)
      .shareConfig(packageName, UserManager.getInstance().getAccount().sign,
        String.valueOf(uploadBean.fid), uploadBean.title, uploadBean.url,
        String.valueOf(uploadBean.version), AppUtils.getAppName(packageName),
        UserManager.getInstance().getUserId(), Build.BRAND + " " + Build.MODEL)
      .compose(RxUtils.applyIo2MainSchedulers());
    view.showUploadResponse(uploadBean, observable);
  }

}
