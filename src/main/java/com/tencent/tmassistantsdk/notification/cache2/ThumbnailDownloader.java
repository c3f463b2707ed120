/*
 * Loads thumbnail bitmaps and image bytes for notifications from several sources and keeps them in
 * twelve per-type caches built from cacheSpecs, where a request's type is the index into both
 * arrays. Requests go through submitRequest, which wraps them in a ThumbnailRequestCall and runs
 * it on a fixed thread pool sized from the core and processor counts. Network images are fetched
 * by downloadResuming, which sends a Range header based on the partial bytes kept under the same
 * url in caches[0]. Its helper decodeResumingResponse joins stored and new bytes and moves
 * finished data into the type's cache. loadByType dispatches local sources (app icons, disk files,
 * APK archives, image and video files, MediaStore album art, assets), while network events reset
 * the shared HTTP client and memory warnings trim five of the disk caches.
 */
package com.tencent.tmassistantsdk.notification.cache2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

import com.tencent.tmassistantbase.common.DebugConfig;
import com.tencent.tmassistantbase.network.NetworkInfo2;
import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantsdk.notification.util.BitmapUtils;
import com.tencent.tmassistantsdk.notification.util.MemoryInfo;
import com.tencent.tmassistantsdk.notification.util.StreamUtils;
import com.tencent.tmassistantsdk.notification.util.ThreadPoolManager;

public class ThumbnailDownloader {
    /**
     * One spec per cache, in the order the caches array is filled: entry i configures caches[i],
     * so a request type of 3 uses the iconlocal spec and the resuming entry at index 0 holds
     * partly downloaded files. Adding or reordering entries shifts every type index used by
     * loadByType, onMemoryWarning and the caches array, and this array must keep at least as many
     * entries as caches has slots.
     */
    static final ImageSpec[] cacheSpecs = {
            new ImageSpec("resuming", 0, 100, 0),
            new ImageSpec("icon", 80, 600, 0), 
            new ImageSpec("middle", 10, 200, 0),
            new ImageSpec("iconlocal", 80, 0, 0), 
            new ImageSpec("middlelocal", 20, 0, 0), 
            new ImageSpec("iconbyapk", 80, 600, 0), 
            new ImageSpec("middlebyorig", 10, 200, 0), 
            new ImageSpec("middlebyvideo", 10, 200, 0), 
            new ImageSpec("smallbymp3", 40, 400, 0), 
            new ImageSpec("tjdata", 0, 100, 0), 
            new ImageSpec("round", 30, 500, 128), 
            new ImageSpec("assets", 30, 1000, 0) };

    /**
     * Base MediaStore album-art URI; appending an album id gives the URI of that album's artwork,
     * used by getMp3Thumbnail and getArtworkFromFile.
     */
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Pool size; stays 4 unless the constructor finds a larger product of core count and available
     * processors.
     */
    private int threadCount = 4;

    private ExecutorService executor;

    /**
     * Indexed by request type; each slot is created in the constructor from the matching
     * cacheSpecs entry.
     */
    ThumbnailCache[] caches = new ThumbnailCache[12];
    
    /**
     * Holds the shared HTTP client used by downloadResuming; onAppEvent resets it.
     */
    private HttpClientHolder httpClientProvider = new HttpClientHolder();

    public ThumbnailDownloader()
    {
        // Spec dimensions are scaled by the memory-derived factor and truncated to int, so with a
        // factor of 1.5 a spec value of 80 becomes 120 and 10 becomes 15.
        float scaleFactor = MemoryInfo.getScaleFactor();
        for (int i = 0; i < caches.length; ++i) {
            caches[i] = new ThumbnailCache(cacheSpecs[i].path, cacheSpecs[i].path,
                    (int) (cacheSpecs[i].width * scaleFactor), (int) (cacheSpecs[i].height * scaleFactor),
                    cacheSpecs[i].quality, false);
        }

        registerMemoryListener();

        // Thread count becomes coreCount times availableProcessors only when that product exceeds
        // 4; for example 2 and 4 give 8 threads, while 1 and 4 give exactly 4 and keep the
        // default.
        int coreCount = MemoryInfo.getCoreCount();
        if (4 < coreCount * Runtime.getRuntime().availableProcessors()) {
            this.threadCount = coreCount * Runtime.getRuntime().availableProcessors();
        }

        // Fixed pool created once here; all submitted requests share it, so at most threadCount
        // loads run at once and the rest wait in its queue.
        this.executor = Executors.newFixedThreadPool(this.threadCount);
    }

    
    /**
     * Memory lookup only: the type passes through ThumbnailRequest.normalizeType before indexing
     * caches, and the key goes to that cache's getThumbnail without loading anything on a miss.
     */
    public Bitmap getCachedBitmap(String key, int type)
    {
        return this.caches[ThumbnailRequest.normalizeType(type)].getThumbnail(key);
    }

