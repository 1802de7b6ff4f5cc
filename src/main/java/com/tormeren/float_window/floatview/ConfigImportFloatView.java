/*
 * A dialog window that is added to the WindowManager as soon as it is built and stays until
 * dismiss removes it. After layout, it fills the tab names and starts two asynchronous loads:
 * local entries from ConfigManager.loadLocalConfig, and cloud entries from loadConfigAsync. Both
 * are filtered by type through getEntityList. The loaded entity and name lists are kept in
 * matching order, and list clicks update the selection fields. OK passes the chosen entity to
 * CfgStore.addEntity along with messageHandler. The handler's message 0 ends the dialog with a
 * toast and refresh notices, while message 1 only shows a toast.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motionelf.DeviceProtocol;
import com.tormeren.api.ConfigManager;
import com.tormeren.base.util.FloatWindowParamManager;
import com.tormeren.base.util.RxUtils;
import com.tormeren.cfg.CfgStore;
import com.tormeren.cfg.CfgValidator;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.CFGEntity;
import com.tormeren.data.bean.CFGEntityList;
import com.tormeren.float_window.R;
import com.tormeren.net.SimpleObserver;
import com.zhy.autolayout.AutoRelativeLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A floating dialog for picking a saved local config or a cloud config and importing it.
 * tabListView holds the two tabs, localListView the local entries and cloudListView the cloud ones. At
 * most one of selectedLocalIndex and selectedCloudIndex is not -1.
 */
public class ConfigImportFloatView implements View.OnClickListener {

  private Context context;
  private AutoRelativeLayout rootLayout;
  private WindowManager windowManager;
  private String packageName;
  private TextView cancelButton,okButton;
  private TextView localEmptyHint,cloudEmptyHint;
  private TextView descText;
  private RelativeLayout questionLayout;
  private Button questionCloseButton;
  private TextView questionTitle,questionDesc;
  private View downloadConfigView;
  private ScrollView scrollView;

  private ListView tabListView, localListView,cloudListView;
  private List<String> tabNames = new ArrayList<>();
  private List<String> localNames = new ArrayList<>();
  private List<String> cloudNames = new ArrayList<>();
  private List<CFGEntity> localEntities = new ArrayList<>();
  private List<CFGEntity> cloudEntities = new ArrayList<>();
  private FirstItemAdapter tabAdapter, localAdapter, cloudAdapter;
  /**
   * selectedTab starts at 0 (local); -1 in either index means nothing is selected in that list.
   */
  private int selectedTab, selectedLocalIndex = -1, selectedCloudIndex = -1;
  /**
   * This order gives the tab positions 0 = local and 1 = cloud that onTabItemClick and onClick
   * switch on.
   */
  private int[] titleIds = {R.string.str_lib_text_267, R.string.str_lib_text_102};
  /**
   * Chooses which entities getEntityList returns and which empty-list hint is shown; 0 and 2 share
   * the same hint.
   */
  private int type = 0;


  public ConfigImportFloatView(Context context, String packageName, int type) {
    this.context = context;
    this.packageName = packageName;
    this.type = type;
    initView();
    // Posted so it runs after the first layout; loadCloudConfigs passes rootLayout's width and
    // height, which are 0 before layout.
    rootLayout.post(this::populateTabs);
  }

  private void populateTabs() {
    for (int i = 0; i < titleIds.length; i++) {
      tabNames.add(context.getString(titleIds[i]));
    }
    tabAdapter.notifyDataSetChanged();
    loadLocalConfigs();
    // Both loads finish in no fixed order, and each one ends by auto-clicking tab 0.
    loadCloudConfigs();
  }

