package com.ads.fsnforunity.fsnlib;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static int fsn_ad_choice_size = 2131165427;
        public static int fsn_ad_media_video_max_height = 2131165428;
        public static int fsn_close_btn_size = 2131165429;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int fsn_ad_close_bg = 2131231251;
        public static int fsn_ad_close_ic = 2131231252;

        public static int fsn_ad_label_bg = 2131231253;
        public static int fsn_cta_background = 2131231254;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_label = 2131361879;
        public static int btnClose = 2131362058;
        public static int cta = 2131362153;
        public static int headline = 2131362304;
        public static int icon = 2131362359;
        public static int iv_close = 2131362635;
        public static int media_view = 2131362900;
        public static int native_ad_view = 2131363014;
        public static int ring_countdown = 2131363182;
        public static int safeRootView = 2131363190;
        public static int tv_countdown = 2131363375;

        private id() {
        }
    }

    public static final class layout {
        public static int layout_fsn_dialog = 2131558704;

        private layout() {
        }
    }
}
