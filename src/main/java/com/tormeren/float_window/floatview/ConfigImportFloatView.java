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
 * A floating dialog for picking a saved local config or a cloud config and importing it. The first
 * list holds the two tabs, the second holds local entries and the third holds cloud entries. At
 * most one of selectedLocalIndex and selectedCloudIndex is not -1.
 */
public class ConfigImportFloatView implements View.OnClickListener {

  private Context context;
  private AutoRelativeLayout rootLayout;
  private WindowManager windowManager;
  private String packageName;
  private TextView cancelButton,okButton;
  private TextView emptyHint1,emptyHint2;
  private TextView descText;
  private RelativeLayout questionLayout;
  private Button questionCloseButton;
  private TextView questionTitle,questionDesc;
  private View downloadConfigView;
  private ScrollView scrollView;

  private ListView firstListView, secondListView,thirdListView;
  private List<String> names = new ArrayList<>();
  private List<String> secondNames = new ArrayList<>();
  private List<String> thirdNames = new ArrayList<>();
  private List<CFGEntity> entities = new ArrayList<>();
  private List<CFGEntity> thirdEntities = new ArrayList<>();
  private FirstItemAdapter firstAdapter, secondAdapter, thirdAdapter;
  private int selectedTab, selectedLocalIndex = -1, selectedCloudIndex = -1;
  private int[] titleIds = {R.string.str_lib_text_267, R.string.str_lib_text_102};
  private int type = 0;


  public ConfigImportFloatView(Context context, String packageName, int type) {
    this.context = context;
    this.packageName = packageName;
    this.type = type;
    initView();
    // Posted so the layout has been measured before loadCloudConfigs reads the root's width and
    // height.
    rootLayout.post(this::populateTabs);
  }

  private void populateTabs() {
    for (int i = 0; i < titleIds.length; i++) {
      names.add(context.getString(titleIds[i]));
    }
    firstAdapter.notifyDataSetChanged();
    loadLocalConfigs();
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
    emptyHint1 = (TextView) rootLayout.findViewById(R.id.tv_config_null_1);
    emptyHint2 = (TextView) rootLayout.findViewById(R.id.tv_config_null_2);

    if(type == 0){
      emptyHint1.setText(context.getString(R.string.str_lib_text_288));
    }else if(type == 1){
      emptyHint1.setText(context.getString(R.string.str_lib_text_289));
    }else if(type ==2){
      emptyHint1.setText(context.getString(R.string.str_lib_text_288));
    }
    questionLayout = (RelativeLayout) rootLayout.findViewById(R.id.layout_question);
    questionTitle = (TextView) rootLayout.findViewById(R.id.tv_question_title);
    questionDesc = (TextView) rootLayout.findViewById(R.id.question_desc);
    questionCloseButton = (Button) rootLayout.findViewById(R.id.layout_question_close);
    questionCloseButton.setOnClickListener(this::hideQuestion);
    descText = (TextView) rootLayout.findViewById(R.id.tv_desc);

    scrollView = (ScrollView) rootLayout.findViewById(R.id.scrollview_list);
    firstListView = (ListView) rootLayout.findViewById(R.id.listview_1);
    secondListView = (ListView) rootLayout.findViewById(R.id.listview_2);
    thirdListView = (ListView) rootLayout.findViewById(R.id.listview_3);
    firstAdapter = new FirstItemAdapter(context, firstListView, names, 1);
    secondAdapter = new FirstItemAdapter(context, secondListView, secondNames, 2);
    thirdAdapter = new FirstItemAdapter(context, thirdListView, thirdNames, 2);
    firstListView.setAdapter(firstAdapter);
    secondListView.setAdapter(secondAdapter);
    thirdListView.setAdapter(thirdAdapter);

    firstListView.setOnItemClickListener(this::onTabItemClick);
    secondListView.setOnItemClickListener(this::onLocalItemClick);
    thirdListView.setOnItemClickListener(this::onCloudItemClick);

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.addView(rootLayout, FloatWindowParamManager.getFloatLayoutParam(true, true));
  }

