/*
 * Static lookup tables of Android resource ids for device models, plus factory methods that pick
 * from them by an integer type code. DEVICE_ICONS, DEVICE_NAMES and getSimpleIconRes use the code
 * directly as the model position (0 wasp_a, 1 q1, 2 wee2, 3 apex, 4 x8, 5 wee, 6 x9, 7 d1), while
 * the DFU getters translate it because their arrays follow another order. For each guide, a model
 * has parallel arrays of actions, states, gifs and notices that share one step index, and the step
 * factories copy one index into a new GuideStep. Unknown codes yield -1 from the int getters and a
 * GuideStep left unfilled from the step factories, while out-of-range step positions throw
 * ArrayIndexOutOfBoundsException.
 */
package com.tormeren.device_manager;

import com.tormeren.device_manager.ui.device_connect.GuideStep;

public class DeviceResources {

    /**
     * Indexed directly by type code, so DEVICE_ICONS[5] is the wee icon, the same model that
     * getSimpleIconRes returns for case 5; inserting or reordering entries shifts every model.
     */
    public static final int[] DEVICE_ICONS = {
            R.drawable.device_ic_wasp_a,
            R.drawable.device_ic_q1,
            R.drawable.device_ic_wee2,
            R.drawable.device_ic_apex,
            R.drawable.device_ic_x8,
            R.drawable.device_ic_wee,
            R.drawable.device_ic_x9,
            R.drawable.device_ic_d1
    };

    /**
     * Parallel to DEVICE_ICONS: both arrays must keep the same order and length so that one type
     * code selects a matching icon and name.
     */
    public static final int[] DEVICE_NAMES = {
            R.string.device_name_wasp_a,
            R.string.device_name_q1,
            R.string.device_name_wee2,
            R.string.device_name_apex,
            R.string.device_name_x8,
            R.string.device_name_wee,
            R.string.device_name_x9,
            R.string.device_name_d1
    };


    /**
     * Ordered q1, wee, wee2, apex, x8, x9, wasp, d1, which differs from the type-code order; read
     * it only through getDfuNoticeRes, not with the type code as an index.
     */
    public static final int[] DFU_NOTICES = {
            R.string.q1_dfu_notice,
            R.string.wee_dfu_notice,
            R.string.wee2_dfu_notice,
            R.string.apex_dfu_notice,
            R.string.x8_dfu_notice,
            R.string.x9_dfu_notice,
            R.string.wasp_dfu_notice,
            R.string.d1_dfu_notice
    };

    /**
     * Same model order as DFU_NOTICES, so one index translation serves both arrays, and the two
     * switch statements below must change together.
     */
    public static final int[] DFU_GIFS = {
            R.drawable.device_gif_dfu_q1,
            R.drawable.device_gif_dfu_wee,
            R.drawable.device_gif_dfu_wee2,
            R.drawable.device_gif_dfu_apex,
            R.drawable.device_gif_dfu_x8,
            R.drawable.device_gif_dfu_x9,
            R.drawable.device_gif_dfu_wasp,
            R.drawable.device_gif_dfu_d1
    };

    // The DFU arrays are ordered differently from the device type index, so map explicitly
    public static int getDfuNoticeRes(int type) {
        // Maps each type code to its slot in the DFU order; for example, type 5 (wee) returns
        // DFU_NOTICES[1], and type 0 (wasp_a) returns DFU_NOTICES[6].
        switch (type) {
            case 1:
                return DFU_NOTICES[0];
            case 2:
                return DFU_NOTICES[2];
            case 3:
                return DFU_NOTICES[3];
            case 4:
                return DFU_NOTICES[4];
            case 5:
                return DFU_NOTICES[1];
            case 6:
                return DFU_NOTICES[5];
            case 0:
                return DFU_NOTICES[6];
            case 7:
                return DFU_NOTICES[7];
        }
        // Reached for any code outside 0..7, including negatives; -1 is not a resource id, so
        // callers have to check for it before loading a resource.
        return -1;
    }

