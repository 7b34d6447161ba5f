package com.huawei.hms.mlkit.icr;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131034218;

        public static final int emui_color_gray_10 = 2131034219;

        public static final int emui_color_gray_7 = 2131034220;

        private color() {
        }
    }

    public static final class drawable {
        public static final int mlkit_apk = 2131165425;

        private drawable() {
        }
    }

    public static final class id {
        public static final int enable_service_text = 2131230982;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131427358;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755076;

        public static final int hms_apk_not_installed_hints = 2131755256;

        public static final int hms_bindfaildlg_message = 2131755257;

        public static final int hms_bindfaildlg_title = 2131755258;

        public static final int hms_confirm = 2131755259;

        public static final int hms_is_spoof = 2131755260;

        public static final int hms_spoof_hints = 2131755261;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2131820774;

        private style() {
        }
    }
}
