/*
 * Holds fixed Chinese messages for when permissions are missing, plus named arrays of Android
 * manifest permission strings grouped for requesting together. Each message tells the user to go
 * to settings, then permissions, and turn on the named permission. Nothing here checks or requests
 * permissions itself.
 */
package com.cyralin.llibrary.permission;

import android.Manifest;

public class PermissionMessages {
	/**
	 * Its text names storage and camera, the same set grouped in STORAGE_CAMERA_PERMISSIONS.
	 */
	public static final String permissionDeniedMessage1 = "系统检测到应用缺少存储和相机权限。\n\n请点击'去设置'-'权限'-打开存储和相机权限 \n\n以正常使用该功能";

	/**
	 * Its text names the microphone, which AUDIO_PERMISSIONS covers, and mentions voice features.
	 */
	public static final String permissionDeniedMessage2 = "系统检测到应用缺少麦克风权限。\n\n请点击'去设置'-'权限'-打开麦克风权限 \n\n以正常使用语音功能";

	/**
	 * Its text names contacts, the permission in CONTACTS_PERMISSIONS.
	 */
	public static final String permissionDeniedMessage3 = "系统检测到应用缺少通讯录权限。\n\n请点击'去设置'-'权限'-打开通讯录权限 \n\n以正常使用相关功能";

	/**
	 * Its text names storage only, matching STORAGE_PERMISSIONS.
	 */
	public static final String permissionDeniedMessage4 = "系统检测到应用缺少存储权限。\n\n请点击'去设置'-'权限'-打开存储权限 \n\n以正常使用相关功能";

	/**
	 * 权限组集合
	 */
	public static class PermissionGroups {

		/**
		 * 存储权限
		 * Constant Value: "android.permission.READ_EXTERNAL_STORAGE"
		 * Constant Value: "android.permission.WRITE_EXTERNAL_STORAGE"
		 */
		public static final String[] STORAGE_PERMISSIONS = {Manifest.permission
				.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

		/**
		 * 存储和相机权限
		 * Constant Value: "android.permission.READ_EXTERNAL_STORAGE"
		 * Constant Value: "android.permission.WRITE_EXTERNAL_STORAGE"
		 * Constant Value: "android.permission.CAMERA"
		 */
		public static final String[] STORAGE_CAMERA_PERMISSIONS = {Manifest.permission
		.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA};

		/**
		 * 通讯录和帐户权限
		 * Constant Value: "android.permission.READ_CONTACTS"
		 * Constant Value: "android.permission.GET_ACCOUNTS"
		 */
		public static final String[] CONTACTS_ACCOUNT_PERMISSIONS = {Manifest.permission
				.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};

		/**
		 * 读写和位置信息权限
		 * Constant Value: "android.permission.READ_EXTERNAL_STORAGE"
		 * Constant Value: "android.permission.WRITE_EXTERNAL_STORAGE"
		 * Constant Value: "android.permission.ACCESS_FINE_LOCATION"
		 * Constant Value: "android.permission.ACCESS_COARSE_LOCATION"
		 */
		public static final String[] LOCATION_STORAGE_PERMISSIONS = {Manifest.permission
				.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION};

		/**
		 * 录音权限
		 * Constant Value: "android.permission.RECORD_AUDIO"
		 */
		public static final String[] AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

		/**
		 * 读取手机状态 如 SIM卡号 IMEI号
		 * Constant Value: "android.permission.READ_PHONE_STATE"
		 */
		public static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission
				.READ_PHONE_STATE};
		/**
		 * Holds the same single permission as PHONE_STATE_PERMISSIONS.
		 */
		public static final String[] PHONE_STATE_PERMISSIONS_ALT = {Manifest.permission
				.READ_PHONE_STATE};
		/**
		 * Contacts only, without the account permission that CONTACTS_ACCOUNT_PERMISSIONS adds.
		 */
		public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};

		/**
		 * Fine and coarse location, without the storage pair in LOCATION_STORAGE_PERMISSIONS.
		 */
		public static final String[] LOCATION_PERMISSIONS = {Manifest.permission
				.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

		/**
		 * Read and write calendar access requested as one group.
		 */
		public static final String[] CALENDAR_PERMISSIONS = {Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR};
	}
}
