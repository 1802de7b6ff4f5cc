/*
 * Fills DeviceTestActivity's deviceType from its launching intent as part of ARouter's Autowired
 * injection.
 */
package com.tormeren.device_manager.ui.device_test;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DeviceTestActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DeviceTestActivity substitute = (DeviceTestActivity)target;
    // Reads the device_type extra and falls back to the field's current value, so an intent
    // without the extra leaves deviceType unchanged.
    substitute.deviceType = substitute.getIntent().getIntExtra("device_type", substitute.deviceType);

  }
}
