package com.lanveria.engineddz.activity;

import android.content.Context;

public class ActivityResDao {
	public ActivityResDao(Context context) {
	}

	public ActivityResEntity selectData(String entityName) {
		return null;
	}

	public void insertData(ActivityResEntity entity) {
	}

	public void updateData(ActivityResEntity entity) {
	}
}
