/*
 * Content provider that hands out a device GUID through call(). The "getGuid" method returns the
 * resolved GUID and starts a network request when none is stored; "getCacheGuid" only resolves
 * from storage. Resolution checks the in-memory field, then a file in the private files directory,
 * then a file in a QQLive directory, then system settings. A value found in one store is copied to
 * the others. A successful server response is saved to every store, and a change is notified on
 * getGuidUri so callers can ask again. The instance lock and pendingRequestId let a new request go
 * out only while none is pending. The CRUD methods are no-ops.
 */
package com.tencent.qqlive.services.guid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.protocol.jce.StGuidGetRequest;
import com.tencent.moka.protocol.jce.StGuidGetResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.FileUtil;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class GUIDProvider extends ContentProvider implements ProtocolListener
{
	private static final String SETTING_KEY = "guid_setting_key";
	/**
	 * Paths and URI are computed lazily on first use and cached for the process.
	 */
	private static String guidCacheDir;
	private static String qqLiveDir;
	private static Uri guidUri;
	/**
	 * An empty string means the GUID is not yet known.
	 */
	private String guid = ""; //存储全局的GUID，通过方法fetchGuid获取
	/**
	 * Zero means no request is outstanding; set when a request is sent and cleared in onResult.
	 */
	private int pendingRequestId;

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * 获取uri
	 */
	public static Uri getGuidUri()
	{
		if(guidUri == null)
		{
			guidUri = Uri.parse("content://" + MokaApplication.getInstance().getPackageName() + ".provider.guid/");
		}
		return guidUri;
	}

	/**
	 * 获取guid缓存目录
	 * [data/data + packageName + files]
	 */
	private static String getGuidCacheDir()
	{
		if(guidCacheDir == null)
		{
			// With the usual /data data directory this is /data/data/<package>/files.
			guidCacheDir = Environment.getDataDirectory() + "/data/" + MokaApplication.getInstance().getPackageName() + "/files";
		}
		return guidCacheDir;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public Bundle call(@NonNull String method, String arg, Bundle extras)
	{
		// An unrecognised method gets an empty Bundle, so reading "guid" from it yields null.
		Bundle rs = new Bundle(1);
		if("getGuid".equals(method))
		{
			rs.putString("guid", fetchGuid());
		}
		else if("getCacheGuid".equals(method))
		{
			// Never triggers a network request, even when the result is empty.
			rs.putString("guid", resolveGuid());
		}
		return rs;
	}

	private String resolveGuid()
	{
		// Once the field holds a value, files and settings are not read again.
		if(!TextUtils.isEmpty(guid))
			return guid;

		this.guid = loadStoredGuid();
		// A value from settings is copied to both files; a value from the files is copied into
		// settings so every store agrees.
		if(TextUtils.isEmpty(guid))
		{
			//本地没有存储guid，尝试从系统设置中读取
			guid = readSettingsGuid();
			if(!TextUtils.isEmpty(guid))
			{
				//缓存guid到本地设备目录
				saveGuid(guid);
			}
		}
		else
		{
			//同步本地设备中guid到系统设置
			saveSettingsGuid(guid);
		}
		return guid;
	}

	private String fetchGuid()
	{
		guid = resolveGuid();
		Logger.debug("GUIDProvider", "GUID:" + guid);
		// The request is asynchronous, so this call still returns an empty string; the server
		// value arrives later through onResult.
		if(TextUtils.isEmpty(guid))
		{
			//本地没有可用的guid，尝试从后台获取
			requestGuidFromNetwork();
		}

		return guid;
	}

	private static String loadStoredGuid()
	{
		// A GUID found only in the QQLive directory is copied into the private cache file so the
		// next lookup finds it there first.
		String guid = readLocalGuid();
		if(TextUtils.isEmpty(guid))
		{
			//查找Guid文件
			guid = readDirGuid();
			if(!TextUtils.isEmpty(guid))
			{
				//保存guid到缓存目录
				saveGuidToCache(guid);
			}
		}
		return guid;
	}

	/**
	 * 读取系统存储的guid
	 */
	private static String readSettingsGuid()
	{
		String guid = "";
		try
		{
			guid = Settings.System.getString(MokaApplication.getInstance().getContentResolver(), SETTING_KEY);
		}
		catch (Throwable ignore){}
		// A missing key or a failed read both yield an empty string, never null.
		return guid == null ? "" : guid;
	}

	private void requestGuidFromNetwork()
	{
		synchronized(this)
		{
			// Skips sending while an earlier request is pending, so repeated getGuid calls share
			// one request.
			if(pendingRequestId <= 0)
			{
				StGuidGetRequest guidRequest = new StGuidGetRequest();
				guidRequest.iMarketid = 1;
				guidRequest.iPlatform = 2;
				// Timestamp in seconds since the epoch.
				guidRequest.nUnixtime = (System.currentTimeMillis() / 1000);
				pendingRequestId = ProtocolManager.nextRequestId();
				ProtocolManager.getInstance().sendRequest(pendingRequestId, guidRequest, this);
				Logger.infoJoined("GUIDProvider", new Object[]{"refreshGUIDFromNetWork:id:", pendingRequestId});
			}

		}
	}

	@Override
	public void onResult(int reqId, int errCode, JceStruct request, JceStruct response)
	{
		Logger.infoJoined("GUIDProvider", new Object[]{"onProtocolRequestFinish,errCode:", errCode, ",id:", reqId});
		synchronized(this)
		{
			// Cleared before the checks so a failed request allows the next fetchGuid to retry.
			pendingRequestId = 0;
			if(errCode != 0 || response == null)
			{
				return;// 请求失败
			}

			final StGuidGetResponse guidResponse = (StGuidGetResponse)response;
			Logger.infoJoined("GUIDProvider", new Object[]{"onProtocolRequestFinish,server_guid:", guidResponse.strGuid, ",errCode:", guidResponse.errCode});
			// A server-side error code or an empty GUID is ignored and nothing is stored.
			if(guidResponse.errCode != 0 || TextUtils.isEmpty(guidResponse.strGuid))
			{
				return;// 异常状态
			}

			guid = guidResponse.strGuid;
			//同步guid至缓存目录和QQLive目录，以及系统设置
			saveGuid(guid);
			saveSettingsGuid(guid);

			// Observers registered on the GUID URI learn that calling getGuid now returns the
			// value.
			MokaApplication.getInstance().getContentResolver().notifyChange(getGuidUri(), null);
		}
	}

	/**
	 * 从QQLive目录下读取guid缓存
	 */
	private static String readDirGuid()
	{
		String guid = "";
		String qqlivePath = null;
		try
		{
			// Any failure choosing the directory returns an empty GUID instead of throwing.
			qqlivePath = getQQLiveDir();
		}
		catch (Throwable ignore){
			return guid;
		}
		try
		{
			File pathFile = new File(qqlivePath);
			// Creates the directory as a side effect so later writes to it can succeed.
			if(!pathFile.exists())
			{
				// 没有的话创建该目录
				pathFile.mkdirs();
			}
			// 查看是否有这个guid文件 如果有 则尝试读取该guid 否则返回空
			File guidFile = new File(qqlivePath + "/guid");
			if(guidFile.exists())
			{
				// Contents are returned as stored, without trimming.
				guid = readTextFile(guidFile);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return guid;
	}

	/**
	 * 获取缓存目录[/data/data/packageName/files]下面的guid内容
	 *
	 * @return guid
	 */
	private static String readLocalGuid()
	{
		String guid = "";
		try
		{
			File pathFile = new File(getGuidCacheDir());
			if(!pathFile.exists())
			{
				// 没有的话创建该目录
				pathFile.mkdirs();
			}
			// 查看是否有这个guid文件 如果有 则尝试读取该guid 否则返回空
			File guidFile = new File(getGuidCacheDir() + "/guid");
			// A missing file returns an empty string.
			if(guidFile.exists())
			{
				guid = readTextFile(guidFile);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return guid;
	}

	/**
	 * 将guid存储到本地缓存目录[/data/data/packageName/files]下面
	 */
	private static void saveGuidToCache(String value)
	{
		// Write failures are only printed, so a failed save leaves the caller unaware.
		writeTextFile(getGuidCacheDir() + "/guid", value);
	}

	/**
	 * 将guid保存到/QQLive下面
	 */
	private static void saveGuidToDir(String value)
	{
		try
		{
			writeTextFile(getQQLiveDir() + "/guid", value);
		}
		catch (Throwable ignore){}
	}

	private static synchronized String getQQLiveDir()
	{
		// Chosen once per process; a later change in storage state does not move the directory.
		if(AppUtils.isBlank((CharSequence)qqLiveDir))
		{
			File extCacheDir = MokaApplication.getInstance().getExternalFilesDir("");
			//判断sdcard是否可用，可用的话使用外部文件目录
			if(FileUtil.isSdcardMounted() && extCacheDir != null)
			{
				// External files directory when storage is mounted and available, else the
				// internal files directory, each with "/QQLive" appended.
				qqLiveDir = extCacheDir.getAbsolutePath() + "/QQLive";
			}
			else
			{
				qqLiveDir = MokaApplication.getInstance().getFilesDir().getAbsolutePath() + "/QQLive";
			}
		}
		return qqLiveDir;
	}

	/**
	 * 保存guid，保存到缓存目录，保存到qqlive目录
	 */
	private static void saveGuid(String guid)
	{
		// Writes the private cache first, then the QQLive directory.
		saveGuidToCache(guid);
		saveGuidToDir(guid);
	}

	/**
	 * 将guid以key[SETTING_KEY]-value的形式保存到系统设置中
	 */
	private static void saveSettingsGuid(String guid)
	{
		try
		{
			Settings.System.putString(MokaApplication.getInstance().getContentResolver(), SETTING_KEY, guid);
		}
		catch (Throwable ignore){}
	}

	/**
	 * 将内容写入到指定路径的文件中
	 *
	 * @param path    文件路径
	 * @param content 文件内容
	 */
	private static void writeTextFile(String path, String content)
	{
		FileWriter writer = null;
		try
		{
			//如果文件不存在创建文件
			File file = new File(path);
			if(!file.exists())
			{
				file.createNewFile();
			}
			//写文件
			writer = new FileWriter(file, false);
			writer.write(content);
			writer.flush();
			writer.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(writer != null)
			{
				try
				{
					writer.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从指定文件中读取数据
	 */
	private static String readTextFile(File file)
	{
		String result = "";
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(file));
			// Files longer than an int can index return an empty string.
			if(file.length() > Integer.MAX_VALUE)
			{
				return result;
			}
			// The buffer is sized by the file's byte length.
			char[] data = new char[(int)file.length()];
			reader.read(data, 0, (int)file.length());
			result = new String(data);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return result;
	}
}