    /**
     * Hands a FlushTask for this downloader to the shared ThreadPoolManager, so the work runs
     * asynchronously; the constructor calls this only after every cache slot has been created.
     */
    public void registerMemoryListener()
    {
        ThreadPoolManager.getInstance().execute(new FlushTask(this));
    }

    /**
     * Queues a ScanTask for this downloader on the shared ThreadPoolManager and returns without
     * waiting for it.
     */
    public void unregisterMemoryListener()
    {
        ThreadPoolManager.getInstance().execute(new ScanTask(this));
    }

    public int getThreadCount()
    {
        return this.threadCount;
    }
    
    /**
     * Wraps the request in a task and submits it to the executor; since createTask as written
     * always builds a task, callers receive a Future, and the null return applies only if
     * createTask yields null.
     */
    public Future submitRequest(ThumbnailRequest request)
    {
        Future future = null;
        Callable callable = createTask(request);
        if (null != callable) {
            if (DebugConfig.isDebugEnabled()) {
                Log.d("GodFather", "ThumbnailDownloader fetch request.url is " + request.getUrl() + " request.type is " + request.getType() + " do mDownloaderTaskExecutor.submit");
            }

            future = this.executor.submit(callable);
        }

        return future;
    }
    

    /**
     * Only results 0 and 2 complete the request through finishRequest; 1 and any other value
     * return without touching it.
     */
    void dispatchResult(ThumbnailRequest request, int result)
    {
        switch (result) {
        case 0:
            request.finishRequest(result);
            break;
        case 2:
            request.finishRequest(result);
            break;
        case 1:
        default:
        }
    }

    /**
     * Builds a ThumbnailRequestCall bound to this downloader, which gives the task access to the
     * caches and download methods.
     */
    private Callable createTask(ThumbnailRequest request)
    {
        ThumbnailRequestCall task = null;
        task = new ThumbnailRequestCall(this,request);
        
        return task;
    }




    /**
     * url is the cache key and requestUrl the address fetched, so the two may differ; the result
     * is either image bytes or a one-byte array carrying a status value set here or in
     * decodeResumingResponse.
     */
    byte[] downloadResuming(String url, String requestUrl, int type)
    {
        Object client = this.httpClientProvider.getClient();
        HttpGet httpGet = new HttpGet(requestUrl);
        httpGet.addHeader("Accept-Language", "zh-cn");

        httpGet.addHeader("User-Agent","SA/2.0.1");
        
        // Size of the partial file already stored under url in caches[0]; with 5000 bytes saved
        // the header below asks for bytes=5000-, and with none saved it asks for bytes=0-, the
        // whole resource.
        long downloadResumingSize = caches[0].getFileSizeForKey(url);

        // add request header
        httpGet.addHeader("Range","bytes=" + downloadResumingSize + "-");

        if (DebugConfig.isDebugEnabled())
            Log.d("GodFather", "ThumbnailDownloader downloadResuming for url is " + url + " type is "
                    + type + " downloadResumingSize is " + downloadResumingSize);
        try {
            try {
                // Exceptions thrown while reading the body are caught inside
                // decodeResumingResponse, so the catches below mostly see failures of execute
                // itself.
                HttpResponse httpResponse = ((HttpClient) client).execute(httpGet);

                byte[] resultData = decodeResumingResponse(url, type, httpResponse);

                return resultData;
            }
            catch (ClientProtocolException e) {
                return new byte[] { 105 };
            }
            catch (IOException e)
            {
                // ConnectTimeoutException is an IOException, so it is tested first: connect
                // timeouts give 102, socket read timeouts 103 and any other I/O failure 104.
                if ((e instanceof ConnectTimeoutException)){
                    return new byte[] { 102 };
                }else {
                    if ((e instanceof SocketTimeoutException))
                        return new byte[] { 103 };
                return new byte[] { 104 };
                }
                
            }
            catch (Exception e)
            {
                // Any other exception is printed and falls through to the 106 return after the
                // catch blocks.
                e.printStackTrace();
            }return new byte[] { 106 };
        } 
        finally { }
    }
    