    /**
     * Uses exactly the same type-to-slot translation as getDfuNoticeRes, so type 6 (x9) returns
     * DFU_GIFS[5].
     */
    public static int getDfuGifRes(int type) {
        switch (type) {
            case 1:
                return DFU_GIFS[0];
            case 2:
                return DFU_GIFS[2];
            case 3:
                return DFU_GIFS[3];
            case 4:
                return DFU_GIFS[4];
            case 5:
                return DFU_GIFS[1];
            case 6:
                return DFU_GIFS[5];
            case 0:
                return DFU_GIFS[6];
            case 7:
                return DFU_GIFS[7];
        }
        // Same -1 sentinel for unknown codes as the notice getter.
        return -1;
    }

    /**
     * First of four parallel q1 arrays with two entries each; the step index passed to
     * createConnectStep selects the same position in all four.
     */
    public static final int[] Q1_CONNECT_ACTIONS = {
            R.string.q1_connect_step_1_action,
            R.string.q1_connect_step_2_action
    };

    public static final int[] Q1_CONNECT_STATES = {
            R.string.q1_connect_step_1_state,
            R.string.q1_connect_step_2_state
    };

    public static final int[] Q1_CONNECT_GIFS = {
            R.drawable.device_gif_q1_1,
            R.drawable.device_gif_q1_2
    };

    /**
     * The last entry of every connect notice array is R.string.empty_holder, so the final step of
     * each connect guide gets that string as its notice.
     */
    public static final int[] Q1_CONNECT_NOTICES = {
            R.string.q1_connect_step_1_notice,
            R.string.empty_holder
    };

    /**
     * The q1 keyboard-mouse guide has a single step and no notice array, so
     * createKeyboardMouseStep leaves noticeRes unset for q1.
     */
    public static final int[] Q1_KEYBOARD_MOUSE_ACTIONS = {
            R.string.q1_keyboard_mouse_step_1_action
    };

    public static final int[] Q1_KEYBOARD_MOUSE_STATES = {
            R.string.q1_keyboard_mouse_step_1_state
    };

    public static final int[] Q1_KEYBOARD_MOUSE_GIFS = {
            R.drawable.device_gif_q1_keyboard_mouse_1
    };

    /**
     * The wee connect guide has three steps; the wee strings are also reused by the wasp_a arrays
     * further down.
     */
    public static final int[] WEE_CONNECT_ACTIONS = {
            R.string.wee_connect_step_1_action,
            R.string.wee_connect_step_2_action,
            R.string.wee_connect_step_3_action,
    };

    public static final int[] WEE_CONNECT_STATES = {
            R.string.wee_connect_step_1_state,
            R.string.wee_connect_step_2_state,
            R.string.wee_connect_step_3_state,
    };

    /**
     * The first two images are shared with WEE2_CONNECT_GIFS, and only the third is specific to
     * wee.
     */
    public static final int[] WEE_CONNECT_GIFS = {
            R.drawable.device_gif_wee2_1,
            R.drawable.device_gif_wee2_2,
            R.drawable.device_gif_wee_3
    };

    /**
     * Only the first two steps carry a real notice; the third step shows the placeholder.
     */
    public static final int[] WEE_CONNECT_NOTICES = {
            R.string.wee_connect_step_1_notice,
            R.string.wee_connect_step_2_notice,
            R.string.empty_holder
    };

    /**
     * The step 2 and step 3 strings of this array and of WEE2_CONNECT_STATES are reused by the
     * wee2 keyboard-mouse arrays.
     */
    public static final int[] WEE2_CONNECT_ACTIONS = {
            R.string.wee2_connect_step_1_action,
            R.string.wee2_connect_step_2_action,
            R.string.wee2_connect_step_3_action
    };

    public static final int[] WEE2_CONNECT_STATES = {
            R.string.wee2_connect_step_1_state,
            R.string.wee2_connect_step_2_state,
            R.string.wee2_connect_step_3_state
    };

    public static final int[] WEE2_CONNECT_GIFS = {
            R.drawable.device_gif_wee2_1,
            R.drawable.device_gif_wee2_2,
            R.drawable.device_gif_wee2_3
    };

