/*
 * Declares the view side of the config-sync screen: each method takes either a ready-built Rx
 * stream, which the view subscribes to so the presenter's loading, deleting, importing or sharing
 * work runs, or the plain outcome of a file upload with its bean.
 */
package com.tormeren.main.ui.sync.config;

import com.tormeren.data.bean.CloudConfigBean;
import com.tormeren.data.bean.ConfigShareResult;
import com.tormeren.data.bean.ConfigUploadBean;
import com.tormeren.data.bean.EntitySimpleConfig;
import com.tormeren.data.bean.LocalGameBean;
import com.tormeren.net.BaseResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class SyncContract {
  /**
   * The streams passed in are cold, so nothing in them runs until the implementation subscribes.
   * Both upload methods carry the ConfigUploadBean so results can be tied to the config being
   * shared.
   */
  public interface SyncView {

    /**
     * 显示本地游戏列表
     */
    void showLocalGames(Observable<ArrayList<LocalGameBean>> observable);

    /**
     * 显示本地配置列表
     */
    void showLocalConfigs(Observable<List<EntitySimpleConfig>> observable);

    /**
     * 显示云端配置响应
     */
    void showCloudConfigResponse(Observable<BaseResponse<List<CloudConfigBean>>> observable);

    /**
     * 显示云端配置列表
     */
    void showCloudConfigs(Observable<List<CloudConfigBean>> observable);

    /**
     * 删除云端配置响应
     */
    void showDeleteResponse(Observable<BaseResponse<Integer[]>> observable);

    /**
     * 显示导入的云端配置
     */
    void showImportedConfigs(Observable<List<EntitySimpleConfig>> observable);

    /**
     * 显示上报配置信息后响应
     */
    void showReportResponse(Observable<BaseResponse> observable);

    /**
     * 显示上传配置更新信息后响应
     */
    void showUploadResponse(ConfigUploadBean uploadBean, Observable<BaseResponse<ConfigShareResult>> observable);

    /**
     * 上传文件后的状态
     */
    void showUploadStatus(ConfigUploadBean uploadBean, boolean isSuccess);
  }
}
