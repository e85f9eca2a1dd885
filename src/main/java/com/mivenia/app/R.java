package com.mivenia.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent=2131034137;
        public static int background=2131034142;
        public static int primary=2131034181;
        public static int primary_dark=2131034182;
        public static int splash_bg=2131034197;
        public static int splash_end=2131034198;
        public static int splash_start=2131034199;
        public static int white=2131034208;
    }

    public static final class drawable {
        private drawable() {}

        public static int btn_retry=2131165271;
        public static int ic_stat_notify=2131165278;
        public static int splash_bg=2131165292;
        public static int splash_chip_bg=2131165293;
        public static int splash_gradient=2131165294;
        public static int splash_logo_bg=2131165295;
        public static int splash_logo_border_bg=2131165296;
        public static int splash_particle=2131165297;
    }

    public static final class id {
        private id() {}

        public static int errorText=2131230802;
        public static int errorView=2131230803;
        public static int float1=2131230806;
        public static int float2=2131230807;
        public static int float3=2131230808;
        public static int float4=2131230809;
        public static int float5=2131230810;
        public static int loadingText=2131230827;
        public static int logoContainer=2131230828;
        public static int p1=2131230840;
        public static int p2=2131230841;
        public static int p3=2131230842;
        public static int p4=2131230843;
        public static int p5=2131230844;
        public static int p6=2131230845;
        public static int progressBar=2131230847;
        public static int retryButton=2131230852;
        public static int splashContent=2131230876;
        public static int splashProgress=2131230877;
        public static int splashRoot=2131230878;
        public static int splashSpinner=2131230879;
        public static int splashTitle=2131230880;
        public static int swipeRefresh=2131230887;
        public static int webView=2131230924;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main=2131427356;
        public static int activity_splash=2131427357;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher=2131492864;
        public static int ic_launcher_round=2131492865;
    }

    public static final class string {
        private string() {}

        public static int app_name=2131558428;
        public static int loading=2131558436;
        public static int no_internet=2131558437;
        public static int notif_action_open=2131558438;
        public static int notif_channel_desc=2131558439;
        public static int notif_channel_name=2131558440;
        public static int notif_new_count=2131558441;
        public static int retry=2131558442;
        public static int splash_slogan=2131558444;
        public static int splash_title=2131558445;
        public static int update_later=2131558447;
        public static int update_now=2131558448;
        public static int update_title=2131558449;
    }

    public static final class style {
        private style() {}

        public static int AppTheme=2131623941;
        public static int ErrorText=2131624098;
        public static int RetryButton=2131624109;
        public static int SplashTheme=2131624127;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config=2131755008;
    }
}
