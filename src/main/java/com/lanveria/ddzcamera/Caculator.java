/*
 * A single shared counter set records how many times each camera-screen button is pressed. Each
 * add method bumps one counter. toTreeMap turns the nonzero counters into entries keyed by button
 * ID strings. clear sets everything back to zero.
 */
package com.lanveria.ddzcamera;

import java.util.TreeMap;

public class Caculator {

	/**
	 * The instance is created when CaculatorHolder is first loaded, on the first getInstance call;
	 * the JVM runs that class initialization once.
	 */
	public static Caculator getInstance() {
		return CaculatorHolder.instance;
	}

	private static class CaculatorHolder {
		public static Caculator instance = new Caculator();
	}

	private Caculator() {

	}

	private int cancel_click_num = 0;// 关闭按钮点击次数

	private int takephoto_click_num = 0;// 拍照按钮点击次数

	private int switch_camera_click_num = 0;// 切换摄像头按钮点击次数
	private int retakephoto_click_num = 0;// 重拍按钮点击次数

	private int usephoto_click_num = 0;// 使用此照片点击次数
	private int rotate_left_click_num = 0;// 拍照页左旋转按钮点击次数
	private int rotate_right_click_num = 0;// 拍照页右旋转按钮点击次数
	private int cancel_beauty_click_num = 0;
	private int select_beauty_click_num = 0;

	public void add_Cancle() {
		this.cancel_click_num++;
	}

	public void add_takephoto() {
		this.takephoto_click_num++;
	}

	public void add_switchCamera() {
		this.switch_camera_click_num++;
	}

	public void add_retakephoto() {
		this.retakephoto_click_num++;
	}

	public void add_leftRotate() {
		this.rotate_left_click_num++;
	}

	public void add_rightRotate() {
		this.rotate_right_click_num++;
	}

	public void add_usephoto() {
		this.usephoto_click_num++;
	}

	public void add_selectBeauty() {
		select_beauty_click_num++;
	}

	public void add_cancelBeauty() {
		cancel_beauty_click_num++;
	}

	/**
	 * Resets all nine counters; until the next increment, toTreeMap then returns an empty map.
	 */
	public void clear() {
		cancel_click_num=0;
		takephoto_click_num=0;
		switch_camera_click_num=0;
		retakephoto_click_num=0;
		usephoto_click_num=0;
		rotate_left_click_num=0;
		rotate_right_click_num=0;
		select_beauty_click_num = 0;
		cancel_beauty_click_num = 0;
	}

	/**
	 * Only counters above zero become entries. Takephoto 2 and cancel 1 yield {PhotoClickBtnID=2,
	 * PhotoCloseBtnID=1}, sorted by key; with no presses the map is empty.
	 */
	public TreeMap<String, Object> toTreeMap() {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		if (cancel_click_num > 0) {
			map.put("PhotoCloseBtnID", cancel_click_num);
		}
		if (takephoto_click_num > 0) {
			map.put("PhotoClickBtnID", takephoto_click_num);
		}
	
		if (switch_camera_click_num > 0) {
			map.put("PhotoSwitchCameraBtnID", switch_camera_click_num);
		}
		if (retakephoto_click_num > 0) {
			map.put("PhotoReStartBtnID", retakephoto_click_num);
		}
		if (usephoto_click_num > 0) {
			map.put("PhotoConfirmBtnID", usephoto_click_num);
		}
		if (rotate_left_click_num > 0) {
			map.put("PhotoLeftRotateBtnID", rotate_left_click_num);
		}
		if (rotate_right_click_num > 0) {
			map.put("PhotoRightRotateBtnID", rotate_right_click_num);
		}
		
		if (select_beauty_click_num > 0) {
			map.put("PhotoSelectBeautyBtnID", select_beauty_click_num);
		}
		if (cancel_beauty_click_num > 0) {
			map.put("PhotoCancelBeautyBtnID", cancel_beauty_click_num);
		}
		return map;
	}
}
