/*
 * Keeps the keyboard's GIF and emoji feature state in static fields shared by the whole process:
 * storage directories, the focused host app, feature switches and font download progress.
 * initDirectories must run first, because the path generators and file listers read gifDir,
 * fontDir and memeDir directly. Editor events flow through onEditorStarted into onInputChanged and
 * updateInputState, which recompute appAllowed, sourceApp and imeSupported from the package name.
 * The listing helpers return image files newest first, and trimOldFiles uses them to prune each
 * folder. The font archive is fetched by downloadFont once storage permission is granted.
 */
package com.ralberen.keyboard.core;

import android.os.Environment;
import android.text.TextUtils;

import com.ralberen.biz.bean.AssociateEmojiAdBean;
import com.ralberen.biz.bean.GifItemAdBean;
import com.ralberen.biz.bean.GifItemBean;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.handwriting.HandwriteManager;
import com.ralberen.keyboard.util.SettingsStore;
import com.cyralin.llibrary.permission.Permission;
import com.cyralin.llibrary.permission.PermissionCallback;
import com.cyralin.llibrary.permission.PermissionRequester;
import com.cyralin.llibrary.permission.PermissionUtils;
import com.cyralin.llibrary.utils.ContextHolder;
import com.cyralin.llibrary.utils.HashUtil;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

public class GifStorage {
	public static final String DEFAULT_TAG= ApiUrls.DEFAULT_TAG;
	public static final String GIF_DIR_NAME = "gif";
	public static final String FONT_DIR_NAME = "font";
	public static final String MEME_DIR_NAME = "meme";
	/**
	 * Null until initDirectories runs. After that they point either to the public Pictures or app
	 * files locations, or to the fallback root.
	 */
	public static String gifDir;
	public static String fontDir;
	public static String memeDir;
	private static final String FONT_URL = "https://files.example/cxy/190718/font.zip";
	/**
	 * Held by reference: setCachedFiles stores the caller's list and getCachedFiles returns that
	 * same list.
	 */
	private static ArrayList<String> cachedFiles;
	/**
	 * Short tag written by onInputChanged and updateInputState ("qq", "wechat", "dingding",
	 * "tantan" or "zhangyu"); isWechat, isDingding, isQq and isZhangyu compare against it.
	 */
	private static String sourceApp;


	/**
	 * 是否在指定的app
	 */
	private static volatile boolean appAllowed = false;
	/**
	 * The early return makes only the first call that sets gifDir do any work. If the gif folder
	 * still does not exist after mkdirs, or any step throws, all three folders switch to the
	 * fallback root.
	 */
	public static void initDirectories() {
		try {
			if (! TextUtils.isEmpty(gifDir)) {
				return;
			}
			File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			gifDir = externalDir.getAbsolutePath() + File.separator + "OctopusPic" + File.separator + GIF_DIR_NAME;
			fontDir = AppPaths.getFilesRoot().getAbsolutePath() + File.separator + "OctopusPic" + File.separator + FONT_DIR_NAME;
			memeDir = AppPaths.getFilesRoot().getAbsolutePath() + File.separator + "OctopusPic" + File.separator + MEME_DIR_NAME;
			createDirectories();
			if (TextUtils.isEmpty(gifDir) || !new File(gifDir).exists()) {
				useFallbackDirectories();
			}
		} catch (Exception e) {
			useFallbackDirectories();
		}
	}
	/**
	 * The mkdirs results are ignored here; only initDirectories re-checks existence, and only for
	 * the gif folder.
	 */
	private static void createDirectories() {
		File gifDirectory = new File(gifDir);
		if (! gifDirectory.exists()) {
			gifDirectory.mkdirs();
		}
		File fontDirectory = new File(fontDir);
		if (! fontDirectory.exists()) {
			fontDirectory.mkdirs();
		}
		File memeDirectory = new File(memeDir);
		if (! memeDirectory.exists()) {
			memeDirectory.mkdirs();
		}
	}
	private static void useFallbackDirectories() {
		// The root path and folder name are joined directly, with no separator added here.
		gifDir = AppPaths.getRootPath() + GIF_DIR_NAME;
		fontDir = AppPaths.getRootPath() + FONT_DIR_NAME;
		memeDir = AppPaths.getRootPath() + MEME_DIR_NAME;
		createDirectories();
	}


