/*
 * Decodes raw controller input packets into button states and stick axes, and turns numeric key,
 * mode, macro and connection codes into string resource IDs or other codes for display. All
 * members are static and keep no state between calls. The layout arrays are parallel tables: entry
 * i of an X array, its Y array and its CODES array together place one key. Each button check first
 * passes the packet through isValidPacket and then masks one byte: bytes 4 and 5 hold the face,
 * direction, shoulder and stick-press buttons, byte 8 the modifier and system keys, and byte 9 the
 * mouse buttons and the C, Z and M keys. Stick values come from bytes 0 to 3 through toAxisValue,
 * and the two centering checks are built on those getters.
 */
package com.tormeren;

import com.tormeren.base.ui.LogHelper;
import com.tormeren.data.R;
import com.tormeren.data.bean.CFGSubPropertyMacro;

/**
 * 手柄报文解析工具类
 */
public class GamepadPacketUtils {

    // ==================== 按键布局（横坐标、纵坐标与对应键值） ====================

    public static final int[] GAMEPAD_KEY_X = {400, 660, 385, 446, 527, 588, 669, 730, 385, 446, 527, 588, 669, 730};
    /**
     * GAMEPAD_KEY_X, this array and GAMEPAD_KEY_CODES are parallel and have 14 entries each, so
     * they must be edited together. Index 0 places code 240 at (400, 190) and index 1 places code
     * 241 at (660, 190); the other twelve keys sit in two rows of six at Y 315 and 380.
     */
    public static final int[] GAMEPAD_KEY_Y = {190, 190, 315, 315, 315, 315, 315, 315, 380, 380, 380, 380, 380, 380};
    /**
     * Each value is a code from the type 0/2 table of getKeyStringResource, for example 4 is A, 12
     * is LT and 0 is up. The 14 codes are all distinct.
     */
    public static final int[] GAMEPAD_KEY_CODES = {240, 241, 4, 5, 3, 1, 12, 11, 7, 8, 2, 0, 10, 13};
    /**
     * The function layout has 13 entries in rows of 3, 4 and 6 at Y 185, 250 and 315. Its codes
     * are back/home/menu (18 to 20), select, star and the two stick presses (6, 9, 14, 15), M1 to
     * M4 (39 to 42), and C and Z (37, 38).
     */
    public static final int[] FUNCTION_KEY_X = {385, 454, 523, 385, 454, 523, 592, 385, 454, 523, 592, 661, 730};
    public static final int[] FUNCTION_KEY_Y = {185, 185, 185, 250, 250, 250, 250, 315, 315, 315, 315, 315, 315};
    public static final int[] FUNCTION_KEY_CODES = {18, 19, 20, 6, 9, 14, 15, 39, 40, 41, 42, 37, 38};
    /**
     * The combo layout has 24 entries, in four rows of six at Y 185, 250, 315 and 380. Going by
     * getKeyStringResource, the first two columns hold LT combinations (21 to 28) and the middle
     * two hold LB combinations (29 to 36). The last two hold M1 combinations (44 to 47) in the
     * first two rows and M2 combinations (48 to 51) in the last two.
     */
    public static final int[] COMBO_KEY_X = {385, 446, 527, 588, 669, 730, 385, 446, 527, 588, 669, 730, 385, 446, 527,
            588, 669, 730, 385, 446, 527, 588, 669, 730};
    public static final int[] COMBO_KEY_Y = {185, 185, 185, 185, 185, 185, 250, 250, 250, 250, 250, 250, 315, 315, 315,
            315, 315, 315, 380, 380, 380, 380, 380, 380};
    public static final int[] COMBO_KEY_CODES = {21, 22, 29, 30, 44, 45, 23, 24, 31, 32, 46, 47, 25, 26, 33, 34, 48, 49,
            27, 28, 35, 36, 50, 51};
    /**
     * The keyboard layout has 14 entries in the same positions as the gamepad layout, except that
     * the lower rows are spaced 69 apart instead of alternating 61 and 81.
     */
    public static final int[] KEYBOARD_KEY_X = {400, 660, 385, 454, 523, 592, 661, 730, 385, 454, 523, 592, 661, 730};
    public static final int[] KEYBOARD_KEY_Y = {190, 190, 315, 315, 315, 315, 315, 315, 380, 380, 380, 380, 380, 380};
    /**
     * These codes are read with getKeyStringResource type 1. For example, 116 is mouse, 100 and
     * 101 are the left and right mouse buttons, and 108 to 111 are shift, ctrl, win and alt. The
     * last value, 999, has no case there, so it resolves to the gamepad_unknow default.
     */
    public static final int[] KEYBOARD_KEY_CODES = {240, 116, 100, 101, 105, 106, 103, 104, 102, 108, 109, 110, 111, 999};
    /**
     * The basic layout is the smallest set of six keys: left joystick (240), A, B, LB, LT and left
     * stick press. The same six codes make up the exclusion list of isNotGamepadSpecialC.
     */
    public static final int[] BASIC_KEY_X = {376, 491, 551, 610, 670, 729};
    public static final int[] BASIC_KEY_Y = {168, 195, 195, 195, 195, 195};
    public static final int[] BASIC_KEY_CODES = {240, 4, 5, 10, 12, 14};