    public static final int[] WEE2_CONNECT_NOTICES = {
            R.string.wee2_connect_step_1_notice,
            R.string.wee2_connect_step_2_notice,
            R.string.empty_holder
    };

    /**
     * The keyboard-mouse guide for wee2 differs from its connect guide only in the first step's
     * strings; all three images are its own.
     */
    public static final int[] WEE2_KEYBOARD_MOUSE_ACTIONS = {
            R.string.wee2_keyboard_mouse_step_1_action,
            R.string.wee2_connect_step_2_action,
            R.string.wee2_connect_step_3_action
    };

    public static final int[] WEE2_KEYBOARD_MOUSE_STATES = {
            R.string.wee2_keyboard_mouse_step_1_state,
            R.string.wee2_connect_step_2_state,
            R.string.wee2_connect_step_3_state
    };

    public static final int[] WEE2_KEYBOARD_MOUSE_GIFS = {
            R.drawable.device_gif_wee2_keyboard_mouse_1,
            R.drawable.device_gif_wee2_keyboard_mouse_2,
            R.drawable.device_gif_wee2_keyboard_mouse_3
    };

    /**
     * Apex connect guide: three parallel arrays of length 3, with the notice array closing on the
     * placeholder.
     */
    public static final int[] APEX_CONNECT_ACTIONS = {
            R.string.apex_connect_step_1_action,
            R.string.apex_connect_step_2_action,
            R.string.apex_connect_step_3_action
    };

    public static final int[] APEX_CONNECT_STATES = {
            R.string.apex_connect_step_1_state,
            R.string.apex_connect_step_2_state,
            R.string.apex_connect_step_3_state
    };

    public static final int[] APEX_CONNECT_GIFS = {
            R.drawable.device_gif_apex_1,
            R.drawable.device_gif_apex_2,
            R.drawable.device_gif_apex_3
    };

    public static final int[] APEX_CONNECT_NOTICES = {
            R.string.apex_connect_step_1_notice,
            R.string.apex_connect_step_2_notice,
            R.string.empty_holder
    };

    /**
     * x8 connect guide: three steps, with the same layout as apex.
     */
    public static final int[] X8_CONNECT_ACTIONS = {
            R.string.x8_connect_step_1_action,
            R.string.x8_connect_step_2_action,
            R.string.x8_connect_step_3_action
    };

    public static final int[] X8_CONNECT_STATES = {
            R.string.x8_connect_step_1_state,
            R.string.x8_connect_step_2_state,
            R.string.x8_connect_step_3_state
    };

    public static final int[] X8_CONNECT_GIFS = {
            R.drawable.device_gif_x8_1,
            R.drawable.device_gif_x8_2,
            R.drawable.device_gif_x8_3
    };

    public static final int[] X8_CONNECT_NOTICES = {
            R.string.x8_connect_step_1_notice,
            R.string.x8_connect_step_2_notice,
            R.string.empty_holder
    };


    /**
     * x9 has a two-step connect guide, so index 1 is its final step.
     */
    public static final int[] X9_CONNECT_ACTIONS = {
            R.string.x9_connect_step_1_action,
            R.string.x9_connect_step_2_action
    };

    public static final int[] X9_CONNECT_STATES = {
            R.string.x9_connect_step_1_state,
            R.string.x9_connect_step_2_state
    };

    public static final int[] X9_CONNECT_GIFS = {
            R.drawable.device_gif_x9_1,
            R.drawable.device_gif_x9_2
    };

    public static final int[] X9_CONNECT_NOTICES = {
            R.string.x9_connect_step_1_notice,
            R.string.empty_holder
    };

    /**
     * wasp_a reuses every wee action, state and notice string; only its images in
     * WASP_A_CONNECT_GIFS are its own.
     */
    public static final int[] WASP_A_CONNECT_ACTIONS = {
            R.string.wee_connect_step_1_action,
            R.string.wee_connect_step_2_action,
            R.string.wee_connect_step_3_action
    };

