package ir.tellezo.app.twa;

public final class R {
    private R() {}
    public static final class color {
        public static int my_dark_primary = 2131034685;
        public static int my_light_primary = 2131034686;
        public static int splash_backgroundColor = 2131034704;
        public static int black = 2131034145;
        public static int white = 2131034716;
        public static int ic_launcher_background = 2131034218;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165308;
        public static int ic_launcher_foreground = 2131165309;
        public static int start = 2131165360;
        public static int m_icon = 2131165325;
        public static int main_icon = 2131165326;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;

        private layout() {}
    }

    public static final class string {
        public static int google_crash_reporting_api_key = 2131689536;
        public static int gcm_defaultSenderId = 2131689533;
        public static int app_name = 2131689500;
        public static int default_web_client_id = 2131689527;
        public static int google_app_id = 2131689535;
        public static int google_api_key = 2131689534;
        public static int project_id = 2131689627;
        public static int google_storage_bucket = 2131689537;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_Tellezo = 2131755098;
        public static int Theme_Tellezo = 2131755503;

        private style() {}
    }

    public static final class id {
        public static int webview = 2131231189;

        private id() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 2131886081;
        public static int backup_rules = 2131886080;

        private xml() {}
    }
}
