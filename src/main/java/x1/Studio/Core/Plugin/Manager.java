/*
 * Manages one optional plugin chosen by the Type given at construction, and every action does
 * something only for Type.Scan. GetFile and GetURLForDownload supply the cached APK path and its
 * download address, and Install hands that cached file to the system package installer. IsInstall
 * checks a package name against the plugin's name and deletes the cached APK once it matches.
 * Uninstall and GetIntent address the installed plugin by its package name. For any other type,
 * the methods return null, false or do nothing.
 */
package x1.Studio.Core.Plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import x.Studio.Kernel.Global;

public class Manager {
	private Context Context;
	private Type PluginType;
	/**
	 * File name of the cached APK. GetFile and DelCache both build the same path from it, so
	 * IsInstall deletes exactly the file that Install opened.
	 */
	private String SanApkName = "x.Studio.Plugin.Scan.apk";
	
	public Manager(Context m_context, Type pluginType) {
		this.Context = m_context;
		this.PluginType = pluginType;
	}

	/**
	 * 返回硬盘缓存里插件文件指向
	 */
	public File GetFile() {
		File file = null;
		// Creates the download directory if it is missing, even when the type has no file and null
		// is returned.
		File fileDir = new File(Global.GetDownLoadDir());
		if(!fileDir.exists()) {
			fileDir.mkdirs();
		}
		
		if (this.PluginType == Type.Scan) {
			// The directory string and file name are joined with no separator added between them.
			file = new File(Global.GetDownLoadDir() + this.SanApkName);
		}
		return file;
	}

	/**
	 * 返回下载插件的 URL
	 */
	public String GetURLForDownload() {
		String url = null;
		if (this.PluginType == Type.Scan) {
			url = "https://plugins.example/apk/x.Studio.Plugin.Scan.apk";
		}
		return url;
	}

	/**
	 * 安装插件
	 */
	public void Install() {
		Intent intent = null;
		if (this.PluginType == Type.Scan) {
			intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the stored Context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(this.GetFile()), "application/vnd.android.package-archive");
		}

		if (intent != null && this.Context != null) {
			this.Context.startActivity(intent);
		}
	}

	/**
	 * 检测是否已经安装插件
	 */
	public Boolean IsInstall(String packageAPK) {
		Boolean isInstalled = false;
		if (packageAPK != null) {
			// Uses a substring test, so any package name that contains the plugin name counts as
			// installed.
			if (this.PluginType == Type.Scan && packageAPK.indexOf("x.Studio.Plugin.Scan") > -1) {
				isInstalled = true;
			}
		}
		//清除缓存
		if(isInstalled){
			// A successful check removes the downloaded APK from disk.
			this.DelCache();
		}
		return isInstalled;
	}

	/**
	 * 卸载已安装的插件
	 */
	public void Uninstall() {
		Intent intent = null;
		Uri uri = null;
		if (this.PluginType == Type.Scan) {
			uri = Uri.parse("package:x.Studio.Plugin.Scan");
			intent = new Intent(Intent.ACTION_DELETE, uri);
		}

		if (intent != null && this.Context != null) {
			this.Context.startActivity(intent);
		}
	}
	
	public Intent GetIntent(){
		Intent intent = null;
		if (this.PluginType == Type.Scan) {
			// Targets the plugin's capture activity explicitly, so the intent only resolves if
			// that package is installed.
			ComponentName comp = new ComponentName("x.Studio.Plugin.Scan", "x.Studio.Plugin.Scan.CaptureActivity");
			intent = new Intent();
			intent.setComponent(comp);
			intent.setAction("android.intent.action.VIEW");
		}
		return intent;
	}
	
	private void DelCache(){
		if (this.PluginType == Type.Scan) {
			File file = new File(Global.GetDownLoadDir() + this.SanApkName);
			if(file.exists()){
				file.delete();
			}
		}
	}
}
