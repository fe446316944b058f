package com.torvevan.smartphone.elements;

public final class R {
    private R() {}

    public static final class style {
        public static final int AppBaseTheme = 2131886088;
        public static final int AppTheme = 2131886089;
        private style() {}
    }

    public static final class string {
        public static final int app_name = 2131825993;
        private string() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        private mipmap() {}
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231457;
        private drawable() {}
    }
}
