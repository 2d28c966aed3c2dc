package com.adobe.analytics;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int analytics_message_font_size = 2131165598;
        public static final int analytics_message_left_padding = 2131165599;
        public static final int analytics_message_right_padding = 2131165600;
        private dimen() {
        }
    }
    public static final class drawable {
        public static final int ic_launcher = 2131231254;
        private drawable() {
        }
    }
    public static final class string {
        public static final int ALLOW_STR = 2131951616;
        public static final int ANALYTICS_LEARN_MORE_URL_GLB = 2131951617;
        public static final int ANALYTICS_MESSAGE_ANDROID_STR = 2131951618;
        public static final int ANALYTICS_TITLE_STR = 2131951619;
        public static final int DONT_ALLOW_STR = 2131951633;
        private string() {
        }
    }
}
