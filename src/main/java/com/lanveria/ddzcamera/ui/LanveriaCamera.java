package com.lanveria.ddzcamera.ui;

public class LanveriaCamera extends BaseActivity {
}
