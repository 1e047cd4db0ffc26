/*
 * Writes a bitmap as a JPEG into the share-photo folder and registers image files with the system
 * gallery. saveBmp reports its outcome through a two-slot array, path then message, instead of
 * throwing, and saveImageToGallery inserts a file into MediaStore and broadcasts a media-scan
 * request for its file URI.
 */
package com.oblefen.weather.home.utils.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.oblefen.weather.core.config.FilePathConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaveAndStoreUtils {
    /**
     * A failed MediaStore insert is only printed; the scan broadcast is sent either way.
     */
    public static void saveImageToGallery(Context context, String filePath, String fileName){
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),filePath,fileName,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+filePath)));
    }
    public static String[] saveBmp(Bitmap bmp, String fileName)
    {
        // Slot 0 holds the saved path, or "" on any failure; slot 1 holds the message to show the
        // user.
        String[] result = new String[2]; //0:地址 1:如何保存的提示
        if(bmp == null) {
            result[0] = "";
            result[1] = "资源读取错误";
        }else {
            try {
                String saveUrl = FilePathConfig.INSTANCE.getSharePhotoPath();
                File file = new File(saveUrl);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name gets ".jpg" appended, so "share" becomes share.jpg in that folder, and
                // an existing file of that name is overwritten.
                File imageFile = new File(file.getAbsolutePath(), fileName + ".jpg");
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile))) {
                    // Quality 100 is the highest JPEG setting.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                }
                // The caller's bitmap is recycled only after a successful write, so it must not be
                // drawn afterwards; on failure it is left usable.
                bmp.recycle();
                result[0] = imageFile.getAbsolutePath();
                result[1] = "保存成功";
            } catch (FileNotFoundException e) {
                result[0] = "";
                result[1] = "文件夹创建失败";
                e.printStackTrace();
            } catch (IOException e) {
                result[0] = "";
                result[1] = "数据保存失败";
                e.printStackTrace();
            }
        }
        return result;
    }
}
