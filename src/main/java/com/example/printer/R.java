package com.example.printer;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int app_black = 2131034141;
        public static int app_surface = 2131034142;
        public static int app_text = 2131034143;
        public static int black = 2131034148;
        public static int border_gray = 2131034149;
        public static int dark_orange = 2131034160;
        public static int error_red = 2131034167;
        public static int ic_launcher_background_color = 2131034172;
        public static int primary_orange = 2131034191;
        public static int success_green = 2131034202;
        public static int warning_orange = 2131034213;
        public static int white = 2131034214;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_icon_foreground = 2131165264;
        public static int app_icon_foreground_inset = 2131165265;
        public static int ic_launcher_background = 2131165280;
        public static int ic_launcher_foreground = 2131165281;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class raw {
        private raw() {}

        public static int bell_2 = 2131558400;
        public static int bell_3 = 2131558401;
        public static int ding = 2131558402;
        public static int ding_old = 2131558403;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131623966;
    }

    public static final class style {
        private style() {}

        public static int Theme_Printer = 2131689742;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;
    }
}