  private void initView() {
    rootLayout = (AutoRelativeLayout) View.inflate(context, R.layout.service_floating_setting_config_import, null);
    downloadConfigView = rootLayout.findViewById(R.id.download_config);
    downloadConfigView.setOnClickListener(this);
    cancelButton = (TextView) rootLayout.findViewById(R.id.tv_cancel);
    okButton = (TextView) rootLayout.findViewById(R.id.tv_ok);
    cancelButton.setOnClickListener(this);
    okButton.setOnClickListener(this);
    localEmptyHint = (TextView) rootLayout.findViewById(R.id.tv_config_null_1);
    cloudEmptyHint = (TextView) rootLayout.findViewById(R.id.tv_config_null_2);

    if(type == 0){
      localEmptyHint.setText(context.getString(R.string.str_lib_text_288));
    }else if(type == 1){
      localEmptyHint.setText(context.getString(R.string.str_lib_text_289));
    }else if(type ==2){
      localEmptyHint.setText(context.getString(R.string.str_lib_text_288));
    }
    questionLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_question);
    questionTitle = (TextView) rootLayout.findViewById(R.id.tv_question_title);
    questionDesc = (TextView) rootLayout.findViewById(R.id.question_desc);
    questionCloseButton = (Button) rootLayout.findViewById(R.id.layout_question_close);
    questionCloseButton.setOnClickListener(this::hideQuestion);
    descText = (TextView) rootLayout.findViewById(R.id.tv_desc);

    scrollView = (ScrollView) rootLayout.findViewById(R.id.scrollview_list);
    tabListView = (ListView) rootLayout.findViewById(R.id.listview_1);
    localListView = (ListView) rootLayout.findViewById(R.id.listview_2);
    cloudListView = (ListView) rootLayout.findViewById(R.id.listview_3);
    tabAdapter = new FirstItemAdapter(context, tabListView, tabNames, 1);
    localAdapter = new FirstItemAdapter(context, localListView, localNames, 2);
    cloudAdapter = new FirstItemAdapter(context, cloudListView, cloudNames, 2);
    tabListView.setAdapter(tabAdapter);
    localListView.setAdapter(localAdapter);
    cloudListView.setAdapter(cloudAdapter);