  private void hideQuestion(View v) {
    questionLayout.setVisibility(View.GONE);
  }

  private void onTabItemClick(AdapterView<?> parent, View view, int position, long id) {
    selectedTab = position;
    selectedCloudIndex = selectedLocalIndex = -1;
    switch (selectedTab) {
      case 0:
        if (secondNames.size() > 0) {
          // Highlights the local row with the tab's position, which is 0 here, then posts a click
          // so that row's description loads.
          secondAdapter.highlight(position);
          secondListView.post(this::clickFirstLocal);
        }
        thirdAdapter.highlight(-1);
        scrollView.scrollTo(0,0);
        break;
      case 1:
        if (thirdNames.size() > 0) {
          thirdListView.post(this::clickFirstCloud);
        }
        secondAdapter.highlight(-1);
        // Scrolls past the local list. Each row is treated as 75 normalized units, plus one row
        // for the header, and scaled by the measured width. For example, with 3 local entries the
        // offset is 75*4*scale.
        scrollView.scrollTo(0,(int)(75 *(secondNames.size() + 1) *  DeviceProtocol.toNormalizedWidth(rootLayout.getMeasuredWidth())));
        break;
    }
    firstAdapter.highlight(position);
  }

  private void clickFirstLocal() {
    secondListView.performItemClick(secondListView.getAdapter().getView(0, null, null),0, secondListView.getItemIdAtPosition(0));
  }

  private void clickFirstCloud() {
    thirdListView.performItemClick(thirdListView.getAdapter().getView(0, null, null),0, thirdListView.getItemIdAtPosition(0));
  }

  private void onLocalItemClick(AdapterView<?> parent, View view, int position, long id) {
    selectedLocalIndex = position;
    selectedCloudIndex = -1;
    secondAdapter.highlight(position);
    selectedTab = 0;
    firstAdapter.highlight(0);
    thirdAdapter.highlight(-1);
    boolean isEquals = false;
    // Only records whether any loaded entity has this title. The description is then read by
    // position, which assumes entities and secondNames share indexes. They are filled together, so
    // they do.
    for (int i = 0; i < entities.size(); i++) {
      if (entities.get(i).title.equals(secondNames.get(position))) {
        isEquals = true;
      }
    }
    if (isEquals && entities.get(position).desc.length() > 0) {
      descText.setText(entities.get(position).desc);
    } else {
      descText.setText(context.getString(R.string.str_lib_text_290));
    }
  }

  private void onCloudItemClick(AdapterView<?> parent, View view, int position, long id) {
    selectedCloudIndex = position;
    selectedLocalIndex = -1;
    thirdAdapter.highlight(position);
    selectedTab = 1;
    firstAdapter.highlight(selectedTab);
    secondAdapter.highlight(-1);
    if (thirdEntities.get(position).desc.length() > 0) {
      descText.setText(thirdEntities.get(position).desc);
    } else {
      descText.setText(context.getString(R.string.str_lib_text_290));
    }
  }