	/**
	 * True only for the four listed packages, and only while neither expression mode nor simple
	 * mode is on.
	 */
	public static boolean isTargetApp(String inputPkg) {
		if (("com.tencent.mobileqq".equals(inputPkg) || "com.tencent.mm".equals(inputPkg) ||
				"com.p1.mobile.putong".equals(inputPkg) || "com.alibaba.android.rimet".equals(inputPkg)) && !SettingsStore.isExpressionMode() && ! SettingsStore.isSimpleModeEnabled()) {
			return true;
		} else {
			return false;
		}
	}
	public static void setInputPackage(String pkg) {
		inputPackage = pkg;
	}
	public static String getInputPackage() {
		return inputPackage;
	}
	private volatile static String inputPackage;
	public static void setCachedFiles(ArrayList<String> files) {
		cachedFiles = files;
	}
	public static ArrayList<String> getCachedFiles() {
		return cachedFiles;
	}
	public static String getSourceApp() {
		return sourceApp;
	}
	public static void setSourceApp(String app) {
		sourceApp = app;
	}
	/**
	 * A null or empty sourceApp gives false, as in the other sourceApp checks.
	 */
	public static boolean isWechat() {
		if (! TextUtils.isEmpty(sourceApp)) {
			return sourceApp.equals("wechat");
		} else {
			return false;
		}
	}
	public static boolean isDingding() {
		if (! TextUtils.isEmpty(sourceApp)) {
			return sourceApp.equals("dingding");
		} else {
			return false;
		}
	}
	/**
	 * Unlike the other checks, this one asks the IME service for the current package instead of
	 * reading sourceApp.
	 */
	public static boolean isTantan() {
		String pkg = MiYuIMEService.getInstance().getCurrentPackageName();
		return "com.p1.mobile.putong".equals(pkg);
	}

	public static boolean isQq() {
		if (! TextUtils.isEmpty(sourceApp)) {
			return sourceApp.equals("qq");
		} else {
			return false;
		}
	}
	public static boolean isZhangyu() {
		if (! TextUtils.isEmpty(sourceApp)) {
			return sourceApp.equals("zhangyu");
		} else {
			return false;
		}
	}
	private volatile static int maxWidth;
	public static int getMaxWidth() {
		// A width of zero or less is replaced by 240 and stored. Later reads return 240 until
		// setMaxWidth writes a new value.
		if (maxWidth <= 0) {
			maxWidth = 240;
		}
		return maxWidth;
	}

	public static void setMaxWidth(int width) {
		maxWidth = width;
	}


	public static boolean isAppAllowed() {
		return appAllowed;
	}

	/**
	 * 输入框发生变化
	 * @param miYuIMEService 键盘service
	 */
	public static void onInputChanged(String packageName, final MiYuIMEService miYuIMEService) {
		// appAllowed is recomputed on every call, but sourceApp changes only when expression mode
		// is on and the app is allowed. In every other case imeSupported is cleared and sourceApp
		// keeps its previous tag. packageName is dereferenced only after isInputSupported has
		// already rejected null and empty names.
		appAllowed = isInputSupported(packageName, miYuIMEService);
		if (SettingsStore.isExpressionMode()) {
			if (appAllowed) {
				imeSupported = true;
				if (packageName.equals("com.tencent.mobileqq")) {
					// qq
					setSourceApp("qq");
				} else if (packageName.equals("com.tencent.mm")) {
					// wechat
					setSourceApp("wechat");
				} else if (packageName.equals("com.alibaba.android.rimet")) {
					// dingding
					setSourceApp("dingding");
				} else if (packageName.equals("com.p1.mobile.putong")) {
					// tantan
					setSourceApp("tantan");
				} else {
					// Reached by allowed packages that match none of the four names, which are the
					// ones with the keyboard's own package prefix.
					setSourceApp("zhangyu");
				}
			} else {
				imeSupported = false;
			}
		} else {
			imeSupported = false;
		}
	}

	/**
	 * A fresh start runs onInputChanged and then updateInputState. A restart runs only
	 * updateInputState, so imeSupported keeps the value from the last fresh start.
	 */
	public static void onEditorStarted(boolean restarting, String packageName) {
		if (! restarting) {
			onInputChanged(packageName, MiYuIMEService.getInstance());
		}
		updateInputState(packageName, MiYuIMEService.getInstance());
	}

