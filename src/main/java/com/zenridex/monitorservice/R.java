package com.zenridex.monitorservice;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int sky_blue = 2131034690;
        public static int white = 2131034702;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165287;
        public static int ic_launcher_foreground = 2131165288;

        private drawable() {}
    }

    public static final class layout {
        public static int activity_dominating = 2131427356;
        public static int activity_main = 2131427357;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131623964;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_ZenridexLinkService = 2131689588;
        public static int Theme_ZenridexLinkService = 2131690047;

        private style() {}
    }
}