  /**
   * what 0 means the import succeeded, so the dialog notifies, refreshes the device and closes.
   * what 1 shows the failure toast. CfgStore.addEntity receives this handler.
   */
  Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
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
      DeviceProtocol.sendRefreshGameConfig(context);
      dismiss();
    } else if (view == okButton) {
      switch (selectedTab) {
        case 0:
          //导入本地配置
          boolean isEquals = false;
          // When no loaded entity has the selected title, the config is read from its file, named
          // CONFIG_PATH + package + "." + title + ".x9.cfg".
          if (selectedLocalIndex != -1) {
            for (int i = 0; i < entities.size(); i++) {
              if (entities.get(i).title.equals(secondNames.get(selectedLocalIndex))) {
                isEquals = true;
              }
            }
            if (isEquals) {
              CfgStore.addEntity(context, entities.get(selectedLocalIndex), messageHandler, false, packageName);
            } else {
              CFGEntity entity = CfgStore.readEntityFile(new File(DataConstant.CONFIG_PATH + packageName + "." + secondNames.get(selectedLocalIndex) + ".x9.cfg"), packageName);
              entity.title = secondNames.get(selectedLocalIndex);
              // PUBG Mobile packages get screen_edge_reset 3 on entities read from a file.
              if (packageName.startsWith("com.tencent.tmgp.pubgm")) {
                entity.screen_edge_reset = 3;
              }
              CfgStore.addEntity(context, entity, messageHandler, false, packageName);
            }
          }else{
            Toast.makeText(context,context.getString(R.string.str_lib_text_291),Toast.LENGTH_SHORT).show();
          }
          break;
        case 1:
          //导入云端配置
          if (selectedCloudIndex != -1) {
            CfgStore.addEntity(context, thirdEntities.get(selectedCloudIndex), messageHandler, false, packageName);
          }else{
            Toast.makeText(context,context.getString(R.string.str_lib_text_291),Toast.LENGTH_SHORT).show();
          }
          break;
      }

    }
  }

  private void loadLocalConfigs() {
    entities.clear();
    secondNames.clear();
    Observable.create((ObservableOnSubscribe) this::emitLocalEntities).compose(RxUtils.applyIo2MainSchedulers()).subscribe(new SimpleObserver<Object>() {

      @Override
      public void onNext(Object value) {
        super.onNext(value);
        addLocalEntries((List<CFGEntity>) value);
      }

      private void addLocalEntries(List<CFGEntity> values) {
        // Results may arrive late. The null check keeps a callback from running before the
        // adapters exist.
        if (secondAdapter == null) return;
        // Starts at 1, so the first entity of the list for type is never offered for local import.
        for (int i = 1; i < values.size(); i++) {
          entities.add(values.get(i));
          secondNames.add(values.get(i).title);
        }
        secondAdapter.notifyDataSetChanged();
        // Posts a click on tab 0, which selects the first local entry and shows its description.
        firstListView.post(this::selectFirstLocal);
        if (secondNames.size() > 0) {
          emptyHint1.setVisibility(View.GONE);
        } else {
          emptyHint1.setVisibility(View.VISIBLE);
        }
      }

      private void selectFirstLocal() {
        firstListView.performItemClick(firstListView.getAdapter().getView(0, null, null),0, firstListView.getItemIdAtPosition(0));
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
      }
    });
  }

  private void emitLocalEntities(ObservableEmitter<List<CFGEntity>> e) {
    CFGEntityList cfgEntityList = ConfigManager.loadLocalConfig(packageName);
    List<CFGEntity> values = cfgEntityList == null ? new ArrayList<>() : ConfigManager.getEntityList(cfgEntityList,type);
    e.onNext(values);
    e.onComplete();
  }

  private void loadCloudConfigs() {
    // Needs the laid-out size of rootLayout. Called from a posted runnable, so width and height
    // are already set.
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
          if (thirdAdapter == null) return;
          for (int i = 0; i < values.size(); i++) {
            thirdEntities.add(values.get(i));
            thirdNames.add(values.get(i).title);
          }
          thirdAdapter.notifyDataSetChanged();
          // Clicks tab 0 as well, so the cloud load also resets the selection to the local tab.
          // Whichever load finishes last decides the final state.
          firstListView.post(this::selectFirstCloud);
          if (thirdNames.size() > 0) {
            emptyHint2.setVisibility(View.GONE);
          } else {
            emptyHint2.setVisibility(View.VISIBLE);
          }
        }

        private void selectFirstCloud() {
          firstListView.performItemClick(firstListView.getAdapter().getView(0, null, null),0, firstListView.getItemIdAtPosition(0));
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
   * Safe to call twice: the second call does nothing because rootLayout has been set to null.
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
