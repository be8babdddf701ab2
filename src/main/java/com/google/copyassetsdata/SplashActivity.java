/*
 * Shows a full-screen splash image from assets, then drives every later step through one Handler:
 * a storage check repeated every 3 s, copying app data and listed asset folders on worker threads,
 * and a final launch of another activity. Many paths post START_MAIN_ACTIVITY, but it only
 * proceeds once dataIsCopy, dataIsCopy2 and the storage-permission flag are all set, storage is
 * sufficient and no launch has happened yet. Any check that fails simply returns, and a later post
 * retries. The preference HAS_COPY_ASSETS_FILE in "utils_config" is set on launch so later starts
 * skip the asset copy. Copying only begins through post_copy_data, called from onCreate or after a
 * permission result.
 */
package com.google.copyassetsdata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.google.utils.FileUtils;
import com.google.utils.GlobalVar;
import com.google.utils.PreferenceUtils;
import com.google.utils.SUtils;
import com.google.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashActivity extends Activity{

	private static final String TAG="xyz";
	/**
	 * Points at the most recently created instance; it is assigned in onCreate and never cleared
	 * here.
	 */
	public static SplashActivity mInstance=null;
	private static final String SPLASH_IMG="splash_img.png";
	
	/**
	 * Message codes for myHandler; each code has a post_* helper that keeps at most one of its
	 * messages pending.
	 */
	private static final int START_MAIN_ACTIVITY=0;
	private static final int UPDATE_COPY_PROGRESS=1;
	private static final int COPY_ASSETS_FILE=2;
	private static final int CHECK_HAS_ENOUGH_STORAGE=3;
	private static final int COPY_DATA=4;
	
	
	/**
	 * Set once copyData's data step ends. dataIsCopy2 is set once the asset-folder copy succeeds
	 * or is skipped.
	 */
	private boolean dataIsCopy=false;
	private boolean dataIsCopy2=false;
	/**
	 * Guards the launch so it runs once, even with several START messages queued.
	 */
	private boolean has_intent=false;
	/**
	 * Cleared by check_has_enough_storage when space is short and no copy has completed; nothing
	 * in this class sets it back, so this instance never launches after that.
	 */
	private boolean has_enough_storage=true;
	private boolean has_manage_storage_permission=false;		//安卓11文件权限
	private static final int REQUEST_RESULT_MANAGE_STORAGE_PERMISSION=1000;
	
	/**
	 * Built during construction on the main thread, so every case below runs on the UI thread,
	 * even when worker threads post to it.
	 */
	Handler myHandler=new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_MAIN_ACTIVITY:
				if (!dataIsCopy){
					Log.d(TAG, "dataIsCopy : " + dataIsCopy);
					return;
				}
				if (!dataIsCopy2){
					Log.d(TAG, "dataIsCopy2 : " + dataIsCopy2);
					return;
				}
				if (has_intent){
					Log.d(TAG, "has_intent : " + has_intent);
					return;
				}
				if (!has_manage_storage_permission) {
					Log.d(TAG, "has_manage_storage_permission : " + has_manage_storage_permission);
					return;
				}
				
				// Clearing the marker and the first-run state makes the next app start redo the
				// copy.
				if (!has_enough_storage) {
					Log.d(TAG, "存储空间不足....");
					PreferenceUtils.setBoolean(SplashActivity.this, "HAS_COPY_ASSETS_FILE", false, "utils_config");
					SUtils.reset_first_run(SplashActivity.this);
					return;
				}
				
				// Set before starting the activity so that any START still queued returns at the
				// has_intent check.
				has_intent=true;
				Intent intent=new Intent();
				intent.setClassName(getPackageName(), "cyou.joiplay.joiplay.activities.SplashActivity");   
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Drops the pending storage checks and progress updates, which would otherwise
				// keep rescheduling themselves after finish().
				myHandler.removeCallbacksAndMessages(null);
				PreferenceUtils.setBoolean(SplashActivity.this, "HAS_COPY_ASSETS_FILE", true, "utils_config");
				if (mProgress!=null) {
					mProgress.dismiss();
				}
				finish();
				break;
			case UPDATE_COPY_PROGRESS:
				update_copy_progress();
				break; 
			case COPY_ASSETS_FILE:
				copy_assets_file();		//检查并拷贝assets设置文件到外部目录
				break;
			case CHECK_HAS_ENOUGH_STORAGE:
				check_has_enough_storage();
				break;
			case COPY_DATA:
				copyData();
				break;
			default:
				break;
			}
		}
	};
	
	private boolean has_permission=false;
	private int permissionReqCount=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mInstance=this;
		super.onCreate(savedInstanceState);

		GlobalVar.initVar(this);
		
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		loadSplashImg();
   		ViewUtils.onCreate(this);
   		// This first call also schedules itself again every 3 s until the launch removes all
   		// messages.
   		check_has_enough_storage();

		// Without read/write access, copying waits for onRequestPermissionsResult to post
		// COPY_DATA.
		if (SUtils.isGrantExternalRW(this)) {
			post_copy_data(1000);
		}

   		init_manage_storage_permission();
		// Usually arrives before the copies finish and returns at a flag check; the copy steps
		// post their own START messages later.
		myHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 3000);
	}

	private void post_check_has_enough_storage(long delay_time)
	{
		myHandler.removeMessages(CHECK_HAS_ENOUGH_STORAGE);
		myHandler.sendEmptyMessageDelayed(CHECK_HAS_ENOUGH_STORAGE, delay_time);
	}

	/**
	 * Keeps the low-storage dialog to one showing per instance, while the check itself keeps
	 * repeating.
	 */
	boolean storage_warn_dialog_has_show=false;
	private void check_has_enough_storage()
	{
		//设置自动下次检查
		post_check_has_enough_storage(3000);

		// The dialog text gives 500M as the threshold passed here.
		if (!FileUtils.phone_has_enough_storage(500))
		{
			if (mProgress!=null) {
				mProgress.dismiss();
			}

			boolean data_has_copy=PreferenceUtils.getBoolean(SplashActivity.this, "HAS_COPY_ASSETS_FILE", false, "utils_config");

			// Once a copy has completed, low space is ignored and the launch stays allowed.
			if (!data_has_copy) {
				has_enough_storage=false;
				if (!storage_warn_dialog_has_show) {
					ViewUtils.show_dialog("警告", "手机存储空间不足 500M , 拷贝数据可能失败, 请清理手机空间", new String[]{"好的"}, new DialogInterface.OnClickListener[]{null});
				}
				PreferenceUtils.setBoolean(SplashActivity.this, "HAS_COPY_ASSETS_FILE", false, "utils_config");
				SUtils.reset_first_run(SplashActivity.this);
				storage_warn_dialog_has_show=true;
			}
		}
	}

	/**
	 * Copies one fixed asset file to il2cpp/Metadata/global-metadata.dat under the external files
	 * directory on every call; any exception is printed and ignored.
	 */
	private void refresh_global_metadata_file()
	{
		try {
			InputStream is=getAssets().open("bin"+File.separator+"Data"
					+File.separator+"Managed"+File.separator+"Metadata"
					+File.separator+"global-metadata.dat"
			);
			FileUtils.save_input_stream_2_file(is, getExternalFilesDir(null).getAbsolutePath()
					+ File.separator+"il2cpp"
					+ File.separator+"Metadata"
					+ File.separator+"global-metadata.dat"
			);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the flag at once when the config value is "0", below Android 11, or when all-files
	 * access is already granted; otherwise it opens the settings screen and onActivityResult sets
	 * the flag.
	 */
	private void init_manage_storage_permission()
	{
		if (GlobalVar.NEED_GET_MANAGE_STORAGE_PERMISSION.equals("0"))
		{
			has_manage_storage_permission=true;
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (Environment.isExternalStorageManager()) {
					has_manage_storage_permission = true;
				} else {
					Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, REQUEST_RESULT_MANAGE_STORAGE_PERMISSION);
				}
			} else {
				has_manage_storage_permission = true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_RESULT_MANAGE_STORAGE_PERMISSION){
			// Any return from the settings screen sets the flag, whether or not access was
			// granted, and tries the launch again.
			has_manage_storage_permission=true;
			myHandler.sendEmptyMessage(START_MAIN_ACTIVITY);
		}
	}


	/**
	 * If the asset cannot be opened, the exception is printed and no content view is set.
	 */
	private void loadSplashImg()
	{
		// 创建 ImageView 对象
		ImageView imageView = new ImageView(this);
		// 添加到主界面
		try (InputStream is=getAssets().open(SPLASH_IMG)) {
			imageView.setImageDrawable(Drawable.createFromStream(is, ""));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			setContentView(imageView);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Denied permissions are requested again up to three times: with every result denying,
		// permissionReqCount goes 1, 2, 3 with a re-request each time, and at 4 the denials are
		// logged and copying goes ahead anyway.
		if(requestCode== 1){
			//收集未授权的权限
			ArrayList<String> denyPermissions = new ArrayList<String>();
			for(int j = 0; j< permissions.length; j++){
				String permission = permissions[j];
				int result= grantResults[j];
				if (result!=PackageManager.PERMISSION_GRANTED){
					denyPermissions.add(permission);
				}
			}
			if (denyPermissions.size() > 0) {
				String[] denyPermissionStr = new String[denyPermissions.size()];
				for (int i=0; i<denyPermissions.size(); i++) {
					denyPermissionStr[i] = denyPermissions.get(i);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					permissionReqCount++;
					if (permissionReqCount<4) {
						requestPermissions(denyPermissionStr, 1);
					}
					else {
						SUtils.showLog(getLocalClassName() + "_xyz", "请求权限进入死循环了!!!!!!");
						SUtils.showLog(getLocalClassName() + "_xyz", "请求权限进入死循环了!!!!!!");
						SUtils.showLog(getLocalClassName() + "_xyz", "请求权限进入死循环了!!!!!!");
						for (int i=0; i<denyPermissionStr.length; i++) {
							SUtils.showLog(getLocalClassName() + "_xyz", "问题权限 : " + denyPermissionStr[i]);
						}

						has_permission=true;
						try {
							post_copy_data(1000);
						}
						catch (Exception e){
							e.printStackTrace();
							post_copy_data(1000);
						}
					}
				}
			} else {
				has_permission = true;
				try {
					post_copy_data(1000);
				}
				catch (Exception e){
					e.printStackTrace();
					post_copy_data(1000);
				}
			}
		}
	}

	private void post_copy_assets_file(long delay_time)
	{
		myHandler.removeMessages(COPY_ASSETS_FILE);
		myHandler.sendEmptyMessageDelayed(COPY_ASSETS_FILE, delay_time);
	}

	private ProgressDialog mProgress=null;
	private long file_total_count=0, cur_file_count=0;
	/**
	 * Runs on the main thread; the copy itself runs on a new thread, and results come back through
	 * myHandler.
	 */
	private void copy_assets_file() {
		boolean data_has_copy=PreferenceUtils.getBoolean(SplashActivity.this,"HAS_COPY_ASSETS_FILE",
				false,"utils_config"
		);
		// The copy is skipped when the marker is set or the folder list is empty; with the marker
		// set, a new version and a non-empty list still copy again.
		if (data_has_copy || GlobalVar.COPY_ASSETS_DIR_NAME.equals("")){
			Log.d(TAG, "GlobalVar.isNewVersion : "+GlobalVar.isNewVersion);
			Log.d(TAG, "GlobalVar.COPY_ASSETS_DIR_NAME : "+GlobalVar.COPY_ASSETS_DIR_NAME);
			if (GlobalVar.isNewVersion && !GlobalVar.COPY_ASSETS_DIR_NAME.equals("")){
				//需要再次拷贝

			}
			else {
				Log.d(TAG, "data has copy , skip");
				dataIsCopy2=true;
				myHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 2000);
				return;
			}
		}

		// Each comma-separated name maps to a destination: "sdcard__games__x" becomes sdCardPath +
		// "/games/x", and "data__foo" becomes "/data/foo".
		final String []dst_dir_paths=GlobalVar.COPY_ASSETS_DIR_NAME.split(",");
		if (mProgress!=null) {
			mProgress.dismiss();
		}
		if (GlobalVar.proDialog_style==1) {
			mProgress = ViewUtils.show_progress_dialog(this, "解压数据中...", ProgressDialog.STYLE_HORIZONTAL);
			// The maximum is temporary; update_copy_progress replaces it with file_total_count
			// every second.
			mProgress.setMax(80000);
			post_update_copy_progress(500);
		}
		else {
			mProgress = ViewUtils.show_progress_dialog(this, "解压数据中...", ProgressDialog.STYLE_SPINNER);
		}

		new Thread() {
			@Override
			public void run() {
				super.run();
				//删除文件或文件夹
				GlobalVar.del_file_or_dirs();


				//获取所有待拷贝文件数量
				if (GlobalVar.proDialog_style==1)
				{
					for (String src_dir : dst_dir_paths) {
						file_total_count += FileUtils.getAssetsFileCount(SplashActivity.this, src_dir);
					}

					post_update_copy_progress(500);
				}

				String dst_dir_path;
				String assets_file_path="";
				String dst_path="";

				boolean cp_success=true;
				// Reset before copying, because update_copy_progress reads this shared counter as
				// the progress value.
				FileUtils.has_copy_file_count=0;
				for (String src_dir : dst_dir_paths) {
					if (src_dir.contains("sdcard__")) {
						dst_dir_path = FileUtils.sdCardPath + File.separator + src_dir.replace("sdcard__", "").replace("__", File.separator);
					} else {
						dst_dir_path = File.separator + src_dir.replace("__", File.separator);
					}

					SUtils.showLog(TAG, "dst_dir_path is : " + dst_dir_path);
					assets_file_path=src_dir;
					dst_path=dst_dir_path;
					SUtils.showLog(TAG, "src path : " + assets_file_path);
					SUtils.showLog(TAG, "dst path : " + dst_path);
					if(!FileUtils.copyFilesFassets(SplashActivity.this, src_dir, dst_dir_path)) {
						cp_success=false;
					}
				}

				//确保所有文件拷贝完成
				FileUtils.stop_thread_pool();
				FileUtils.has_copy_file_count=0;
				// The check covers only the last folder in the list, since both paths keep the
				// last loop values. Failed checks retry through COPY_ASSETS_FILE: the count goes
				// 1, 2, 3, then a fourth failure falls through with dataIsCopy2 false.
				if (!check_copy_data_success(assets_file_path, dst_path) && retry_copy_data_count<3)
				{
					retry_copy_data_count++;
					SUtils.showLog(TAG, "拷贝数据失败... 开始重试 : "+retry_copy_data_count);
					//重试拷贝
					post_copy_assets_file(50);
				}
				else{
					SUtils.showLog(TAG, "拷贝数据成功~~~");
					// Set only when the copy succeeded within the retries; otherwise no START
					// launches, and the copy marker stays unset so the next start copies again.
					dataIsCopy2=cp_success && retry_copy_data_count<3;
					if (!dataIsCopy2) {
						return;
					}
					myHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 2000);
				}
				myHandler.removeMessages(UPDATE_COPY_PROGRESS);
			}
		}.start();
	}

	private void post_update_copy_progress(long delay_time)
	{
		myHandler.removeMessages(UPDATE_COPY_PROGRESS);
		myHandler.sendEmptyMessageDelayed(UPDATE_COPY_PROGRESS, delay_time);
	}

	/**
	 * Only scheduled after mProgress is assigned in copy_assets_file. It reposts itself every
	 * second until a message removal stops it.
	 */
	private void update_copy_progress()
	{
		mProgress.setProgress((int)FileUtils.has_copy_file_count);
		mProgress.setMax((int)file_total_count);
		mProgress.show();
		post_update_copy_progress(1000);
	}
	
	private int retry_copy_data_count=0;
	/**
	 * Passes when every top-level asset name exists under dst_path and dst_path exists. An
	 * exception counts as success, and an empty listing passes only if dst_path already exists.
	 */
	public boolean check_copy_data_success(String assets_file_path, String dst_path)
	{
		try {
			//获取目录下的文件
			String []filesNames = getAssets().list(assets_file_path);
			if (filesNames.length>0) {
				//先建立文件夹
				File file = new File(dst_path);
				file.mkdirs();
				for (String fn : filesNames) {
					File file2 = new File(dst_path + File.separator + fn);
					if (!file2.exists()) {
						SUtils.showLog(TAG, "check_copy_data_success failed => " + dst_path + File.separator + fn);
						return false;
					}
				}
			}

			File file3 = new File(dst_path);
			return file3.exists();
		} catch (Exception e) {
			e.printStackTrace();
			SUtils.showLog(TAG, "检查文件是否拷贝成功出异常~~~");
			return true;
		}
	}

	private void post_copy_data(long delay_time)
	{
		myHandler.removeMessages(COPY_DATA);
		myHandler.sendEmptyMessageDelayed(COPY_DATA, delay_time);
	}

	/**
	 * With the config value other than "0", the first of several markers found returns true: a
	 * shared_prefs file, one of two files-directory entries, or the "isFisrt" entry in "yqqsdata".
	 */
	private boolean check_has_old_data()
	{
		if (!GlobalVar.need_check_has_old_data.equals("0")) {
			//检查是否有用户存档  有的话  直接跳过
			String data_data_path = "/data/data/" + getPackageName();
			// From Android N on, the data directory comes from getDataDir instead of the fixed
			// /data/data path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				data_data_path = getDataDir().getAbsolutePath();
			}
			String shared_prefs_path = data_data_path + File.separator + "shared_prefs";
			String data_data_files = data_data_path + File.separator + "files";

			if (new File(shared_prefs_path + File.separator + "G4_GATE_AGE.xml").exists()) {
				return true;
			}
			if (new File(data_data_files + File.separator + "UE4Game").exists()) {
				return true;
			}
			if (new File(data_data_files + File.separator + "hs2saves").exists()) {
				return true;
			}
			SharedPreferences sp = getSharedPreferences("yqqsdata", MODE_PRIVATE);
			boolean isFisrt = sp.getBoolean("isFisrt", false);


			if (PreferenceUtils.sp_key_contain_str(sp, "isFisrt")) {
				return true;
			}
			if (isFisrt) {
				return true;
			}
		}

		return false;
	}


	private void copyData()
	{
		getExternalCacheDir();

		getObbDir();

		//存档备份
		SUtils.backupSaveData(this);

		//检查是否有用户存档  有的话  直接跳过
		if (check_has_old_data()){
			dataIsCopy=true;
			has_manage_storage_permission=true;

			dataIsCopy2=true;
			myHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 1000);
			return;
		}

		// Clearing the marker here comes before copy_assets_file reads it, which forces both
		// copies for a new version.
		if (GlobalVar.need_cover_old_version.equals("1") && GlobalVar.isNewVersion){
			PreferenceUtils.setBoolean(SplashActivity.this,"HAS_COPY_ASSETS_FILE",
					false,"utils_config"
			);
			SUtils.reset_first_run(this);
		}

		//删除之前的swf
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					FileUtils.deleteFilesWithExtension(getCacheDir().getAbsolutePath()+File.separator+"app", ".swf");
					refresh_global_metadata_file();
				} catch (Exception e) {
				}
			}
		}.start();

		copy_assets_file();

		// The marker is only set at launch, so this branch copies again on any start that has not
		// yet launched successfully.
		if (SUtils.isFirstRun(this) || SUtils.isNewObbVersion(this) || GlobalVar.isNewVersion
				|| !PreferenceUtils.getBoolean(SplashActivity.this,"HAS_COPY_ASSETS_FILE",
				false,"utils_config")){
			new Thread()
			{
				public void run() {
					super.run();

					SUtils.copy_data(SplashActivity.this);

					dataIsCopy=true;
					myHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 2000);
				}
			}.start();
		}
		else
		{
			dataIsCopy=true;
			myHandler.sendEmptyMessageDelayed(START_MAIN_ACTIVITY, 2000);
		}
	}

}