    /**
     * Accepts 200 or 206 replies, checks that the server resumed at the offset held locally,
     * concatenates cached and new bytes, and returns the full data only when its size equals the
     * Content-Range start plus Content-Length. Other outcomes return one byte: 111 for a null
     * response, 112 when the download must be retried, 113 when reading failed; partial data is
     * saved to caches[0] on a read failure and on a length mismatch.
     */
    private byte[] decodeResumingResponse(String url,
            int type,HttpResponse httpResponse){

        if (httpResponse == null)
            return new byte[] { 111 };
        

        int serverContentLength = 0;
        int downloadResumingBeginSeek = 0;
        int contentRangeFlag = 0;

        int  statusCode = httpResponse.getStatusLine().getStatusCode();

        // Re-read from caches[0] for this url rather than taken from the Range header sent by
        // downloadResuming.
        long downloadResumingSize = caches[0].getFileSizeForKey(url);
 

        if (DebugConfig.isDebugEnabled())
            Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse StatusCode is " + statusCode + " downloadResumingSize is " + downloadResumingSize );


        /**
         * process response code.
         * 206: partial content
         * 200: Success
         */
        if (200 == statusCode || 206 == statusCode) {
            byte[] result;
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            HttpEntity entity = null;

           // Headers are matched by exact, case-sensitive name, so only Content-Range and
           // Content-Length spelled exactly so are recognized.
           Header[] headers = httpResponse.getAllHeaders();
           
            for (Header header:headers) {
                
               if ("Content-Range".equals(header.getName())) {
                   contentRangeFlag = 1;

                   if (DebugConfig.isDebugEnabled())
                       Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is " + downloadResumingSize  + " & server response Content-Range is " + header.getValue());

                   // Start offset parse: for the value bytes 5000-9999/10000, begin_value is 0+6=6
                   // and end_value 10, giving 5000; a value in another shape can make substring or
                   // Integer.valueOf throw, and this loop has no catch for that.
                   int begin_value = header.getValue().indexOf("bytes ") + 6;
                   int end_value =  header.getValue().indexOf("-");
                   downloadResumingBeginSeek = Integer.valueOf(header.getValue().substring(begin_value,end_value));

                   if (DebugConfig.isDebugEnabled())
                       Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is " + downloadResumingSize  + " & server response Content-Range is " + downloadResumingBeginSeek);

                   // If the server starts anywhere other than the stored size, the stored part
                   // cannot be joined to the new bytes, so it is deleted and the next attempt
                   // starts from zero.
                   if(downloadResumingBeginSeek != downloadResumingSize){
                       
                       if (DebugConfig.isDebugEnabled())
                           Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is " + downloadResumingSize  + " & server response Content-Range is " + downloadResumingBeginSeek + " not match");
                       
                       // throw cache , next download must have 0
                       caches[0].deleteFileForKey(url);
                       
                       return new byte[] { 112 };
                   }
               }
               
               if ("Content-Length".equals(header.getName())) {
                   // Content-Length is the length of this response body only, which for a 206
                   // reply is the remaining part rather than the whole file; it stays 0 if the
                   // header is absent.
                   serverContentLength = Integer.valueOf(header.getValue());

                   if (DebugConfig.isDebugEnabled())
                       Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse downloadResumingSize is " + downloadResumingSize  + " & server response Content-Lengt is " + serverContentLength);             
                   

               }
           }

            try {
                // Resuming from break point
                entity = httpResponse.getEntity();
                inputStream = entity.getContent();
                outputStream = new ByteArrayOutputStream();

                int len;


                byte[] buf = new byte[1024];

                // if this file exist info disk , read first
                if(0 != downloadResumingSize){
                
                    // A stored partial file with no Content-Range in the reply means the body is
                    // not a continuation of it, so the partial file is dropped and the retry code
                    // returned.
                    if(contentRangeFlag == 0){
                        // server not support downlod resuming protocol , must download frist
                        if (DebugConfig.isDebugEnabled())
                            Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse server not support download resuming " + url + " must reloading");
                        caches[0].deleteFileForKey(url);
                        return new byte[] { 112 };
                    }

                    // The stored bytes are written first so the buffer holds the file in order:
                    // saved prefix followed by the streamed remainder.
                    byte[] downloadResumingBuf =  caches[0].readDataForKey(url);
                    
                    if(downloadResumingBuf == null){
                        // read file fail, must request again
                        if (DebugConfig.isDebugEnabled())
                            Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse readFromCacheFile fail");
                        caches[0].deleteFileForKey(url);
                        return new byte[] { 112 };
                    }

                    if (DebugConfig.isDebugEnabled())
                        Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse readDataFromCache for " + url + " downloadResumingBuf.length is "   + downloadResumingBuf.length);

                    outputStream.write(downloadResumingBuf, 0, downloadResumingBuf.length);
                }else{
                    // first download
                    downloadResumingSize = 0;
                }

                while (true) {
                    // Reads in 1 KB chunks until end of stream; downloadResumingSize is advanced
                    // alongside, but the completeness check below uses the buffer size instead.
                    len = inputStream.read(buf, 0, 1024);
                    if (-1 == len) {
                        break;
                    }
                    downloadResumingSize += len;
                    outputStream.write(buf, 0, len);
                }

                // Completeness check below: with 5000 bytes stored, a Content-Range start of 5000
                // and Content-Length 5000, the buffer must hold 10000 bytes; for a plain 200 reply
                // with nothing stored, the start stays 0 and the buffer must equal Content-Length.
                outputStream.flush();

                // 比较长度是否一致，如果一致 返回，否则错误
                if(outputStream.size() == (downloadResumingBeginSeek + serverContentLength)){
                    byte[]  oldData = outputStream.toByteArray();
                    
                    // The complete data goes into the requested type's cache and the partial copy
                    // in caches[0] is deleted, so caches[0] no longer holds bytes for this url.
                    caches[type].writeFileForKey(url, oldData);
                    
                    // remove file cache
                    caches[0].deleteFileForKey(url);

                    return oldData;
                }else{

                    if (DebugConfig.isDebugEnabled())
                        Log.d("GodFather", "ThumbnailDownloader decodeDownloadResumingResponse serverContentLength " + serverContentLength + " not match baos.size " + outputStream.size());      
                    
                    // On a size mismatch the bytes gathered so far replace the partial file, so
                    // the next call's Range header asks only for what is still missing.
                    byte[]  newData = outputStream.toByteArray();
                    caches[0].writeFileForKey(url, newData);                    

                    return new byte[] { 112 };
                }

            }catch (Exception e){
                // A failure mid-stream still keeps whatever was assembled, stored prefix included,
                // as the new partial file; 113 is returned after the finally block closes the
                // streams.
                if (outputStream != null) {
                   byte[]  newData = outputStream.toByteArray();
                   caches[0].writeFileForKey(url, newData);
                }

                result = new byte[] { 113 };
            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (outputStream != null)
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                // consumeContent releases the entity after the streams are closed; each close has
                // its own try so one failure does not skip the rest.
                if (entity != null)
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            
            return result;
        } else {
            // Any status other than 200 or 206, such as 404 or 416, gives the retry code 112 and
            // leaves the partial file in place.
            return new byte[] { 112 };
        }
    }
    
    
    
    /**
     * 统一加载大图的入口  最终转换成bitmap，内部使用 
     * @param request
     * @return
     */
    final Bitmap loadByType(ThumbnailRequest request)
    {
        // The request type selects the loader and is also passed on as the cache index; types 1,
        // 2, 9 and 10, and any type not listed, return null here.
        int type = request.getType();
        Bitmap result = null;
        switch (type) {
        case 3:
            result = getAppIconThumbnail(request.getUrl(), request.getType());
            break;
        case 4: 
            result = getCachedFileThumbnail(request.getUrl(), request.getType());
            break;
        case 5:
            result = getApkIconThumbnail(request.getUrl(), request.getType());
            break;
        case 6:

            // Image files are cut to 120x120 and video frames to 150x150.
            result = getImageThumbnail(request.getUrl(), request.getType(), 120, 120);
            break;
        case 7:
            result = getVideoThumbnail(request.getUrl(), request.getType(), 150, 150, MediaStore.Video.Thumbnails.MINI_KIND);
            break;
        case 8:
            result = getMp3Thumbnail(request.getUrl(), request.getType());
            break;
        case 11:
            result = getAssetThumbnail(request.getUrl(), request.getType());
            break;
        case 1:
        case 2:
        case 9:
        case 10:
        }

        return result;
    }



   
    /** 获取应用图标 */
    private Bitmap getAppIconThumbnail(String url, int type)
    {
        // url holds a package name here; a package that is not installed makes getApplicationIcon
        // throw NameNotFoundException, which is printed and leads to a null result.
        PackageManager pm = ContextHolder.getInstance().getContext().getPackageManager();
        Drawable iconDrawable = null;
        try {
            if (null != pm)
                iconDrawable = pm.getApplicationIcon(url);
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        if (iconDrawable != null) {
            Bitmap iconBitmap = BitmapUtils.drawableToBitmap(iconDrawable);

            if (iconBitmap != null) {
                if (DebugConfig.isDebugEnabled())
                    Log.d("GodFather", "ThumbnailDownloader getThumbnailAtPKMG url is " + url + " from PackageManager successful");
                // Unlike the other loaders reached from loadByType, this one stores its result in
                // the type's memory cache, keyed by package name, so getCachedBitmap can find it
                // later.
                caches[type].putThumbnail(url, iconBitmap);
                return  iconBitmap;
            }
        }
        return null;
    }
    
    

    /** 获取磁盘缓存中的原图 */
    private Bitmap getCachedFileThumbnail(String url, int type)
    {
        // Reads the bytes at path url through the type's cache; the result is whatever
        // BitmapUtils.decodeBitmap yields for those bytes.
        byte[] bytes = caches[type].readDataForPath(url);
        return BitmapUtils.decodeBitmap(bytes);
    }

    
    /** 获取asset目录中的图片 */
    private Bitmap getAssetThumbnail(String url, int type){
        InputStream in = null;
        Bitmap bitmap = null;

        try {
            in = ContextHolder.getInstance().getContext().getAssets().open(url);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            StreamUtils.closeQuietly(in);
        }
        return bitmap;
    }
    

    /** 从APK文件提取图标 */
    private Bitmap getApkIconThumbnail(String url, int type)
    {
        PackageInfo packageInfo = null;
        try {
            // GET_ACTIVITIES asks for activity info along with the package; any exception or an
            // unparsable archive leaves packageInfo null and the method returns null.
            packageInfo = ContextHolder.getInstance().getContext().getPackageManager().getPackageArchiveInfo(url, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
        }
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read the icon resources from
            // the APK file itself, since an archive that is not installed has no installed
            // location to load from.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                appInfo.sourceDir = url;
                appInfo.publicSourceDir = url;
            }

            Drawable drawable = appInfo.loadIcon(ContextHolder.getInstance().getContext().getPackageManager());
            if (drawable != null) {
                if ((drawable instanceof BitmapDrawable))
                    return ((BitmapDrawable) drawable).getBitmap();
                // A StateListDrawable is reduced to its current state's drawable; any other
                // drawable type, or a current state that is not a BitmapDrawable, yields null, and
                // nothing is cached here.
                if ((drawable instanceof StateListDrawable)) {
                    StateListDrawable stateListDrawable = (StateListDrawable) drawable;
                    drawable = stateListDrawable.getCurrent();
                    if (drawable instanceof BitmapDrawable)
                        return ((BitmapDrawable) drawable).getBitmap();
                }
                return null;
            }
        } 

        return null;
    }
    
    
    /** 从文件加载原图并缩放 */
    private Bitmap getImageThumbnail(String path, int type, int width, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode reads only the dimensions; the returned bitmap is null and only outWidth
        // and outHeight are filled.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int beWidth = outWidth / width;
        int beHeight = outHeight / height;
        int be = 1;

        // The smaller of the two ratios is used so neither side drops below the target: a 1200x900
        // image with a 120x120 target gives ratios 10 and 7, so sample size 7 is requested before
        // the result is cropped and scaled to 120x120. An image smaller than the target gives 0,
        // clamped to 1.
        if (beWidth < beHeight) {
            be =  beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);

        // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the decoded bitmap once the centered
        // thumbnail is made, so only the returned bitmap remains.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private Bitmap getVideoThumbnail(String path, int type, int width, int height, int kind)
    {
        // The frame from ThumbnailUtils is center-cropped to width by height and the source frame
        // recycled; a file with no frame leaves nothing to crop.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Video.Thumbnails.MINI_KIND/* 1 */);

        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private Bitmap getMp3Thumbnail(String url, int type)
    {
        InputStream in = null;
        // url encodes songId|albumId, for example 42|7; a string without a bar returns null, and
        // parts that are not longs make parseLong throw out of this method.
        int index = url.indexOf("|");
        Bitmap bm = null;

        if (-1 != index) {
            long songId = Long.parseLong(url.substring(0, index));
            long albumId = Long.parseLong(url.substring(index + 1, url.length()));
            Bitmap bitmap = null;

            if (DebugConfig.isDebugEnabled()) {
                Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is " + url + " songID : " + songId
                        + " albumID : " + albumId);
            }

            // A negative album id with a valid song id, such as 42|-1, goes straight to the
            // per-song artwork; a non-negative album id tries the album-art provider first; both
            // negative leaves the result null.
            if ((albumId < 0) && (songId >= 0)) {
                bitmap = getArtworkFromFile(songId, -1L);
            } else if (0 <= albumId) {
                Uri uri = null;
                ContentResolver resolver = ContextHolder.getInstance().getContext().getContentResolver();
                uri = ContentUris.withAppendedId(albumArtUri, albumId);
                if (DebugConfig.isDebugEnabled())
                    Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is " + url + " Uri is " + albumArtUri
                            + "/" + albumId);

                if (null != uri) {
                    try {
                        in = resolver.openInputStream(uri);
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 1;
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(in, null, options);
                            // Target 30 keeps the decoded art near 30 pixels on its larger side;
                            // the arithmetic is traced at computeSampleSize.
                            options.inSampleSize = computeSampleSize(options, 30);// 30 resize this image
                            options.inJustDecodeBounds = false;
                            options.inDither = false;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            StreamUtils.closeQuietly(in);
                            in = resolver.openInputStream(uri);
                            bitmap = BitmapFactory.decodeStream(in, null, options);
                        } finally {
                            if (null != in)
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            in = null;
                        }

                    } catch (FileNotFoundException ex) {
                        if (DebugConfig.isDebugEnabled()) {
                            Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is " + url + " Uri is "
                                    + albumArtUri + "/" + albumId + " FileNotFoundException.");
                            ex.printStackTrace();
                        }
                        // If the provider has no file for the album, the album URI is tried again
                        // through a file descriptor; a bitmap with a null config is copied to
                        // RGB_565 so the result has a known pixel format.
                        bitmap = getArtworkFromFile(songId, albumId);
                        if ((bitmap != null) && (bitmap.getConfig() == null)) {
                            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                        }
                    } finally {
                        if (null != in) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
            bm = bitmap;
        }

        if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailDownloader getThumbnailByMP3 url is " + url
                    + (bm != null ? " successful" : " failure"));
        }

        return bm;
    }

