/*
 * Shows a short toast when created, and on every resume logs the file count that
 * FileUtils.getAssetsFileCount reports for the assets folder "aaa".
 */
package com.google.copyassetsdata;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.utils.FileUtils;

public class MainActiviy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "MainActivity onCreate", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e("xyz", "aaa 文件夹下的文件数目为: " + FileUtils.getAssetsFileCount(this, "aaa"));
	}
}