    public static final int[] WASP_A_CONNECT_STATES = {
            R.string.wee_connect_step_1_state,
            R.string.wee_connect_step_2_state,
            R.string.wee_connect_step_3_state
    };

    /**
     * Images specific to wasp_a, paired by index with the shared wee strings.
     */
    public static final int[] WASP_A_CONNECT_GIFS = {
            R.drawable.device_gif_wasp_a_1,
            R.drawable.device_gif_wasp_a_2,
            R.drawable.device_gif_wasp_a_3
    };

    /**
     * Identical contents to WEE_CONNECT_NOTICES.
     */
    public static final int[] WASP_A_CONNECT_NOTICES = {
            R.string.wee_connect_step_1_notice,
            R.string.wee_connect_step_2_notice,
            R.string.empty_holder
    };

    /**
     * Builds one connect-guide step for a model type code and a zero-based step index; a caller
     * can walk stepPosition from 0 until it sees finalStep set to true.
     */
    public static GuideStep createConnectStep(int sort, int stepPosition) {
        GuideStep step = new GuideStep();
        // Handles type codes 0 to 6 only; code 7 (d1) and any other value skip every case and
        // return the new GuideStep with no fields set here.
        switch (sort) {
            case 1:
                step.titleRes = Q1_CONNECT_ACTIONS[stepPosition];
                step.descRes = Q1_CONNECT_STATES[stepPosition];
                step.imageRes = Q1_CONNECT_GIFS[stepPosition];
                step.noticeRes = Q1_CONNECT_NOTICES[stepPosition];
                // q1 has two steps, so only stepPosition 1 is flagged as final; an index of 2 or
                // more would already have thrown on the array reads above.
                if (stepPosition == Q1_CONNECT_ACTIONS.length - 1) step.finalStep = true;
                break;
            case 2:
                step.titleRes = WEE2_CONNECT_ACTIONS[stepPosition];
                step.descRes = WEE2_CONNECT_STATES[stepPosition];
                step.imageRes = WEE2_CONNECT_GIFS[stepPosition];
                step.noticeRes = WEE2_CONNECT_NOTICES[stepPosition];
                // Some cases measure against the notice array and others against the action array;
                // the result is the same because each model's arrays have equal length (3 for
                // wee2, so the final index is 2).
                if (stepPosition == WEE2_CONNECT_NOTICES.length - 1) step.finalStep = true;
                break;
            case 3:
                step.titleRes = APEX_CONNECT_ACTIONS[stepPosition];
                step.descRes = APEX_CONNECT_STATES[stepPosition];
                step.imageRes = APEX_CONNECT_GIFS[stepPosition];
                step.noticeRes = APEX_CONNECT_NOTICES[stepPosition];
                if (stepPosition == APEX_CONNECT_NOTICES.length - 1) step.finalStep = true;
                break;
            case 4:
                step.titleRes = X8_CONNECT_ACTIONS[stepPosition];
                step.descRes = X8_CONNECT_STATES[stepPosition];
                step.imageRes = X8_CONNECT_GIFS[stepPosition];
                step.noticeRes = X8_CONNECT_NOTICES[stepPosition];
                if (stepPosition == X8_CONNECT_NOTICES.length - 1) step.finalStep = true;
                break;
            case 5:
                step.titleRes = WEE_CONNECT_ACTIONS[stepPosition];
                step.descRes = WEE_CONNECT_STATES[stepPosition];
                step.imageRes = WEE_CONNECT_GIFS[stepPosition];
                step.noticeRes = WEE_CONNECT_NOTICES[stepPosition];
                if (stepPosition == WEE_CONNECT_ACTIONS.length - 1) step.finalStep = true;
                break;
            case 6:
                step.titleRes = X9_CONNECT_ACTIONS[stepPosition];
                step.descRes = X9_CONNECT_STATES[stepPosition];
                step.imageRes = X9_CONNECT_GIFS[stepPosition];
                step.noticeRes = X9_CONNECT_NOTICES[stepPosition];
                if (stepPosition == X9_CONNECT_NOTICES.length - 1) step.finalStep = true;
                break;
            // Type code 0 is wasp_a, consistent with index 0 of DEVICE_ICONS.
            case 0:
                step.titleRes = WASP_A_CONNECT_ACTIONS[stepPosition];
                step.descRes = WASP_A_CONNECT_STATES[stepPosition];
                step.imageRes = WASP_A_CONNECT_GIFS[stepPosition];
                step.noticeRes = WASP_A_CONNECT_NOTICES[stepPosition];
                if (stepPosition == WASP_A_CONNECT_NOTICES.length - 1) step.finalStep = true;
                break;
        }
        // The step is a fresh object on every call, so callers can modify it without affecting the
        // tables.
        return step;
    }