    // ==================== 配置转换类 ====================

    /**
     * 将配置类型转为Mode值:转换为配置值
     */
    public static int convertConfigToMode(int configType) {
        // Any configType without a branch below, such as 0, 1, 9 or 10, keeps this default of 1.
        int mode = 1;
        
        // Most inputs are remapped to a different number, for example 3 gives 11, 4 gives 31 and 2
        // gives 33. Only 32 and 34 come back unchanged.
        if (configType == 3) {
            mode = 11;
        } else if (configType == 4) {
            mode = 31;
        } else if (configType == 5) {
            mode = 20;
        } else if (configType == 6) {
            mode = 21;
        } else if (configType == 7) {
            mode = 22;
        } else if (configType == 8) {
            mode = 23;
        } else if (configType == 2) {
            mode = 33;
        } else if (configType == 11) {
            // The value is logged before and after the assignment, so both 11 and 5 appear in the
            // log for this case.
            LogHelper.logWithoutTag("flydigitestdata convertConfig2TMode KEY_CONFIG_TYPE_GETOFFTHECAR:" + configType);
            mode = 5;
            LogHelper.logWithoutTag("flydigitestdata convertConfig2TMode KEY_CONFIG_TYPE_GETOFFTHECAR:" + mode);
        } else if (configType == 32) {
            mode = 32;
        } else if (configType == 34) {
            mode = 34;
        }
        
        return mode;
    }

    // ==================== 宏类型映射 ====================

    /**
     * 获取宏类型并转换值
     */
    public static int resolveMacroType(CFGSubPropertyMacro cfgSubPropertyMacro) {
        // A macro whose type is neither 5 nor 6 yields 1, and none of its flag methods are called.
        int mode = 1;
        
        if (cfgSubPropertyMacro.type == 5) {
            mode = 3;
            // The combined reverseAndUnique check runs first. When it is true, mode stays 3 even
            // if reverse() would also be true. Mode becomes 5 only when reverseAndUnique is false
            // and reverse is true.
            if (!cfgSubPropertyMacro.reverseAndUnique()) {
                if (cfgSubPropertyMacro.reverse()) {
                    mode = 5;
                } else {
                    cfgSubPropertyMacro.unique();
                }
            }
        } else if (cfgSubPropertyMacro.type == 6) {
            // Type 6 mirrors type 5 with results shifted by one: 4 by default, or 6 when
            // reverseAndUnique is false and reverse is true.
            mode = 4;
            if (!cfgSubPropertyMacro.reverseAndUnique()) {
                if (cfgSubPropertyMacro.reverse()) {
                    mode = 6;
                } else {
                    cfgSubPropertyMacro.unique();
                }
            }
        }
        
        return mode;
    }

    // ==================== 键值映射方法 ====================