    /**
     * Opens album art by file descriptor: a negative albumid uses the per-song albumart URI built
     * from songid, otherwise the album URI; both negative is rejected with only a log line and a
     * null result.
     */
    private static Bitmap getArtworkFromFile(long songid, long albumid)
    {
        Bitmap bitmap = null;

        if ((albumid < 0) && (songid < 0))
        {
            if (DebugConfig.isDebugEnabled()) {
                Log.d("GodFather", "ThumbnailDownloader getArtworkFromFile Must specify an album or a song ID");
            }
        } else {
            ParcelFileDescriptor pfd = null;
            try {
                FileDescriptor fd = null;
                BitmapFactory.Options options = new BitmapFactory.Options();

                if (albumid < 0L) {
                    Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
                    if (DebugConfig.isDebugEnabled()) {
                        Log.d("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + songid + " albumID is "
                                + albumid + " Uri is content://media/external/audio/media/" + songid + "/albumart");
                    }
                    pfd = ContextHolder.getInstance().getContext().getContentResolver()
                            .openFileDescriptor(uri, "r");
                    if (pfd != null)
                        fd = pfd.getFileDescriptor();
                } else {
                    Uri uri = ContentUris.withAppendedId(albumArtUri, albumid);
                    if (DebugConfig.isDebugEnabled()) {
                        Log.d("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + songid + " albumID is "
                                + albumid + " Uri is " + albumArtUri + "/" + albumid);
                    }
                    pfd = ContextHolder.getInstance().getContext().getContentResolver()
                            .openFileDescriptor(uri, "r");
                    if (pfd != null) {
                        fd = pfd.getFileDescriptor();
                    }
                }

                // Two-pass decode on the same descriptor: bounds first, then the real decode with
                // the sample size from computeSampleSize for a 30 pixel target.
                options.inSampleSize = 1;

                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);

                options.inSampleSize = computeSampleSize(options, 30);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } catch (FileNotFoundException ex) {
                if (DebugConfig.isDebugEnabled()) {
                    Log.i("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + songid + " albumID is "
                            + albumid + " FileNotFoundException.");
                    ex.printStackTrace();
                }
            } finally {
                // The descriptor is closed on every path, including after FileNotFoundException.
                StreamUtils.closeQuietly(pfd);
            }
        }