    /**
     * Builds one keyboard-mouse guide step; only q1 and wee2 have such guides.
     */
    public static GuideStep createKeyboardMouseStep(int sort, int stepPosition) {
        GuideStep step = new GuideStep();
        // Any code other than 1 or 2 returns the step without setting any field.
        switch (sort) {
            case 1:
                step.titleRes = Q1_KEYBOARD_MOUSE_ACTIONS[stepPosition];
                step.descRes = Q1_KEYBOARD_MOUSE_STATES[stepPosition];
                step.imageRes = Q1_KEYBOARD_MOUSE_GIFS[stepPosition];
                // The final step is detected with the length of the keyboard and mouse array.
                // For q1 that array has length 1, so index 0 marks the final step.
                if (stepPosition == Q1_KEYBOARD_MOUSE_ACTIONS.length - 1) step.finalStep = true;
                break;
            case 2:
                step.titleRes = WEE2_KEYBOARD_MOUSE_ACTIONS[stepPosition];
                step.descRes = WEE2_KEYBOARD_MOUSE_STATES[stepPosition];
                step.imageRes = WEE2_KEYBOARD_MOUSE_GIFS[stepPosition];
                // The final index is taken from WEE2_CONNECT_ACTIONS, whose length 3 equals that
                // of the three wee2 keyboard-mouse arrays, so stepPosition 2 is the final step.
                if (stepPosition == WEE2_CONNECT_ACTIONS.length - 1) step.finalStep = true;
                break;
        }
        // A step that is not the final one keeps its finalStep at whatever value GuideStep gives
        // it by default.
        return step;
    }

    /**
     * Six groups of action tables, each holding eight entries indexed by the position given to the
     * matching createActionNStep method; action 1 has no notice array.
     */
    public static final int[] ACTION_1_TITLES = {
            R.string.action_1_str1,
            R.string.action_1_str2,
            R.string.action_1_str3,
            R.string.action_1_str4,
            R.string.action_1_str5,
            R.string.action_1_str6,
            R.string.action_1_str7,
            R.string.action_1_str8
    };

    //动作1的图片索引
    public static final int[] ACTION_1_IMAGES = {
            R.drawable.device_item1_1,
            R.drawable.device_item1_2,
            R.drawable.device_item1_3,
            R.drawable.device_item1_4,
            R.drawable.device_item1_5,
            R.drawable.device_item1_6,
            R.drawable.device_item1_7,
            R.drawable.device_ic_d1_step_1
    };

    /**
     * Titles for action 2, paired by position with ACTION_2_NOTICES and ACTION_2_IMAGES.
     */
    public static final int[] ACTION_2_TITLES = {
            R.string.action_2_str1,
            R.string.action_2_str2,
            R.string.action_2_str3,
            R.string.action_2_str4,
            R.string.action_2_str5,
            R.string.action_2_str6,
            R.string.action_2_str7,
            R.string.action_2_str8
    };

    /**
     * The notice at position i goes with the title and image at the same position.
     */
    public static final int[] ACTION_2_NOTICES = {
            R.string.notice_2_str1,
            R.string.notice_2_str2,
            R.string.notice_2_str3,
            R.string.notice_2_str4,
            R.string.notice_2_str5,
            R.string.notice_2_str6,
            R.string.notice_2_str7,
            R.string.notice_2_str8
    };