	/**
	 * 更新输入框状态
	 */
	public static void updateInputState(String packageName, final MiYuIMEService miYuIMEService) {
		// Unlike onInputChanged, this sets sourceApp regardless of expression mode and never
		// touches imeSupported.
		appAllowed = isInputSupported(packageName, miYuIMEService);
		if (appAllowed) {
			if (packageName.equals("com.tencent.mobileqq")) {
				setSourceApp("qq");
			} else if (packageName.equals("com.tencent.mm")) {
				setSourceApp("wechat");
			} else if (packageName.equals("com.alibaba.android.rimet")) {
				setSourceApp("dingding");
			} else if (packageName.equals("com.p1.mobile.putong")) {
				// tantan
				setSourceApp("tantan");
			} else {
				setSourceApp("zhangyu");
			}
		}
	}

	private static boolean isInputSupported(String packageName, final MiYuIMEService miYuIMEService) {
		// Requires a non-empty package in the allowed set, input enabled on the service, and
		// handwriting not in use. For example, handwriting that is both enabled and showing makes
		// this false even in a listed app.
		return !TextUtils.isEmpty(packageName) && (
				packageName.startsWith("com.brinotro.octopusime") ||
						packageName.equals("com.tencent.mobileqq") ||
						packageName.equals("com.tencent.mm") ||
						packageName.equals("com.p1.mobile.putong") ||
						packageName.equals("com.alibaba.android.rimet")) &&
				MiYuIMEService.isInputEnabled() && (!HandwriteManager.getInstance().isEnabled() || !HandwriteManager.getInstance().isShowing());
	}
	private static volatile boolean guidanceEnabled = true;
	private static volatile boolean dirtyFlag;
	private static volatile boolean imeSupported;
	/**
	 * isFontReady sets fontLoaded and so do the download callbacks. Once it is true, isFontReady
	 * stops checking the disk.
	 */
	private static boolean fontLoaded;
	private static boolean fontDownloading;
	public final static String INTENT_GIF_GUIDANCE = "intent_gif_guidance";
	private volatile static boolean initialized;
	private volatile static boolean switchOn;
	private volatile static String currentTag;
	private volatile static String lastPackage;
	public static volatile boolean adEnabled = true;

	public static void setImeSupported(boolean supported) {
		imeSupported = supported;
	}

	public static void setCurrentTag(String tag) {
		currentTag = tag;
	}

	public static String getCurrentTag() {
		return currentTag;
	}

	public static boolean isImeSupported() {
		return imeSupported;
	}

	public static boolean isSwitchOn() {
		return switchOn;
	}

	public static void setSwitchOn(boolean on) {
		switchOn = on;
	}
	public static void setGuidanceEnabled(boolean enabled) {
		guidanceEnabled = enabled;
	}

	public static boolean isGuidanceEnabled() {
		return guidanceEnabled;
	}
	public static String gifFilePath;
	public static void generateGifPath() {
		// The name is a hash of a fixed prefix plus the current milliseconds, so two calls in the
		// same millisecond give the same path. The path goes into a static field instead of being
		// returned, and clearPendingGif resets it.
		String sign = HashUtil.hash("zhangyu" + System.currentTimeMillis());
		gifFilePath = GifStorage.gifDir + File.separator + sign + ".gif";
	}
	public static String tempPngPath;
	public static void generatePngPath() {
		String sign = HashUtil.hash("zhangyu" + System.currentTimeMillis());
		tempPngPath = GifStorage.gifDir + File.separator + sign + ".png";
	}
	
	public static List<File> listExternalFiles(){
		// Returns null when the path is empty or the folder cannot be created. It also returns
		// null when listImagesSorted finds no entries at all.
		String sPath = AppPaths.getPicDir();
		if(!StringUtils.isEmpty(sPath)){
			File dir = new File(sPath);
			if(!dir.exists()){
				dir.mkdirs();
			}
			if(dir.exists()){
				return listImagesSorted(dir);
			}
		}
		return null;
	}
	
