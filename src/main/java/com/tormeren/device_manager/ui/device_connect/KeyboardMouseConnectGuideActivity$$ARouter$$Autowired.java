/*
 * Copies the type extra of the incoming intent into KeyboardMouseConnectGuideActivity.connectType
 * when ARouter performs injection. getIntExtra falls back to the field's current value when the
 * extra is missing.
 */
package com.tormeren.device_manager.ui.device_connect;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class KeyboardMouseConnectGuideActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    KeyboardMouseConnectGuideActivity substitute = (KeyboardMouseConnectGuideActivity)target;
    substitute.connectType = substitute.getIntent().getIntExtra("type", substitute.connectType);
  }
}
