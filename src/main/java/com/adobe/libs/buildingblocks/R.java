package com.adobe.libs.buildingblocks;

public final class R {

    private R() {
    }

    public static final class color {

        public static final int coachmark_background_color = 2131099900;

        public static final int coachmark_background_dark_color = 2131099901;

        public static final int coachmark_border = 2131099902;

        public static final int coachmark_border_dark = 2131099903;

        public static final int coachmark_text_color = 2131099904;

        public static final int progress_bar_view_background = 2131100216;

        private color() {
        }
    }

    public static final class dimen {

        public static final int coachmark_arrow_dimen = 2131165718;

        public static final int coachmark_border = 2131165719;

        public static final int coachmark_padding = 2131165720;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int coachmark_arrow_down_indicator = 2131231079;

        public static final int coachmark_arrow_indicator = 2131231080;

        public static final int coachmark_arrow_indicator_dark = 2131231081;

        public static final int coachmarks_background = 2131231083;

        private drawable() {
        }

    }

    public static final class id {

        public static final int coachmark_arrow_down = 2131427947;

        public static final int coachmark_arrow_up = 2131427948;

        public static final int coachmark_text = 2131427949;

        public static final int coachmark_view = 2131427950;

        private id() {
        }

    }

    public static final class layout {

        public static final int coachmark_layout = 2131624107;

        private layout() {
        }
    }

    public static final class string {

        public static final int LIBARY_NAME = 2131951920;

        private string() {
        }

    }

    public static final class style {

        public static final int coachmarksPopup = 2132018072;

        private style() {
        }
    }
}