	public static List<File> listGifFiles(){
		// Returns a fresh list, which is empty when the folder holds no images or cannot be
		// created. It returns null only while gifDir is unset.
		if(!StringUtils.isEmpty(gifDir)){
			List<File> allfiles = new ArrayList<File>();
			List<File> files = listFilesIn(gifDir);
			if(files!=null){
				allfiles.addAll(files);
			}
			return allfiles;
		}
		return null;
		
	}
	private static List<File> listFilesIn(String dirPath) {
		File dir = new File(dirPath);
		if (! dir.exists()) {
			dir.mkdirs();
		}
		if (dir.exists()) {
			return listImagesSorted(dir);
		}
		return null;
	}
	public static List<File> listMemeFilesInDir() {
		// Returns null for an unset memeDir, a folder that cannot be created, or a folder with no
		// entries.
		if(!StringUtils.isEmpty(memeDir)){
			File dir = new File(memeDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
			if(dir.exists()){
				List<File> memefiles = listImagesSorted(dir);
				if(memefiles!=null){
					return memefiles;
				}
			}
		}
		return null;
	}
	// image files of the directory, newest first
	private static List<File> listImagesSorted(File dir) {
		if (dir == null) {
			return null;
		}
		List<File> finalResult = null;
		// Returns null when listFiles yields null or nothing, but an empty list when entries exist
		// and none match. Extensions are matched case-sensitively.
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			TreeMap<Long, List<File>> tm = new TreeMap<Long, List<File>>();
			// Writes through the descending view go into the same tree, and iterating its keys
			// gives the newest time first. For example, a.gif at 300, b.png at 100 and c.jpg at
			// 300 become a and c (in listFiles order), then b.
			NavigableMap<Long, List<File>> descendingMap = tm.descendingMap();
			for (File file : files) {
				String s = file.getName();
				if (! StringUtils.isEmpty(s) && (s.endsWith(".gif")||s.endsWith(".png")||s.endsWith(".jpg")||s.endsWith(".0")||s.endsWith(".jpeg")) ) {
					List<File> same = descendingMap.get(file.lastModified());
					if (same == null) {
						same = new ArrayList<File>();
						descendingMap.put(file.lastModified(), same);
					}
					same.add(file);
				}
			}
			Set<Long> keSet;
			finalResult = new ArrayList<File>();
			keSet = descendingMap.keySet();
			for (Long modifiedTime : keSet) {
				finalResult.addAll(descendingMap.get(modifiedTime));
			}
		}
		return finalResult;
	}	
	public static void trimOldFiles() {
		// The gif and meme folders are pruned separately, each against its own limit.
		List<File> files = listGifFiles();
		deleteExcess(files);
		List<File> memefiles=listMemeFilesInDir();
		deleteExcess(memefiles);
	}

	private static void deleteExcess(List<File> files) {
		// The counter deletes only from index 16 on, so the 16 newest entries stay. For example,
		// 20 files lose the 4 oldest, and a list of exactly 16 passes the size check but loses
		// nothing.
		if (files != null && files.size() > 15) {
			int fileCount = 0;
			for (File file : files) {
				if (fileCount > 15) {
					deleteRecursive(file);
				}
				fileCount++;
			}
		}
	}
	/**
	 * Folders are emptied depth-first and then removed. A plain file is kept when its absolute
	 * path equals getLastPackage(), and all delete results are ignored.
	 */
	private static void deleteRecursive(File target) {
		if (target == null || ! target.exists()) {
			return;
		}
		if (target.isDirectory()) {
			File [] children = target.listFiles();
			if (children != null && children.length > 0) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
			target.delete();
		} else {
			String path = target.getAbsolutePath();
			if (! StringUtils.isEmpty(path) && ! path.equals(getLastPackage())) {
				target.delete();
			}
		}
	}

	public static void setAdEnabled(boolean enabled) {
		adEnabled = enabled;
	}

