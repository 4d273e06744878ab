package com.example.aarmsdoctorapp;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int button_fb_bg=0x7f020000;
        public static final int button_gplus_bg=0x7f020001;
        public static final int doctor=0x7f020002;
        public static final int email=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int layers_fb_button_bg=0x7f020005;
        public static final int layers_gplus_button_bg=0x7f020006;
        public static final int pwd=0x7f020007;
        public static final int rounded=0x7f020008;
        public static final int splash=0x7f020009;
        public static final int tym=0x7f02000a;
    }
    public static final class id {
        public static final int action_settings=0x7f080033;
        public static final int btnAccept=0x7f080009;
        public static final int btnCancel=0x7f080028;
        public static final int btnHis=0x7f08001e;
        public static final int btnMyCal=0x7f080018;
        public static final int btnRegister=0x7f080031;
        public static final int btnReject=0x7f08000a;
        public static final int btnReq=0x7f08001b;
        public static final int btnTym=0x7f080006;
        public static final int btnUpload=0x7f080027;
        public static final int btnView=0x7f080008;
        public static final int email=0x7f080014;
        public static final int gridView1=0x7f080022;
        public static final int grid_item_label=0x7f080023;
        public static final int grid_item_label_details=0x7f080026;
        public static final int grid_item_label_static=0x7f080024;
        public static final int imageDetails=0x7f08000e;
        public static final int imageView1=0x7f080012;
        public static final int imgLogo=0x7f080021;
        public static final int login=0x7f080016;
        public static final int marker_progress1=0x7f08001a;
        public static final int marker_progress2=0x7f08001d;
        public static final int marker_progress3=0x7f080020;
        public static final int message=0x7f08000d;
        public static final int msz=0x7f080013;
        public static final int parentView=0x7f080010;
        public static final int photo=0x7f08000c;
        public static final int pwd=0x7f080015;
        public static final int reg_area=0x7f08002c;
        public static final int reg_city=0x7f08002d;
        public static final int reg_contactno=0x7f08002e;
        public static final int reg_ddl=0x7f08002b;
        public static final int reg_email=0x7f08002f;
        public static final int reg_name=0x7f080029;
        public static final int reg_password=0x7f080030;
        public static final int showImg=0x7f08000f;
        public static final int signinScroll=0x7f080011;
        public static final int spinner=0x7f08002a;
        public static final int status=0x7f080025;
        public static final int t_bg=0x7f080032;
        public static final int timePicker1=0x7f08000b;
        public static final int tvArea=0x7f080001;
        public static final int tvCity=0x7f080002;
        public static final int tvConsult=0x7f080007;
        public static final int tvContact=0x7f080003;
        public static final int tvCount1=0x7f080019;
        public static final int tvCount2=0x7f08001c;
        public static final int tvCount3=0x7f08001f;
        public static final int tvEmail=0x7f080004;
        public static final int tvName=0x7f080000;
        public static final int tvTym=0x7f080005;
        public static final int webView1=0x7f080017;
    }
    public static final class layout {
        public static final int acceptrequestactivity=0x7f030000;
        public static final int activity_camera_photo_capture=0x7f030001;
        public static final int activity_login=0x7f030002;
        public static final int activity_main=0x7f030003;
        public static final int activity_splash=0x7f030004;
        public static final int historygridviewmain=0x7f030005;
        public static final int historygridviewmain_item=0x7f030006;
        public static final int mycalanderdetails=0x7f030007;
        public static final int registration=0x7f030008;
        public static final int requestgridviewmain=0x7f030009;
        public static final int requestgridviewmain_item=0x7f03000a;
        public static final int show_web_view=0x7f03000b;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060001;
        public static final int AppTheme=0x7f060002;
        public static final int ButtonText=0x7f060000;
    }
}