    //动作2的图片索引
    public static final int[] ACTION_2_IMAGES = {
            R.drawable.device_item2_1,
            R.drawable.device_item2_2,
            R.drawable.device_item2_3,
            R.drawable.device_item2_4,
            R.drawable.device_item2_5,
            R.drawable.device_item2_6,
            R.drawable.device_item2_7,
            R.drawable.device_ic_d1_step_2_3
    };

    /**
     * For actions 2 and 3, the index 7 image is the same d1 drawable, device_ic_d1_step_2_3.
     */
    public static final int[] ACTION_3_TITLES = {
            R.string.action_3_str1,
            R.string.action_3_str2,
            R.string.action_3_str3,
            R.string.action_3_str4,
            R.string.action_3_str5,
            R.string.action_3_str6,
            R.string.action_3_str7,
            R.string.action_3_str8
    };

    public static final int[] ACTION_3_NOTICES = {
            R.string.notice_3_str1,
            R.string.notice_3_str2,
            R.string.notice_3_str3,
            R.string.notice_3_str4,
            R.string.notice_3_str5,
            R.string.notice_3_str6,
            R.string.notice_3_str7,
            R.string.notice_3_str8
    };

    //动作3的图片索引
    public static final int[] ACTION_3_IMAGES = {
            R.drawable.device_item3_1,
            R.drawable.device_item3_2,
            R.drawable.device_item3_3,
            R.drawable.device_item3_4,
            R.drawable.device_item3_5,
            R.drawable.device_item3_6,
            R.drawable.device_item3_7,
            R.drawable.device_ic_d1_step_2_3
    };

    /**
     * Titles for action 4; the index 7 image in ACTION_4_IMAGES is the d1-specific
     * device_ic_d1_step_4.
     */
    public static final int[] ACTION_4_TITLES = {
            R.string.action_4_str1,
            R.string.action_4_str2,
            R.string.action_4_str3,
            R.string.action_4_str4,
            R.string.action_4_str5,
            R.string.action_4_str6,
            R.string.action_4_str7,
            R.string.action_4_str8
    };

    public static final int[] ACTION_4_NOTICES = {
            R.string.notice_4_str1,
            R.string.notice_4_str2,
            R.string.notice_4_str3,
            R.string.notice_4_str4,
            R.string.notice_4_str5,
            R.string.notice_4_str6,
            R.string.notice_4_str7,
            R.string.notice_4_str7,
            R.string.notice_4_str8
    };

    //动作4的图片索引
    public static final int[] ACTION_4_IMAGES = {
            R.drawable.device_item4_1,
            R.drawable.device_item4_2,
            R.drawable.device_item4_3,
            R.drawable.device_item4_4,
            R.drawable.device_item4_5,
            R.drawable.device_item4_6,
            R.drawable.device_item4_7,
            R.drawable.device_ic_d1_step_4
    };

    /**
     * Titles for action 5, paired with ACTION_5_NOTICES and ACTION_5_IMAGES.
     */
    public static final int[] ACTION_5_TITLES = {
            R.string.action_5_str1,
            R.string.action_5_str2,
            R.string.action_5_str3,
            R.string.action_5_str4,
            R.string.action_5_str5,
            R.string.action_5_str6,
            R.string.action_5_str7,
            R.string.action_5_str8
    };

    public static final int[] ACTION_5_NOTICES = {
            R.string.notice_5_str1,
            R.string.notice_5_str2,
            R.string.notice_5_str3,
            R.string.notice_5_str4,
            R.string.notice_5_str5,
            R.string.notice_5_str6,
            R.string.notice_5_str7,
            R.string.notice_5_str8
    };

    //动作5的图片索引
    public static final int[] ACTION_5_IMAGES = {
            R.drawable.device_item5_1,
            R.drawable.device_item5_2,
            R.drawable.device_item5_3,
            R.drawable.device_item5_4,
            R.drawable.device_item5_5,
            R.drawable.device_item5_6,
            R.drawable.device_item5_7,
            R.drawable.device_ic_d1_step_5
    };