	public static boolean isAdEnabled() {
		return adEnabled;
	}
	public static void ensureFontPermission() {
		// Does nothing when the font is already present or there is no network. When storage
		// permission is missing, the download waits for the grant, and a denial does nothing.
		if (!GifStorage.isFontReady()&& NetworkUtils.isConnected(ContextHolder.getAppContext())) {
			if (!PermissionUtils.hasPermissions(ContextHolder.getContext(), Permission.PermissionGroups.STORAGE_PERMISSIONS)) {
				PermissionRequester.getInstance().request(ContextHolder.getContext(), Permission.PermissionGroups.STORAGE_PERMISSIONS, new PermissionCallback() {
					@Override
					public void onGranted() {
						downloadFont();
					}

					@Override
					public void onDenied() {
					}
				});

			} else {
				downloadFont();
			}
		}
	}
	/**
	 * The font folder counts as ready once it has more than three entries, and that result is
	 * cached in fontLoaded. An exception returns false without caching anything.
	 */
	public static boolean isFontReady() {
		try {
			if (fontLoaded) {
				return true;
			}
			String fp = GifStorage.fontDir;
			if (TextUtils.isEmpty(fp)) {
				return fontLoaded;
			}
			File dir = new File(fp);
			if (dir.isDirectory() && dir.exists()) {
				File[] items = dir.listFiles();
				if (items.length > 3) {
					fontLoaded = true;
				}
			}
			return fontLoaded;

		} catch (Exception ignored) {
			return false;
		}
	}
	public static void downloadFont() {
		// Initializes the folders if needed, then skips the work when the font is present or a
		// download is already running. fontDownloading takes the value returned by download, and
		// the callbacks clear it.
		if (TextUtils.isEmpty(fontDir)) {
			initDirectories();
		}
		if (isFontReady() || fontDownloading) {
			return;
		}
		fontDownloading = DownloadManager.getInstance().download(FONT_URL, fontDir, true, new DownloadManager.DownloadCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFailed(String path) {
				// Clearing both flags lets a later downloadFont call try again.
				fontLoaded = false;
				fontDownloading = false;
			}

			@Override
			public void onProgress(float progress, long total) {
			}

			@Override
			public void onSuccess(String filePath) {
				// Success marks the font loaded without counting files, so isFontReady returns
				// true for the rest of the process.
				fontLoaded = true;
				fontDownloading = false;
			}
		});
	}


	public static void setDirtyFlag(boolean dirty) {
		dirtyFlag = dirty;
	}

	public static boolean isDirty() {
		return dirtyFlag;
	}

	/** The GIF button shows a red dot while there is something new. */
	public static boolean hasRedDot() {
		return isDirty();
	}

	/**
	 * recordInputSource, update, setKeyword, isGifEnabled and setGifFlag forward unchanged to
	 * onEditorStarted, onInputChanged, setCurrentTag, isSwitchOn and setSwitchOn.
	 */
	public static void recordInputSource(boolean restarting, String packageName) {
		onEditorStarted(restarting, packageName);
	}

	public static void update(String packageName, final MiYuIMEService miYuIMEService) {
		onInputChanged(packageName, miYuIMEService);
	}

	public static void setKeyword(String keyword) {
		setCurrentTag(keyword);
	}

	public static boolean isGifEnabled() {
		return isSwitchOn();
	}

	public static void setGifFlag(boolean on) {
		setSwitchOn(on);
	}

	private volatile static String currentSpw;
	private volatile static boolean keyboardVisible;

	/** The spw of the last GIF list the server sent. */
	public static void setCurrentSpw(String spw) {
		currentSpw = spw;
	}

	public static void setKeyboardVisible(boolean visible) {
		keyboardVisible = visible;
	}

	/** Drops the GIF and picture files prepared for sending. */
	public static void clearPendingGif() {
		// Only the two path fields are cleared. Files already written under gifDir stay on disk
		// until trimOldFiles prunes them.
		gifFilePath = null;
		tempPngPath = null;
	}

	public static void setLastPackage(String pn) {
		lastPackage = pn;
	}

	/**
	 * deleteRecursive treats this value as a file path to spare.
	 */
	public static String getLastPackage() {
		return lastPackage;
	}
	// 构建广告内容
	public static GifItemBean buildAdGifItem() {
		// Returns null when there is no ad or the ad has no icon2. Otherwise icon2 becomes the
		// tile image, icon the dialog picture, url the H5 link, and count_time and end_time the
		// dialog countdown and lifetime.
		AssociateEmojiAdBean adBean = AdManager.INSTANCE.getAssociateEmojiAd();
		if (adBean == null) {
			return null;
		}
		if (StringUtils.isEmpty(adBean.getIcon2())) {
			return null;
		}
		GifItemAdBean gifItemAdBean = new GifItemAdBean();
		gifItemAdBean.setJumpType(adBean.getGo_where());
		gifItemAdBean.setImgUrl(adBean.getIcon2());
		gifItemAdBean.setDialogPicUrl(adBean.getIcon());
		gifItemAdBean.setH5Url(adBean.getUrl());
		gifItemAdBean.setDialogCountDownTime(adBean.getCount_time());
		gifItemAdBean.setDialogLifeTime(adBean.getEnd_time());
		return gifItemAdBean;
	}
}