    /**
     * 获取按键对应的文本资源ID（种类0和2：手柄按键；种类1：键盘按键）
     */
    public static int getKeyStringResource(int type, int keyValue) {
        // Any code without a case below falls back to this resource, and so does any type other
        // than 0, 1 or 2.
        int resourceId = R.string.gamepad_unknow;
        
        // Types 0 and 2 share one table. The gamepad and keyboard tables reuse the same numbers
        // with different meanings (for example 40 is M2 here but Enter for type 1), so the wrong
        // type gives a wrong label rather than an error. In this table, 16, 17 and 43 have no
        // case.
        if (type == 0 || type == 2) {
            // 方向键
            if (keyValue == 0) {
                resourceId = R.string.gamepad_up;
            } else if (keyValue == 1) {
                resourceId = R.string.gamepad_right;
            } else if (keyValue == 2) {
                resourceId = R.string.gamepad_down;
            } else if (keyValue == 3) {
                resourceId = R.string.gamepad_left;
            }
            // 按钮
            else if (keyValue == 4) {
                resourceId = R.string.gamepad_A;
            } else if (keyValue == 5) {
                resourceId = R.string.gamepad_B;
            } else if (keyValue == 6) {
                resourceId = R.string.gamepad_select;
            } else if (keyValue == 7) {
                resourceId = R.string.gamepad_X;
            } else if (keyValue == 8) {
                resourceId = R.string.gamepad_Y;
            } else if (keyValue == 9) {
                resourceId = R.string.gamepad_star;
            }
            // 肩键
            else if (keyValue == 10) {
                resourceId = R.string.gamepad_LB;
            } else if (keyValue == 11) {
                resourceId = R.string.gamepad_RB;
            } else if (keyValue == 12) {
                resourceId = R.string.gamepad_LT;
            } else if (keyValue == 13) {
                resourceId = R.string.gamepad_RT;
            }
            // 摇杆按键
            else if (keyValue == 14) {
                resourceId = R.string.gamepad_left_joystick_press;
            } else if (keyValue == 15) {
                resourceId = R.string.gamepad_right_joystick_press;
            }
            // 系统键
            else if (keyValue == 18) {
                resourceId = R.string.gamepad_back;
            } else if (keyValue == 19) {
                resourceId = R.string.gamepad_home;
            } else if (keyValue == 20) {
                resourceId = R.string.gamepad_menu;
            }
            // LT组合键
            else if (keyValue == 21) {
                resourceId = R.string.gamepad_LT_A;
            } else if (keyValue == 22) {
                resourceId = R.string.gamepad_LT_B;
            } else if (keyValue == 23) {
                resourceId = R.string.gamepad_LT_X;
            } else if (keyValue == 24) {
                resourceId = R.string.gamepad_LT_Y;
            } else if (keyValue == 25) {
                resourceId = R.string.gamepad_LT_RB;
            } else if (keyValue == 26) {
                resourceId = R.string.gamepad_LT_RT;
            } else if (keyValue == 27) {
                resourceId = R.string.gamepad_LT_C;
            } else if (keyValue == 28) {
                resourceId = R.string.gamepad_LT_Z;
            }
            // LB组合键
            else if (keyValue == 29) {
                resourceId = R.string.gamepad_LB_A;
            } else if (keyValue == 30) {
                resourceId = R.string.gamepad_LB_B;
            } else if (keyValue == 31) {
                resourceId = R.string.gamepad_LB_X;
            } else if (keyValue == 32) {
                resourceId = R.string.gamepad_LB_Y;
            } else if (keyValue == 33) {
                resourceId = R.string.gamepad_LB_RB;
            } else if (keyValue == 34) {
                resourceId = R.string.gamepad_LB_RT;
            } else if (keyValue == 35) {
                resourceId = R.string.gamepad_LB_C;
            } else if (keyValue == 36) {
                resourceId = R.string.gamepad_LB_Z;
            }
            // C/Z键
            else if (keyValue == 37) {
                resourceId = R.string.gamepad_C;
            } else if (keyValue == 38) {
                resourceId = R.string.gamepad_Z;
            }
            // M键
            else if (keyValue == 39) {
                resourceId = R.string.gamepad_M1;
            } else if (keyValue == 40) {
                resourceId = R.string.gamepad_M2;
            } else if (keyValue == 41) {
                resourceId = R.string.gamepad_M3;
            } else if (keyValue == 42) {
                resourceId = R.string.gamepad_M4;
            }
            // M1组合键
            else if (keyValue == 44) {
                resourceId = R.string.gamepad_M1_A;
            } else if (keyValue == 45) {
                resourceId = R.string.gamepad_M1_B;
            } else if (keyValue == 46) {
                resourceId = R.string.gamepad_M1_X;
            } else if (keyValue == 47) {
                resourceId = R.string.gamepad_M1_Y;
            }
            // M2组合键
            else if (keyValue == 48) {
                resourceId = R.string.gamepad_M2_A;
            } else if (keyValue == 49) {
                resourceId = R.string.gamepad_M2_B;
            } else if (keyValue == 50) {
                resourceId = R.string.gamepad_M2_X;
            } else if (keyValue == 51) {
                resourceId = R.string.gamepad_M2_Y;
            }
            // 摇杆
            else if (keyValue == 240) {
                resourceId = R.string.gamepad_left_joystick;
            } else if (keyValue == 241) {
                resourceId = R.string.gamepad_right_joystick;
            }
        } else if (type == 1) {
            // 方向
            if (keyValue == 240) {
                // In the type 1 table, 240 is the only code above 116, and it shares its value
                // with the gamepad left joystick entry.
                resourceId = R.string.key_direction;
            }
            // 功能键
            else if (keyValue == 40) {
                resourceId = R.string.key_enter;
            } else if (keyValue == 41) {
                resourceId = R.string.key_esc;
            } else if (keyValue == 43) {
                resourceId = R.string.key_tab;
            } else if (keyValue == 42) {
                resourceId = R.string.key_backspace;
            }
            // 字母键
            else if (keyValue == 57) {
                resourceId = R.string.key_caps_lock;
            } else if (keyValue == 4) {
                resourceId = R.string.key_a;
            } else if (keyValue == 5) {
                resourceId = R.string.key_b;
            } else if (keyValue == 6) {
                resourceId = R.string.key_c;
            } else if (keyValue == 7) {
                resourceId = R.string.key_d;
            } else if (keyValue == 8) {
                resourceId = R.string.key_e;
            } else if (keyValue == 9) {
                resourceId = R.string.key_f;
            } else if (keyValue == 10) {
                resourceId = R.string.key_g;
            } else if (keyValue == 11) {
                resourceId = R.string.key_h;
            } else if (keyValue == 12) {
                resourceId = R.string.key_i;
            } else if (keyValue == 13) {
                resourceId = R.string.key_j;
            } else if (keyValue == 14) {
                resourceId = R.string.key_k;
            } else if (keyValue == 15) {
                resourceId = R.string.key_l;
            } else if (keyValue == 16) {
                resourceId = R.string.key_m;
            } else if (keyValue == 17) {
                resourceId = R.string.key_n;
            } else if (keyValue == 18) {
                resourceId = R.string.key_o;
            } else if (keyValue == 19) {
                resourceId = R.string.key_p;
            } else if (keyValue == 20) {
                resourceId = R.string.key_q;
            } else if (keyValue == 21) {
                resourceId = R.string.key_r;
            } else if (keyValue == 22) {
                resourceId = R.string.key_s;
            } else if (keyValue == 23) {
                resourceId = R.string.key_t;
            } else if (keyValue == 24) {
                resourceId = R.string.key_u;
            } else if (keyValue == 25) {
                resourceId = R.string.key_v;
            } else if (keyValue == 26) {
                resourceId = R.string.key_w;
            } else if (keyValue == 27) {
                resourceId = R.string.key_x;
            } else if (keyValue == 28) {
                resourceId = R.string.key_y;
            } else if (keyValue == 29) {
                resourceId = R.string.key_z;
            }
            // 符号键
            else if (keyValue == 44) {
                resourceId = R.string.key_space;
            } else if (keyValue == 45) {
                resourceId = R.string.key_minus;
            } else if (keyValue == 46) {
                resourceId = R.string.key_plus;
            } else if (keyValue == 47) {
                resourceId = R.string.key_left_brackets;
            } else if (keyValue == 48) {
                resourceId = R.string.key_right_brackets;
            } else if (keyValue == 49) {
                resourceId = R.string.key_back_slash;
            } else if (keyValue == 50) {
                // Code 50 has its own key_unknow resource, which differs from the gamepad_unknow
                // default returned when no case matches.
                resourceId = R.string.key_unknow;
            } else if (keyValue == 51) {
                resourceId = R.string.key_semicolon;
            } else if (keyValue == 52) {
                resourceId = R.string.key_quotation_mark;
            } else if (keyValue == 53) {
                resourceId = R.string.key_grave_accent;
            } else if (keyValue == 54) {
                resourceId = R.string.key_comma;
            } else if (keyValue == 55) {
                resourceId = R.string.key_full_stop;
            } else if (keyValue == 56) {
                resourceId = R.string.key_question_mark;
            }
            // F1-F12键
            else if (keyValue == 58) {
                resourceId = R.string.key_f1;
            } else if (keyValue == 59) {
                resourceId = R.string.key_f2;
            } else if (keyValue == 60) {
                resourceId = R.string.key_f3;
            } else if (keyValue == 61) {
                resourceId = R.string.key_f4;
            } else if (keyValue == 62) {
                resourceId = R.string.key_f5;
            } else if (keyValue == 63) {
                resourceId = R.string.key_f6;
            } else if (keyValue == 64) {
                resourceId = R.string.key_f7;
            } else if (keyValue == 65) {
                resourceId = R.string.key_f8;
            } else if (keyValue == 66) {
                resourceId = R.string.key_f9;
            } else if (keyValue == 67) {
                resourceId = R.string.key_f10;
            } else if (keyValue == 68) {
                resourceId = R.string.key_f11;
            } else if (keyValue == 69) {
                resourceId = R.string.key_f12;
            }
            // 编辑键
            else if (keyValue == 70) {
                resourceId = R.string.key_prtscrsysrq;
            } else if (keyValue == 71) {
                resourceId = R.string.key_scrolllock;
            } else if (keyValue == 72) {
                resourceId = R.string.key_pause_break;
            } else if (keyValue == 73) {
                resourceId = R.string.key_insert;
            } else if (keyValue == 74) {
                resourceId = R.string.key_home;
            } else if (keyValue == 75) {
                resourceId = R.string.key_page_up;
            } else if (keyValue == 76) {
                resourceId = R.string.key_delete;
            } else if (keyValue == 77) {
                resourceId = R.string.key_end;
            } else if (keyValue == 78) {
                resourceId = R.string.key_page_down;
            }
            // 方向键
            else if (keyValue == 79) {
                resourceId = R.string.key_right_arrow;
            } else if (keyValue == 80) {
                resourceId = R.string.key_left_errow;
            } else if (keyValue == 81) {
                resourceId = R.string.key_down_arrow;
            } else if (keyValue == 82) {
                resourceId = R.string.key_up_arrow;
            }
            // 数字键
            else if (keyValue == 30) {
                resourceId = R.string.key_1;
            } else if (keyValue == 31) {
                resourceId = R.string.key_2;
            } else if (keyValue == 32) {
                resourceId = R.string.key_3;
            } else if (keyValue == 33) {
                resourceId = R.string.key_4;
            } else if (keyValue == 34) {
                resourceId = R.string.key_5;
            } else if (keyValue == 35) {
                resourceId = R.string.key_6;
            } else if (keyValue == 36) {
                resourceId = R.string.key_7;
            } else if (keyValue == 37) {
                resourceId = R.string.key_8;
            } else if (keyValue == 38) {
                resourceId = R.string.key_9;
            } else if (keyValue == 39) {
                resourceId = R.string.key_0;
            }
            // 小键盘
            else if (keyValue == 83) {
                resourceId = R.string.key_num_lock;
            } else if (keyValue == 84) {
                resourceId = R.string.key_num_forwardslash;
            } else if (keyValue == 85) {
                resourceId = R.string.key_num_star;
            } else if (keyValue == 86) {
                resourceId = R.string.key_num_minus;
            } else if (keyValue == 87) {
                resourceId = R.string.key_num_plus;
            } else if (keyValue == 88) {
                resourceId = R.string.key_num_enter;
            } else if (keyValue == 89) {
                resourceId = R.string.key_num_1;
            } else if (keyValue == 90) {
                resourceId = R.string.key_num_2;
            } else if (keyValue == 91) {
                resourceId = R.string.key_num_3;
            } else if (keyValue == 92) {
                resourceId = R.string.key_num_4;
            } else if (keyValue == 93) {
                resourceId = R.string.key_num_5;
            } else if (keyValue == 94) {
                resourceId = R.string.key_num_6;
            } else if (keyValue == 95) {
                resourceId = R.string.key_num_7;
            } else if (keyValue == 96) {
                resourceId = R.string.key_num_8;
            } else if (keyValue == 97) {
                resourceId = R.string.key_num_9;
            } else if (keyValue == 98) {
                resourceId = R.string.key_num_0;
            } else if (keyValue == 99) {
                resourceId = R.string.key_num_del;
            }
            // 修饰键与鼠标键
            else if (keyValue == 111) {
                // The modifier and mouse block covers 100 to 106, 108 to 111 and 116. Values such
                // as 107 or 112 fall through to the default.
                resourceId = R.string.key_alt;
            } else if (keyValue == 110) {
                resourceId = R.string.key_win;
            } else if (keyValue == 116) {
                resourceId = R.string.key_mouse;
            } else if (keyValue == 100) {
                resourceId = R.string.key_mouse_left;
            } else if (keyValue == 101) {
                resourceId = R.string.key_mouse_right;
            } else if (keyValue == 102) {
                resourceId = R.string.key_mouse_middle;
            } else if (keyValue == 103) {
                resourceId = R.string.key_mouse_forword;
            } else if (keyValue == 104) {
                resourceId = R.string.key_mouse_back;
            } else if (keyValue == 105) {
                resourceId = R.string.key_mouse_up;
            } else if (keyValue == 106) {
                resourceId = R.string.key_mouse_down;
            } else if (keyValue == 108) {
                resourceId = R.string.key_shift;
            } else if (keyValue == 109) {
                resourceId = R.string.key_ctrl;
            }
        }
        
        // Exactly one resource is chosen, because the branches form a single if-else chain for
        // each type.
        return resourceId;
    }