    /**
     * Titles for action 6; in ACTION_6_IMAGES, indices 6 and 7 point to the same drawable,
     * device_item6_7.
     */
    public static final int[] ACTION_6_TITLES = {
            R.string.action_6_str1,
            R.string.action_6_str2,
            R.string.action_6_str3,
            R.string.action_6_str4,
            R.string.action_6_str5,
            R.string.action_6_str6,
            R.string.action_6_str7,
            R.string.action_6_str8
    };

    public static final int[] ACTION_6_NOTICES = {
            R.string.notice_6_str1,
            R.string.notice_6_str2,
            R.string.notice_6_str3,
            R.string.notice_6_str4,
            R.string.notice_6_str5,
            R.string.notice_6_str6,
            R.string.notice_6_str7,
            R.string.notice_6_str8
    };

    //动作6的图片索引
    public static final int[] ACTION_6_IMAGES = {
            R.drawable.device_item6_1,
            R.drawable.device_item6_2,
            R.drawable.device_item6_3,
            R.drawable.device_item6_4,
            R.drawable.device_item6_5,
            R.drawable.device_item6_6,
            R.drawable.device_item6_7,
            R.drawable.device_item6_7
    };

    /**
     * Sets only the image and the title, because action 1 has no notices; none of the
     * createActionNStep methods set finalStep.
     */
    public static GuideStep createAction1Step(int position) {
        GuideStep step = new GuideStep();
        step.imageRes = ACTION_1_IMAGES[position];
        step.titleRes = ACTION_1_TITLES[position];
        return step;
    }

    /**
     * Reads the same position from the image, notice and title arrays; a position outside 0..7
     * throws ArrayIndexOutOfBoundsException on the image read.
     */
    public static GuideStep createAction2Step(int position) {
        GuideStep step = new GuideStep();
        step.imageRes = ACTION_2_IMAGES[position];
        step.noticeRes = ACTION_2_NOTICES[position];
        step.titleRes = ACTION_2_TITLES[position];
        return step;
    }

    public static GuideStep createAction3Step(int position) {
        GuideStep step = new GuideStep();
        step.imageRes = ACTION_3_IMAGES[position];
        step.titleRes = ACTION_3_TITLES[position];
        step.noticeRes = ACTION_3_NOTICES[position];
        return step;
    }

    /**
     * The image array is read first, so its eight entries limit the valid positions to 0..7.
     */
    public static GuideStep createAction4Step(int position) {
        GuideStep step = new GuideStep();
        step.imageRes = ACTION_4_IMAGES[position];
        step.titleRes = ACTION_4_TITLES[position];
        step.noticeRes = ACTION_4_NOTICES[position];
        return step;
    }

    public static GuideStep createAction5Step(int position) {
        GuideStep step = new GuideStep();
        step.titleRes = ACTION_5_TITLES[position];
        step.noticeRes = ACTION_5_NOTICES[position];
        step.imageRes = ACTION_5_IMAGES[position];
        return step;
    }

    /**
     * Index 7 repeats the index 6 image, so positions 6 and 7 display the same picture with
     * different text.
     */
    public static GuideStep createAction6Step(int position) {
        GuideStep step = new GuideStep();
        step.titleRes = ACTION_6_TITLES[position];
        step.noticeRes = ACTION_6_NOTICES[position];
        step.imageRes = ACTION_6_IMAGES[position];
        return step;
    }

    /**
     * Uses the type codes directly (0 wasp_a up to 7 d1); the case order does not matter, since
     * each case returns immediately.
     */
    public static int getSimpleIconRes(int type) {
        switch (type) {
            case 0:
                return R.drawable.device_ic_wasp_a_simple;
            case 1:
                return R.drawable.device_ic_q1_simple;
            case 2:
                return R.drawable.device_ic_wee2_simple;
            case 3:
                return R.drawable.device_ic_apex_simple;
            case 5:
                return R.drawable.device_ic_wee_simple;
            case 4:
                return R.drawable.device_ic_x8_simple;
            case 6:
                return R.drawable.device_ic_x9_simple;
            case 7:
                return R.drawable.device_ic_d1_simple;
        }
        // -1 for any unlisted code, the same sentinel as the DFU getters.
        return -1;
    }
}
