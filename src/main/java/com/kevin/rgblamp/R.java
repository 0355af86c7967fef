package com.kevin.rgblamp;

public final class R {
    public static final class anim {
        public static final int activity_in_bottom = 0x7f040000;
        public static final int activity_in_left = 0x7f040001;
        public static final int activity_in_right = 0x7f040002;
        public static final int activity_in_top = 0x7f040003;
        public static final int activity_out_bottom = 0x7f040004;
        public static final int activity_out_left = 0x7f040005;
        public static final int activity_out_right = 0x7f040006;
        public static final int activity_out_top = 0x7f040007;
        public static final int layout_wave_scale = 0x7f040008;
        public static final int pop_exit = 0x7f040009;
        public static final int pop_show = 0x7f04000a;
        public static final int wave_scale = 0x7f04000b;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black = 0x7f050003;
        public static final int clear = 0x7f050004;
        public static final int gray = 0x7f050002;
        public static final int green = 0x7f050001;
        public static final int segmentNormal = 0x7f050005;
        public static final int white = 0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }
    public static final class drawable {
        public static final int app_list_corner_round_body = 0x7f020000;
        public static final int bk = 0x7f020001;
        public static final int bt_d = 0x7f020002;
        public static final int bt_h = 0x7f020003;
        public static final int bt_item_click = 0x7f020004;
        public static final int bt_n = 0x7f020005;
        public static final int btn1_d = 0x7f020006;
        public static final int btn1_item_click = 0x7f020007;
        public static final int btn1_n = 0x7f020008;
        public static final int btn2_d = 0x7f020009;
        public static final int btn2_item_click = 0x7f02000a;
        public static final int btn2_n = 0x7f02000b;
        public static final int btn3_d = 0x7f02000c;
        public static final int btn3_item_click = 0x7f02000d;
        public static final int btn3_n = 0x7f02000e;
        public static final int btn4_d = 0x7f02000f;
        public static final int btn4_item_click = 0x7f020010;
        public static final int btn4_n = 0x7f020011;
        public static final int btn5_d = 0x7f020012;
        public static final int btn5_item_click = 0x7f020013;
        public static final int btn5_n = 0x7f020014;
        public static final int btn6_d = 0x7f020015;
        public static final int btn6_item_click = 0x7f020016;
        public static final int btn6_n = 0x7f020017;
        public static final int btn7_d = 0x7f020018;
        public static final int btn7_item_click = 0x7f020019;
        public static final int btn7_n = 0x7f02001a;
        public static final int btn_yuan = 0x7f02001b;
        public static final int clo_d = 0x7f02001c;
        public static final int clo_n = 0x7f02001d;
        public static final int gezi_0 = 0x7f02001e;
        public static final int gezi_1 = 0x7f02001f;
        public static final int gezi_2 = 0x7f020020;
        public static final int gezi_3 = 0x7f020021;
        public static final int gezi_4 = 0x7f020022;
        public static final int gezi_5 = 0x7f020023;
        public static final int ic_launcher = 0x7f020024;
        public static final int icon1024 = 0x7f020025;
        public static final int icon_120 = 0x7f020026;
        public static final int l_jia_n = 0x7f020027;
        public static final int l_jian_n = 0x7f020028;
        public static final int lamp_lamps_bg = 0x7f020029;
        public static final int logo = 0x7f02002a;
        public static final int onoff_item_click = 0x7f02002b;
        public static final int point = 0x7f02002c;
        public static final int point_center = 0x7f02002d;
        public static final int seekbar_style = 0x7f02002e;
        public static final int segment_bg_click = 0x7f02002f;
        public static final int segment_bg_click1 = 0x7f020030;
        public static final int segment_bg_click2 = 0x7f020031;
        public static final int segment_item_normal_bg = 0x7f020032;
        public static final int segment_item_normal_bg1 = 0x7f020033;
        public static final int segment_item_normal_bg2 = 0x7f020034;
        public static final int segment_item_pressed_bg = 0x7f020035;
        public static final int segment_item_pressed_bg1 = 0x7f020036;
        public static final int segment_item_pressed_bg2 = 0x7f020037;
        public static final int segment_normal_bg = 0x7f020038;
        public static final int segment_text_item_click = 0x7f020039;
        public static final int sepan = 0x7f02003a;
        public static final int tiao = 0x7f02003b;
        public static final int tiao_d = 0x7f02003c;
        public static final int tiao_n = 0x7f02003d;
        public static final int time_n = 0x7f02003e;
        public static final int wifi1_d = 0x7f02003f;
        public static final int wifi1_item_click = 0x7f020040;
        public static final int wifi1_n = 0x7f020041;
        public static final int xuanze = 0x7f020042;
        public static final int yanse = 0x7f020043;
        public static final int yuan_floor = 0x7f020044;
    }
    public static final class id {
        public static final int Btn1 = 0x7f0a000e;
        public static final int Btn2 = 0x7f0a000f;
        public static final int Btn3 = 0x7f0a0010;
        public static final int Btn4 = 0x7f0a0011;
        public static final int Btn5 = 0x7f0a0013;
        public static final int Btn6 = 0x7f0a0012;
        public static final int action_settings = 0x7f0a0025;
        public static final int bluetoothBtn = 0x7f0a0001;
        public static final int bottomRL = 0x7f0a000d;
        public static final int brightnessSeekBar = 0x7f0a000a;
        public static final int device_Rssi = 0x7f0a0014;
        public static final int device_address = 0x7f0a0015;
        public static final int device_name = 0x7f0a0016;
        public static final int fifth_item = 0x7f0a0021;
        public static final int fifth_txt = 0x7f0a0022;
        public static final int first_item = 0x7f0a0019;
        public static final int first_txt = 0x7f0a001a;
        public static final int forth_item = 0x7f0a001f;
        public static final int forth_txt = 0x7f0a0020;
        public static final int imageView1 = 0x7f0a0024;
        public static final int imageView13 = 0x7f0a0006;
        public static final int imageView14 = 0x7f0a000c;
        public static final int imageView24 = 0x7f0a000b;
        public static final int imageView243 = 0x7f0a0008;
        public static final int list = 0x7f0a0018;
        public static final int onOffBtn = 0x7f0a0002;
        public static final int progress1 = 0x7f0a0017;
        public static final int relativeLayout1 = 0x7f0a0000;
        public static final int relativeLayout2 = 0x7f0a0004;
        public static final int relativeLayout22 = 0x7f0a0003;
        public static final int relativeLayout3 = 0x7f0a0005;
        public static final int relativeLayout4 = 0x7f0a0009;
        public static final int second_item = 0x7f0a001b;
        public static final int second_txt = 0x7f0a001c;
        public static final int segmentLayout = 0x7f0a0007;
        public static final int third_item = 0x7f0a001d;
        public static final int third_txt = 0x7f0a001e;
        public static final int toast_message = 0x7f0a0023;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int listitem_device = 0x7f030001;
        public static final int pop_list_view = 0x7f030002;
        public static final int segment_view_bar = 0x7f030003;
        public static final int toast = 0x7f030004;
        public static final int welcom_activity = 0x7f030005;
    }
    public static final class menu {
        public static final int main = 0x7f090000;
    }
    public static final class string {
        public static final int action_settings = 0x7f070001;
        public static final int app_name = 0x7f070000;
        public static final int connectFailed = 0x7f07000b;
        public static final int connectSuccess = 0x7f07000a;
        public static final int cozy = 0x7f070007;
        public static final int h1 = 0x7f07000d;
        public static final int h2 = 0x7f07000e;
        public static final int h4 = 0x7f07000f;
        public static final int h8 = 0x7f070010;
        public static final int hello_world = 0x7f070002;
        public static final int nightLight = 0x7f070005;
        public static final int nodata = 0x7f070003;
        public static final int off = 0x7f07000c;
        public static final int passion = 0x7f070009;
        public static final int read = 0x7f070004;
        public static final int romantic = 0x7f070006;
        public static final int white = 0x7f070008;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int btn1Style = 0x7f080004;
        public static final int layoutStyle = 0x7f080005;
        public static final int main_nev_bottom_style = 0x7f080003;
        public static final int pop_anim_style = 0x7f080002;
        public static final int segmentView_style = 0x7f080007;
        public static final int segmentView_txt = 0x7f080008;
        public static final int textStyle = 0x7f080006;
    }
}