    tabListView.setOnItemClickListener(this::onTabItemClick);
    localListView.setOnItemClickListener(this::onLocalItemClick);
    cloudListView.setOnItemClickListener(this::onCloudItemClick);

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // The window is shown straight away with the float layout params; only dismiss removes it.
    windowManager.addView(rootLayout, FloatWindowParamManager.getFloatLayoutParam(true, true));
  }

  private void hideQuestion(View v) {
    questionLayout.setVisibility(View.GONE);
  }

  private void onTabItemClick(AdapterView<?> parent, View view, int position, long id) {
    selectedTab = position;
    // Both selections are cleared first; the new one comes from the posted auto-click of the first
    // row, if that list has any rows.
    selectedCloudIndex = selectedLocalIndex = -1;
    switch (selectedTab) {
      case 0:
        if (localNames.size() > 0) {
          // position is 0 in this case, so this highlights the first local row.
          localAdapter.highlight(position);
          localListView.post(this::clickFirstLocal);
        }
        cloudAdapter.highlight(-1);
        scrollView.scrollTo(0,0);
        break;
      case 1:
        if (cloudNames.size() > 0) {
          // The cloud row is not highlighted here; the posted click does it through
          // onCloudItemClick.
          cloudListView.post(this::clickFirstCloud);
        }
        localAdapter.highlight(-1);
        // Scrolls past the local section: 75 units for each local row plus one, scaled by the
        // normalized root width. With 3 local rows that is 75 × 4 = 300 units before scaling.
        scrollView.scrollTo(0,(int)(75 *(localNames.size() + 1) *  DeviceProtocol.toNormalizedWidth(rootLayout.getMeasuredWidth())));
        break;
    }
    tabAdapter.highlight(position);
  }

  private void clickFirstLocal() {
    // getView(0, null, null) builds a fresh row only so performItemClick can run onLocalItemClick
    // for position 0; callers first check that the list is not empty.
    localListView.performItemClick(localListView.getAdapter().getView(0, null, null),0, localListView.getItemIdAtPosition(0));
  }

  private void clickFirstCloud() {
    cloudListView.performItemClick(cloudListView.getAdapter().getView(0, null, null),0, cloudListView.getItemIdAtPosition(0));
  }

  private void onLocalItemClick(AdapterView<?> parent, View view, int position, long id) {
    selectedLocalIndex = position;
    selectedCloudIndex = -1;
    localAdapter.highlight(position);
    // A local pick also switches the tab to 0, so OK imports from the local list.
    selectedTab = 0;
    tabAdapter.highlight(0);
    cloudAdapter.highlight(-1);
    boolean isEquals = false;
    // Only records whether any loaded entity has this title. The description is then read by
    // position, which assumes localEntities and localNames share indexes. They are filled together, so
    // they do.
    for (int i = 0; i < localEntities.size(); i++) {
      if (localEntities.get(i).title.equals(localNames.get(position))) {
        isEquals = true;
      }
    }
    // An empty description falls back to the default text string.
    if (isEquals && localEntities.get(position).desc.length() > 0) {
      descText.setText(localEntities.get(position).desc);
    } else {
      descText.setText(context.getString(R.string.str_lib_text_290));
    }
  }

  private void onCloudItemClick(AdapterView<?> parent, View view, int position, long id) {
    selectedCloudIndex = position;
    selectedLocalIndex = -1;
    cloudAdapter.highlight(position);
    selectedTab = 1;
    tabAdapter.highlight(selectedTab);
    localAdapter.highlight(-1);
    // Cloud entries are read directly by position, with no title check.
    if (cloudEntities.get(position).desc.length() > 0) {
      descText.setText(cloudEntities.get(position).desc);
    } else {
      descText.setText(context.getString(R.string.str_lib_text_290));
    }
  }

  /**
   * The no-argument Handler binds to the Looper of the thread that constructs this view, and
   * CfgStore.addEntity reports its result to it.
   */
  Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Message 0 shows the success toast, notifies CfgValidator, sends the device refresh and
        // closes the dialog; message 1 only shows a toast and keeps the dialog open.
        case 0:
          Toast.makeText(context, context.getString(R.string.str_lib_text_77), Toast.LENGTH_SHORT).show();
          CfgValidator.notifyConfigImported(context);
          DeviceProtocol.sendRefreshGameConfig(context);
          dismiss();
          break;
        case 1:
          Toast.makeText(context, context.getString(R.string.str_lib_text_292), Toast.LENGTH_SHORT).show();
          break;
      }
    }
  };

  @Override
  public void onClick(View view) {

    if (view == downloadConfigView) {
      questionLayout.setVisibility(View.VISIBLE);
      questionTitle.setText(R.string.cloud_sync_title);
      questionDesc.setText(R.string.cloud_sync_content);
    } else if (view == cancelButton) {
      // Cancel sends the same device refresh as a successful import before closing.
      DeviceProtocol.sendRefreshGameConfig(context);
      dismiss();
    } else if (view == okButton) {
      switch (selectedTab) {
        case 0:
          //导入本地配置
          boolean isEquals = false;
          if (selectedLocalIndex != -1) {
            for (int i = 0; i < localEntities.size(); i++) {
              if (localEntities.get(i).title.equals(localNames.get(selectedLocalIndex))) {
                isEquals = true;
              }
            }
            if (isEquals) {
              CfgStore.addEntity(context, localEntities.get(selectedLocalIndex), messageHandler, false, packageName);
            } else {
              // The file path is CONFIG_PATH + packageName + "." + name + ".x9.cfg". For package
              // "a.b" and name "Pad" that is CONFIG_PATH followed by "a.b.Pad.x9.cfg". The title
              // is then taken from the list name.
              CFGEntity entity = CfgStore.readEntityFile(new File(DataConstant.CONFIG_PATH + packageName + "." + localNames.get(selectedLocalIndex) + ".x9.cfg"), packageName);
              entity.title = localNames.get(selectedLocalIndex);
              // For packages with this prefix, screen_edge_reset is forced to 3 before the entity
              // is added.
              if (packageName.startsWith("com.tencent.tmgp.pubgm")) {
                entity.screen_edge_reset = 3;
              }
              CfgStore.addEntity(context, entity, messageHandler, false, packageName);
            }
          }else{
            // OK with no row selected shows a toast and imports nothing.
            Toast.makeText(context,context.getString(R.string.str_lib_text_291),Toast.LENGTH_SHORT).show();
          }
          break;
        case 1:
          //导入云端配置
          if (selectedCloudIndex != -1) {
            CfgStore.addEntity(context, cloudEntities.get(selectedCloudIndex), messageHandler, false, packageName);
          }else{
            Toast.makeText(context,context.getString(R.string.str_lib_text_291),Toast.LENGTH_SHORT).show();
          }
          break;
      }

    }
  }

  private void loadLocalConfigs() {
    // Cleared at once, before the background load refills them on the main thread in onNext.
    localEntities.clear();
    localNames.clear();
    Observable.create((ObservableOnSubscribe) this::emitLocalEntities).compose(RxUtils.applyIo2MainSchedulers()).subscribe(new SimpleObserver<Object>() {

      @Override
      public void onNext(Object value) {
        super.onNext(value);
        addLocalEntries((List<CFGEntity>) value);
      }

      private void addLocalEntries(List<CFGEntity> values) {
        if (localAdapter == null) return;
        // Starts at index 1, so the first entity returned by getEntityList never appears. With 3
        // entities, only the last 2 are listed.
        for (int i = 1; i < values.size(); i++) {
          localEntities.add(values.get(i));
          localNames.add(values.get(i).title);
        }
        localAdapter.notifyDataSetChanged();
        // Clicking tab 0 afterwards selects the first local row, if any, and shows its
        // description.
        tabListView.post(this::selectFirstLocal);
        if (localNames.size() > 0) {
          localEmptyHint.setVisibility(View.GONE);
        } else {
          localEmptyHint.setVisibility(View.VISIBLE);
        }
      }

      private void selectFirstLocal() {
        tabListView.performItemClick(tabListView.getAdapter().getView(0, null, null),0, tabListView.getItemIdAtPosition(0));
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
      }
    });
  }

  private void emitLocalEntities(ObservableEmitter<List<CFGEntity>> e) {
    CFGEntityList cfgEntityList = ConfigManager.loadLocalConfig(packageName);
    // If no local config is saved, an empty list is emitted, and the list shows the empty hint.
    List<CFGEntity> values = cfgEntityList == null ? new ArrayList<>() : ConfigManager.getEntityList(cfgEntityList,type);
    e.onNext(values);
    e.onComplete();
  }

  private void loadCloudConfigs() {
    // Once dismiss has cleared rootLayout, no cloud request is made.
    if (rootLayout != null)
      ConfigManager.loadConfigAsync(packageName, rootLayout.getWidth(), rootLayout.getHeight(), true)
              .map(this::filterConfigs)
              .compose(RxUtils.applyIo2MainSchedulers()).subscribe(new SimpleObserver<Object>() {

        @Override
        public void onNext(Object value) {
          super.onNext(value);
          addCloudEntries((List<CFGEntity>) value);
        }

        private void addCloudEntries(List<CFGEntity> values) {
          if (cloudAdapter == null) return;
          // Unlike the local list, every cloud entity is kept, starting from index 0.
          for (int i = 0; i < values.size(); i++) {
            cloudEntities.add(values.get(i));
            cloudNames.add(values.get(i).title);
          }
          cloudAdapter.notifyDataSetChanged();
          // This also clicks tab 0, not the cloud tab, so the local group stays selected after
          // both loads.
          tabListView.post(this::selectFirstCloud);
          if (cloudNames.size() > 0) {
            cloudEmptyHint.setVisibility(View.GONE);
          } else {
            cloudEmptyHint.setVisibility(View.VISIBLE);
          }
        }

        private void selectFirstCloud() {
          tabListView.performItemClick(tabListView.getAdapter().getView(0, null, null),0, tabListView.getItemIdAtPosition(0));
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
        }
      });
  }

  private List filterConfigs(CFGEntityList cfgEntities) {
    return ConfigManager.getEntityList(cfgEntities,type);
  }

  /**
   * Safe to call more than once: the first call removes the view and clears rootLayout and
   * windowManager, so later calls do nothing.
   */
  public void dismiss() {
    if (rootLayout != null) {
      rootLayout.setVisibility(View.GONE);
      windowManager.removeView(rootLayout);
      windowManager = null;
      rootLayout = null;
    }
  }
}
