package com.lanveria.ddzcamera;

public final class R {
	public static final class anim {
		public static final int light_anim = 0x7f040000;
		public static final int rotate_text = 0x7f040006;
		public static final int star_roate = 0x7f04000d;
		public static final int star_scale_tobig = 0x7f04000e;
		public static final int star_scale_tosmall = 0x7f04000f;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070005;
		public static final int activity_vertical_margin = 0x7f070006;
		public static final int width = 0x7f070007;
	}
	public static final class drawable {
		public static final int blue_star = 0x7f02000f;
		public static final int bottombar_s = 0x7f020010;
		public static final int btn_background_selector = 0x7f020011;
		public static final int btn_cancel_selector = 0x7f020012;
		public static final int btn_left_selector = 0x7f020015;
		public static final int btn_right_selector = 0x7f020016;
		public static final int btn_switch_selector = 0x7f020017;
		public static final int btn_takephoto_selector = 0x7f020018;
		public static final int buttonbg = 0x7f020021;
		public static final int buttonbg_click = 0x7f020022;
		public static final int camera_bottombar = 0x7f020024;
		public static final int camera_clip_point = 0x7f020026;
		public static final int camera_frame = 0x7f020027;
		public static final int camera_frame1 = 0x7f020028;
		public static final int camera_hat = 0x7f020029;
		public static final int camera_rotate_left = 0x7f02002b;
		public static final int camera_rotate_left_press = 0x7f02002c;
		public static final int camera_rotate_right = 0x7f02002d;
		public static final int camera_rotate_right_press = 0x7f02002e;
		public static final int camera_switch_click = 0x7f020030;
		public static final int camera_takephoto1 = 0x7f020032;
		public static final int cancel_click = 0x7f020034;
		public static final int cancelphoto = 0x7f020035;
		public static final int check_false = 0x7f020036;
		public static final int check_true = 0x7f020037;
		public static final int checkbox_define_style = 0x7f020038;
		public static final int frame_point = 0x7f02003c;
		public static final int frameoutbg = 0x7f02003d;
		public static final int ic_launcher = 0x7f020040;
		public static final int light01 = 0x7f020047;
		public static final int light02 = 0x7f020048;
		public static final int light03 = 0x7f020049;
		public static final int light04 = 0x7f02004a;
		public static final int light05 = 0x7f02004b;
		public static final int light06 = 0x7f02004c;
		public static final int light07 = 0x7f02004d;
		public static final int light08 = 0x7f02004e;
		public static final int light09 = 0x7f02004f;
		public static final int light10 = 0x7f020050;
		public static final int light11 = 0x7f020051;
		public static final int light12 = 0x7f020052;
		public static final int loading = 0x7f020056;
		public static final int prize_arraw = 0x7f020063;
		public static final int prize_tip_frame = 0x7f020064;
		public static final int purple_star = 0x7f020065;
		public static final int seekbar_bg = 0x7f020067;
		public static final int seekbar_btn = 0x7f020068;
		public static final int seekbar_define_style = 0x7f020069;
		public static final int seekbar_progressive = 0x7f02006a;
		public static final int seekbar_thumb = 0x7f02006b;
		public static final int seekbar_unchoosed = 0x7f02006c;
		public static final int star = 0x7f02007b;
		public static final int sun_big = 0x7f02007d;
		public static final int sun_small = 0x7f02007e;
		public static final int switchcamera = 0x7f02007f;
		public static final int takephoto1 = 0x7f020080;
		public static final int takephoto_click = 0x7f020081;
		public static final int tips_frame = 0x7f0200f5;
	}
	public static final class id {
		public static final int backbtn = 0x7f0b0017;
		public static final int beauty_progress = 0x7f0b001e;
		public static final int blackframe = 0x7f0b0009;
		public static final int bright_progress = 0x7f0b0021;
		public static final int camera_surfaceview = 0x7f0b0008;
		public static final int cb_beauty = 0x7f0b0019;
		public static final int cb_text = 0x7f0b001a;
		public static final int first_takephoto_prize_arraw = 0x7f0b000f;
		public static final int first_takephoto_prize_layout = 0x7f0b000e;
		public static final int frameAnim = 0x7f0b0013;
		public static final int img = 0x7f0b0012;
		public static final int imgAnim = 0x7f0b0025;
		public static final int img_big_light = 0x7f0b0020;
		public static final int img_small_light = 0x7f0b001f;
		public static final int mopi_op_area = 0x7f0b001d;
		public static final int op_cancel = 0x7f0b000d;
		public static final int op_layout = 0x7f0b0016;
		public static final int op_switch_model = 0x7f0b000b;
		public static final int op_takephotos = 0x7f0b000c;
		public static final int prize_arraw = 0x7f0b001b;
		public static final int prize_tip_text = 0x7f0b0010;
		public static final int rootView = 0x7f0b0011;
		public static final int rotate_left = 0x7f0b0014;
		public static final int rotate_right = 0x7f0b0015;
		public static final int rz_prize_text = 0x7f0b001c;
		public static final int takephotos_area = 0x7f0b000a;
		public static final int tips = 0x7f0b0026;
		public static final int useBtn = 0x7f0b0018;
	}
	public static final class layout {
		public static final int camera = 0x7f030001;
		public static final int cutpicture_portrait = 0x7f030002;
		public static final int loading = 0x7f030010;
		public static final int main = 0x7f030012;
		public static final int toast = 0x7f03004c;
	}
	public static final class string {
		public static final int action_settings = 0x7f080032;
		public static final int app_name = 0x7f080000;
		public static final int hello_world = 0x7f080033;
		public static final int prize_num = 0x7f080034;
		public static final int rezheng_prize_num = 0x7f080035;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f090005;
		public static final int AppTheme = 0x7f090006;
	}
}