        if (DebugConfig.isDebugEnabled()) {
            Log.i("GodFather", "ThumbnailDownloader getArtworkFromFile songID is " + songid + " albumID is " + albumid
                    + (bitmap != null ? " successful" : " failure"));
        }

        return bitmap;
    }

    /**
     * Picks the largest integer ratio of a side to target, then steps it down once per side if
     * that side would end up below target. Example with 500x300 and target 30: candidates 16 and
     * 10, max 16; 500/16=31 is not below 30, but 300/16=18 is, so 15 is returned. An image with
     * both sides under 30 gives 0, returned as 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int target) {
        int w = options.outWidth;
        int h = options.outHeight;
        int candidateW = w / target;
        int candidateH = h / target;
        int candidate = Math.max(candidateW, candidateH);

        if (candidate == 0) {
            return 1;
        }

        if (candidate > 1) {
            if ((w > target) && (w / candidate) < target) {
                candidate -= 1;
            }
        }

        if (candidate > 1) {
            if ((h > target) && (h / candidate) < target) {
                candidate -= 1;
            }
        }

        if (DebugConfig.isDebugEnabled())
            Log.d("GodFather", "ThumbnailDownloader computeSampleSize candidate is " + candidate);

        return candidate;
    }


    /**
     * Any network event resets the shared HTTP client, so later downloads take the client from the
     * holder after the reset.
     */
    public void onAppEvent(NetworkInfo2 event) {
        this.httpClientProvider.resetClient();
    }


    public void onMemoryWarning() {
        // Only the disk caches at indices 10, 2, 4, 6 and 7 (round, middle, middlelocal,
        // middlebyorig, middlebyvideo) are limited; the others, including the partial downloads in
        // caches[0], are left alone.
        caches[10].limitDiskCache();
        caches[2].limitDiskCache();
        caches[4].limitDiskCache();
        caches[6].limitDiskCache();
        caches[7].limitDiskCache();

        if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailDownloader onMemoryWarning");
        }
    }


    /** bitmap转 byte[] */
    public byte[] bitmapToBytes(Bitmap bm){
        byte [] bitmapBuf = null;
        ByteArrayOutputStream baos = null;
        if(baos == null)
            baos = new ByteArrayOutputStream();
        if (baos != null) {
            try{
                // PNG is lossless, so the quality value 100 does not change the output; the bytes
                // are taken after close, which a ByteArrayOutputStream still allows.
                bm.compress(Bitmap.CompressFormat.PNG,
                        100, baos);
                baos.flush();
                baos.close();
                bitmapBuf= baos.toByteArray();
            }catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (DebugConfig.isDebugEnabled()) {
            Log.d("GodFather", "ThumbnailDownloader getBitmapToByte " + (bitmapBuf != null ?
                    "successful":"failure") );
        }

        return bitmapBuf;
    }
    


}
