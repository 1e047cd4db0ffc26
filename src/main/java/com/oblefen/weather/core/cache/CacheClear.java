/*
 * Measures and wipes the app's on-disk caches: the internal cache folder, the external cache
 * folder when external storage is mounted, and the folder at FilePathConfig's project path.
 * totalCacheSize adds up byte counts from the recursive getFolderSize walk, and getFormatSize
 * turns such a count into a two-decimal string with a unit. clearAllCache deletes the same three
 * folders through the recursive deleteDir and also clears Glide's disk cache.
 */
package com.oblefen.weather.core.cache;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.oblefen.weather.core.config.FilePathConfig;

import java.io.File;
import java.math.BigDecimal;

public class CacheClear {


    //获取总缓存大小
    public long totalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        // The external folder is counted only while storage reports mounted, the same check
        // clearAllCache uses before deleting it.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return cacheSize + getProjectCacheSize();
    }

    //清除缓存
    public void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
        // Glide requires clearDiskCache to run off the main thread, so clearAllCache must be
        // called from a background thread.
        Glide.get(context).clearDiskCache();
        // This removes the project folder itself, not just its contents, and the result of each
        // deleteDir call in this method is ignored.
        deleteDir(new File(FilePathConfig.INSTANCE.getPROJECT_PATH()));
    }


    //获取工程使用文件夹缓存大小
    private long getProjectCacheSize() throws Exception {
        return getFolderSize(new File(FilePathConfig.INSTANCE.getPROJECT_PATH()));
    }

    /**
     * Deletes depth-first: each child is emptied and deleted before dir itself, and the walk stops
     * at the first child that fails, returning false and leaving the remaining children and dir in
     * place. A plain file skips the loop and is deleted directly; a null dir returns true.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();

            if (children != null)
                for (String child : children) {
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }


        }
        // 目录此时为空，可以删除
        if (dir != null) {
            return dir.delete();
        }
        return true;
    }

    /**
     * 获取文件夹大小
     *
     * @param file 文件夹
     * @return 文件夹大小（字节）
     * @throws Exception
     */
    private long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // A null file throws here and is caught below, so a missing folder counts as 0 bytes.
            File[] fileList = file.listFiles();
            if (fileList != null)
                for (File child : fileList) {
                    // 如果下面还有文件
                    if (child.isDirectory()) {
                        size = size + getFolderSize(child);
                    } else {
                        size = size + child.length();
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    // 格式化单位
    public String getFormatSize(double size) {


        // Each step divides by 1024 and returns at the first unit whose value is at least 1; for
        // example 1536 bytes gives 1.5 KB and about 0.0015 MB, so the result is "1.50KB". Anything
        // under 1024 bytes returns the fixed "0.00 MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0.00 MB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result = new BigDecimal(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

}
