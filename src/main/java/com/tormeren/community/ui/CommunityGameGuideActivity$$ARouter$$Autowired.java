/*
 * Fills the routed fields of CommunityGameGuideActivity from its launch intent when ARouter.inject
 * is called on it.
 */
package com.tormeren.community.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CommunityGameGuideActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CommunityGameGuideActivity substitute = (CommunityGameGuideActivity)target;
    // Each field reads the string extra named in its @Autowired annotation, and an absent extra
    // leaves the field null.
    substitute.deviceId = substitute.getIntent().getStringExtra("device_id");
    substitute.strategyId = substitute.getIntent().getStringExtra("strategy_id");
    substitute.title = substitute.getIntent().getStringExtra("title");
  }
}