    // ==================== 手柄校验方法 ====================

    /**
     * 检查第9字节的Bit7与Bit0是否都置位（byte9 & 0x80, byte9 & 1）
     */
    public static boolean isMouseLeftPressed(byte[] data) {
        // isValidPacket only checks for null and a length of at least 4. The bytes read here lie
        // beyond that, at index 9.
        if (isValidPacket(data)) {
            // Bit 7 acts as a gate for all the mouse checks on byte 9. For example, 0x85 sets bits
            // 7, 2 and 0, so left and middle report true and right reports false. The same bits
            // without 0x80 report false.
            return (data[9] & 0x80) != 0 && (data[9] & 1) != 0;
        }
        return false;
    }

    /**
     * 检查第9字节的Bit7与Bit2是否都置位（byte9 & 0x80, byte9 & 4）
     */
    public static boolean isMouseMiddlePressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 0x80) != 0 && (data[9] & 4) != 0;
        }
        return false;
    }

    /**
     * 检查第9字节的Bit7与Bit1是否都置位（byte9 & 0x80, byte9 & 2）
     */
    public static boolean isMouseRightPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 0x80) != 0 && (data[9] & 2) != 0;
        }
        return false;
    }

    /**
     * 检查第9字节的Bit7与Bit4是否都置位（byte9 & 0x80, byte9 & 16）
     */
    public static boolean isMouseForwardPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 0x80) != 0 && (data[9] & 16) != 0;
        }
        return false;
    }

    /**
     * 检查第9字节的Bit7与Bit3是否都置位（byte9 & 0x80, byte9 & 8）
     */
    public static boolean isMouseBackwardPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 0x80) != 0 && (data[9] & 8) != 0;
        }
        return false;
    }

    /**
     * Same rule as the other mouse-button checks: bit 7 (0x80) and bit 5 (32) must both be set.
     */
    public static boolean isMouseWheelUp(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 0x80) != 0 && (data[9] & 32) != 0;
        }
        return false;
    }

    /**
     * Bit 6 (64) is read under the same bit 7 gate. Byte 9 thus packs five buttons and two wheel
     * directions into bits 0 to 6.
     */
    public static boolean isMouseWheelDown(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 0x80) != 0 && (data[9] & 64) != 0;
        }
        return false;
    }

    /**
     * Byte 8 holds ctrl (1), shift (2), alt (4) and win (8). It also carries back (16) in
     * isBackPressed.
     */
    public static boolean isShiftPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[8] & 2) != 0;
        }
        return false;
    }

    public static boolean isCtrlPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[8] & 1) != 0;
        }
        return false;
    }

    public static boolean isWinPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[8] & 8) != 0;
        }
        return false;
    }

    public static boolean isAltPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[8] & 4) != 0;
        }
        return false;
    }

    /**
     * Byte 5 holds Y (1), start (2), LB (4), RB (8), LT (16), RT (32), L3 (64) and R3 (128). The
     * extra "& 255" does not change the result, because every mask is below 256.
     */
    public static boolean isLtPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[5] & 255 & 16) != 0;
        }
        return false;
    }

    public static boolean isLbPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[5] & 255 & 4) != 0;
        }
        return false;
    }

    public static boolean isRtPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[5] & 255 & 32) != 0;
        }
        return false;
    }

    public static boolean isRbPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[5] & 255 & 8) != 0;
        }
        return false;
    }

    /**
     * Byte 4 holds up (1), right (2), down (4), left (8), A (16), B (32), select (64) and X (128).
     */
    public static boolean isUpPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[4] & 255 & 1) != 0;
        }
        return false;
    }

    /**
     * 检查第4字节的Bit3是否置位，无效报文时返回true
     */
    public static boolean isLeftPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[4] & 255 & 8) != 0;
        }
        return true;
    }

    public static boolean isRightPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[4] & 255 & 2) != 0;
        }
        return false;
    }

    public static boolean isDownPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[4] & 255 & 4) != 0;
        }
        return false;
    }

    public static boolean isYPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[5] & 255 & 1) != 0;
        }
        return false;
    }

    public static boolean isXPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[4] & 255 & 128) != 0;
        }
        return false;
    }

    public static boolean isAPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[4] & 255 & 16) != 0;
        }
        return false;
    }

    public static boolean isBPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[4] & 255 & 32) != 0;
        }
        return false;
    }

    public static boolean isSelectPressed(byte[] data) {
        // isValidPacket guarantees only indices 0 to 3. The added length > 4 check ensures that
        // index 4 exists, so a 4-byte packet returns false here instead of reading past the end.
        if (isValidPacket(data) && data.length > 4) {
            return (data[4] & 255 & 64) != 0;
        }
        return false;
    }

    public static boolean isStartPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[5] & 255 & 2) != 0;
        }
        return false;
    }

    public static boolean isBackPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[8] & 255 & 16) != 0;
        }
        return false;
    }

    /**
     * Tests the same bit as isWinPressed, and gives the same result.
     */
    public static boolean isHomePressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[8] & 255 & 8) != 0;
        }
        return false;
    }

    /**
     * Bit 0 of byte 8 is the same bit that isCtrlPressed reads, so both report the same state for
     * any packet.
     */
    public static boolean isMenuPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[8] & 255 & 1) != 0;
        }
        return false;
    }

    public static boolean isL3Pressed(byte[] data) {
        // The length > 5 check ensures that index 5 exists before it is read. A 5-byte packet
        // returns false.
        if (isValidPacket(data) && data.length > 5) {
            return (data[5] & 255 & 64) != 0;
        }
        return false;
    }

    public static boolean isR3Pressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[5] & 255 & 128) != 0;
        }
        return false;
    }

    /**
     * The Alt variants of byte 9 test only the named bit, without the bit 7 requirement of
     * the mouse-button checks. For example, 0x01 gives true here but false in isMouseLeftPressed.
     */
    public static boolean isCPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 255 & 1) != 0;
        }
        return false;
    }

    public static boolean isZPressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 255 & 2) != 0;
        }
        return false;
    }

    public static boolean isM1Pressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 255 & 4) != 0;
        }
        return false;
    }

    public static boolean isM2Pressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 255 & 8) != 0;
        }
        return false;
    }

    public static boolean isM3Pressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 255 & 16) != 0;
        }
        return false;
    }

    public static boolean isM4Pressed(byte[] data) {
        if (isValidPacket(data)) {
            return (data[9] & 255 & 32) != 0;
        }
        return false;
    }

    /**
     * This compares the whole unsigned byte rather than testing one bit. Only a byte 5 of exactly
     * 58 (0x3A) returns true, whatever other button bits that pattern shares.
     */
    public static boolean isFlag5Is58(byte[] data) {
        if (isValidPacket(data) && data.length > 5) {
            return (data[5] & 255) == 58;
        }
        return false;
    }

    /**
     * This is an exact match on 59 (0x3B). A byte that passes isFlag5Is58 can never pass this one.
     */
    public static boolean isFlag5Is59(byte[] data) {
        if (isValidPacket(data) && data.length > 5) {
            return (data[5] & 255) == 59;
        }
        return false;
    }

    public static boolean isFirstStickCentered(byte[] reusePacket) {
        float x = getFirstStickXAxis(reusePacket);
        float y = getFirstStickYAxis(reusePacket);
        // Both axes must lie strictly inside (-0.1, 0.1). Traced through toAxisValue, this accepts
        // raw bytes 114 to 139: 113 gives about -0.107 and 140 gives about 0.107, which are both
        // rejected.
        return ((double) x) > -0.1d && ((double) x) < 0.1d && ((double) y) > -0.1d && ((double) y) < 0.1d;
    }

    /**
     * 获取摇杆X轴值（字节0，方向: -1.0~1.0）
     */
    public static float getFirstStickXAxis(byte[] data) {
        // Neither getter checks for null or length, so the caller must pass at least 2 bytes for
        // the first stick and 4 for the second.
        return toAxisValue(data[0]);
    }

    /**
     * 获取摇杆Y轴值（字节1，方向: -1.0~1.0）
     */
    public static float getFirstStickYAxis(byte[] data) {
        return toAxisValue(data[1]);
    }

    /**
     * This uses the same ±0.1 window as isFirstStickCentered, applied to bytes 2 and 3.
     */
    public static boolean isCentredSecondStick(byte[] reusePacket) {
        float x = getSecondStickXAxis(reusePacket);
        float y = getSecondStickYAxis(reusePacket);
        return ((double) x) > -0.1d && ((double) x) < 0.1d && ((double) y) > -0.1d && ((double) y) < 0.1d;
    }

    /**
     * The byte is widened to int with sign extension, and bits 2 and 6 survive that widening. For
     * example, 0x44 and 0x04 return true, while 0x03 returns false.
     */
    public static boolean isDirectionOrTrigger(byte keyCode) {
        return hasBit2(keyCode) || hasBit6(keyCode);
    }

    /**
     * 获取左侧键盘鼠标连接状态的文本资源ID
     *
     * @param connectionState 连接状态字节
     * @return 文本资源ID
     */
    public static int getLeftStatusText(int connectionState) {
        // 检查 bit2 是否有效（左侧连接标志）
        if ((connectionState & 4) != 0) {
            // 检查 bit0: 是否连接键盘
            if ((connectionState & 1) != 0) {
                return R.string.keyboard;// 键盘
            }
            // 检查 bit1: 是否连接鼠标
            if ((connectionState & 2) != 0) {
                return R.string.mouse;// 鼠标
            }
            // bit0 和 bit1 同时为1时显示鼠标
            if ((connectionState & 1) != 0 && (connectionState & 2) != 0) {
                return R.string.mouse;// 鼠标
            }
        }
        return R.string.unconnected;// 未连接
    }

    /**
     * 获取右侧键盘鼠标连接状态的文本资源ID
     *
     * @param connectionState 连接状态字节
     * @return 文本资源ID
     */
    public static int getRightStatusText(int connectionState) {
        // 检查 bit6 是否有效（右侧连接标志）
        if ((connectionState & 64) != 0) {
            // 检查 bit4: 是否连接键盘
            if ((connectionState & 16) != 0) {
                return R.string.keyboard;// 键盘
            }
            // 检查 bit5: 是否连接鼠标
            if ((connectionState & 32) != 0) {
                return R.string.mouse;// 鼠标
            }
            // bit4 和 bit5 同时为1时显示鼠标
            if ((connectionState & 16) != 0 && (connectionState & 32) != 0) {
                return R.string.mouse;// 鼠标
            }
        }
        return R.string.unconnected;// 未连接
    }

    /**
     * The second stick uses bytes 2 (X) and 3 (Y), directly after the first stick's bytes 0 and 1.
     */
    public static float getSecondStickXAxis(byte[] data) {
        return toAxisValue(data[2]);
    }

    public static float getSecondStickYAxis(byte[] data) {
        return toAxisValue(data[3]);
    }

    public static float toAxisValue(byte value) {
        // Masking with 255 reads the byte as 0 to 255, so (byte) -1 counts as 255. Subtracting
        // 126.5 moves the midpoint between 126 and 127 to zero.
        float centered = (float) ((value & 255) - 126.5d);
        // Dividing by 126.5 scales the result: raw 0 gives -1.0, raw 126 gives about -0.004, and
        // raw 255 gives 128.5 / 126.5, about 1.016.
        return (float) (centered / 126.5d);
    }

    public static boolean isValidPacket(byte[] data) {
        // This is the common gate for all button checks. Null, or fewer than 4 bytes, makes them
        // skip the read.
        return data != null && data.length > 3;
    }

    public static boolean isHeaderAddressA(byte[] n) {
        // Only arrays of exactly 20 bytes qualify. toUnsignedByte is needed because Java bytes are
        // signed, so the byte 172 would otherwise compare as -84.
        return n != null && n.length == 20 && toUnsignedByte(n[0]) == 172 && toUnsignedByte(n[1]) == 192;
    }

    public static boolean isHeaderAddressB(byte[] n) {
        // This tests the last two bytes of a 20-byte array, unlike isHeaderAddressA, which tests
        // the first two.
        return n != null && n.length == 20 && toUnsignedByte(n[18]) == 254 && toUnsignedByte(n[19]) == 0;
    }

    public static boolean isAddressMatch(byte[] n) {
        if (n != null) {
            // This first test is the same as isHeaderAddressB.
            if (n.length == 20 && toUnsignedByte(n[18]) == 254 && toUnsignedByte(n[19]) == 0) {
                return true;
            }
            // Any 14-byte array is accepted, whatever its contents.
            if (n.length == 14) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAddressTail(byte[] n) {
        // There is no null or length check here, so the caller must pass an array of at least 20
        // bytes. It tests the same positions as isHeaderAddressB, but for 192 in byte 18.
        return toUnsignedByte(n[18]) == 192 && toUnsignedByte(n[19]) == 0;
    }

    /**
     * 映射键索引A（无对应时返回-1）
     */
    public static int mapKeyIndexA(int keyIndex) {
        // Codes 0 to 15 map to themselves. 18, 19 and 20 map to 28, 27 and 24. 21 to 36 shift up
        // by 11 (to 32 to 47), 37 to 42 shift down by 21 (to 16 to 21), and 44 to 51 shift up by 4
        // (to 48 to 55). Every other input, including 16, 17, 43, 240 and 241, gives -1. No two
        // inputs share an output.
        switch (keyIndex) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            case 14:
                return 14;
            case 15:
                return 15;
            case 18:
                return 28;
            case 19:
                return 27;
            case 20:
                return 24;
            case 21:
                return 32;
            case 22:
                return 33;
            case 23:
                return 34;
            case 24:
                return 35;
            case 25:
                return 36;
            case 26:
                return 37;
            case 27:
                return 38;
            case 28:
                return 39;
            case 29:
                return 40;
            case 30:
                return 41;
            case 31:
                return 42;
            case 32:
                return 43;
            case 33:
                return 44;
            case 34:
                return 45;
            case 35:
                return 46;
            case 36:
                return 47;
            case 37:
                return 16;
            case 38:
                return 17;
            case 39:
                return 18;
            case 40:
                return 19;
            case 41:
                return 20;
            case 42:
                return 21;
            case 44:
                return 48;
            case 45:
                return 49;
            case 46:
                return 50;
            case 47:
                return 51;
            case 48:
                return 52;
            case 49:
                return 53;
            case 50:
                return 54;
            case 51:
                return 55;
            default:
                return -1;
        }
    }

    public static int mapModeIndex(int i) {
        // Only 1, 2, 3 and 7 are mapped (to 30, 4, 3 and 2). Any other value returns -1, so
        // callers must handle that sentinel.
        if (i == 1) {
            return 30;
        }
        if (i == 7) {
            return 2;
        }
        if (i == 3) {
            return 3;
        }
        if (i == 2) {
            return 4;
        }
        return -1;
    }

    public static boolean isSelectKey(int keyId, int configIndex) {
        // The configIndex check is needed because 6 means select only in the type 0/2 table; for
        // type 1, 6 is the letter C.
        return (configIndex == 0 || configIndex == 2) && keyId == 6;
    }

    /**
     * This widens a signed byte to 0 to 255. For example, (byte) -2 gives 254.
     */
    public static int toUnsignedByte(byte value) {
        return value & 255;
    }

    public static int mapConnectionType(int i) {
        // Inputs 4, 6 and 2 give 11, 13 and 14. Input 1, and every value not listed, gives 10.
        if (i != 1) {
            if (i == 4) {
                return 11;
            }
            if (i == 6) {
                return 13;
            }
            if (i == 2) {
                return 14;
            }
        }
        return 10;
    }

    public static boolean isThumbLKey(int keyId, int configIndex) {
        // 14 is the left stick press only in the type 0/2 table; for type 1, 14 is the letter K.
        return (configIndex == 0 || configIndex == 2) && keyId == 14;
    }

    public static boolean isHighBitSet(byte n) {
        // This is true for any negative byte, because sign extension keeps bit 7 set. For example,
        // (byte) 0x80 returns true and 0x7F returns false.
        return (n & 128) == 128;
    }

    public static boolean isF1Key(int keyId, int configIndex) {
        // 58 is F1 only in the type 1 table. The type 0/2 table has no case for 58, so other types
        // always return false here.
        if (configIndex == 1) {
            return keyId == 58;
        }
        return false;
    }

    public static boolean hasBit2(int n) {
        // Bit 2 (value 4) alone decides the result. isDirectionOrTrigger combines this with
        // hasBit6.
        return (n & 4) != 0;
    }

    public static boolean isF2Key(int keyId, int configIndex) {
        // This works like isF1Key: 59 is F2 only when configIndex is 1.
        if (configIndex == 1) {
            return keyId == 59;
        }
        return false;
    }

    public static boolean hasBit6(int n) {
        // Bit 6 (value 64) alone decides the result.
        return (n & 64) != 0;
    }

    public static boolean isNotKeyboardSpecial(int i) {
        // Returns false for 18 codes. By the type 0/2 table, they are LT+C, LT+Z, LB+C and LB+Z
        // (27, 28, 35, 36), C and Z (37, 38), M1 to M4 (39 to 42), and the eight M1/M2
        // combinations (44 to 51).
        return i != 37 && i != 38 && i != 39 && i != 40 && i != 41 && i != 42 && i != 44 && i != 45 && i != 46 && i != 47 && i != 48 && i != 49 && i != 50 && i != 51 && i != 27 && i != 28 && i != 35 && i != 36;
    }

    public static boolean isNotGamepadSpecialA(int i) {
        // Returns false only for R3 (15) and back, home and menu (18 to 20) in the type 0/2 table.
        return i != 18 && i != 19 && i != 20 && i != 15;
    }

    public static boolean isNotGamepadSpecialB(int i) {
        // This excludes everything isNotGamepadSpecialA excludes, plus M1 to M4 and the M1/M2
        // combinations, for 16 codes in all.
        return i != 39 && i != 40 && i != 41 && i != 42 && i != 44 && i != 45 && i != 46 && i != 47 && i != 48 && i != 49 && i != 50 && i != 51 && i != 18 && i != 19 && i != 20 && i != 15;
    }

    public static boolean isNotGamepadSpecialC(int i) {
        // The excluded codes are exactly the six in BASIC_KEY_CODES, so this returns true only for
        // codes outside the basic layout.
        return i != 12 && i != 10 && i != 4 && i != 5 && i != 14 && i != 240;
    }

}
