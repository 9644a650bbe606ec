/*
 * Saves bitmaps as PNG files, either under a caller-supplied directory path or in the app's
 * private files directory, and loads them back. Both loaders read the whole file into a byte array
 * and pass it to decodeData, which scales the image down according to its height before decoding.
 * The two directory-path methods hold the same lock, so a save and a load there never overlap. A
 * private helper re-encodes a bitmap as JPEG at falling quality until it is about 100 KB.
 */
package com.lanveria.ddzcamera.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将Bitmap对象保存到内置或外置卡中
 *
 */
@SuppressLint("WorldWriteableFiles")
public class BitmapUtils { 
    /**
     * A zero-length array used only as a shared monitor for the two directory-path methods; the
     * private-storage methods do not take it.
     */
    private static byte []sync = new byte[0];
    
    /**
     * Appended to every name passed in, so callers give names without an extension.
     */
    public static final String PNG_SUFFIX = ".png";   
    /**
     * 将Bitmap对象保存到外置存储卡
     * @param path 路径例如：/sdcard/
     * @param fileName 文件名称不用带后缀
     * @param bitmap 要保存的图片
     * @return 是否保存成功
     */
    public static boolean Bitmap2ExternalStorage(Context context, String path, String fileName, Bitmap bitmap){
        synchronized(sync){
            if(path==null || path.length()==0 || 
                    fileName==null || fileName.length()==0 || 
                    bitmap==null || bitmap.isRecycled()){
                return false;
            }
            
            // The path is joined to the name as is, so it must already end with a separator, for
            // example "/sdcard/" + "a" gives "/sdcard/a.png".
            String name = path + fileName + PNG_SUFFIX;
            // Its result is ignored: false only means there was nothing to delete.
            BitmapUtils.deleteFile(name);//删除该文件不论是否存在，方法里有判断是否存在
            File file = new File(name);  
            try {
                file.createNewFile();	//创建文件	
            }catch (IOException e) { 
                Log.e("SDTools", e.toString()); 
                return false;
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                Log.e("SDTools", e.toString()); 
                return false;
            } 
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try {
                fOut.flush();
                fOut.close();
                // Cleared after a successful close so the finally block does not close the stream
                // a second time.
                fOut = null;
                return true;
            } catch (IOException e) {
                Log.e("SDTools", e.toString()); 
            }
            finally
            {
                // 写入失败时再尝试关闭流
                if(fOut!=null){
                    try {           
                        fOut.close();
                    } catch (Exception err) {
                        return false;
                    }
                }
            }
            return false;
        }
         
    }
    /**
     * 从外置存储卡读取到Bitmap对象
     * @param path 路径
     * @param fileName 图片名称,不用加后缀
     * @param bufferSize 读取缓冲区大小
     * @throws IOException
     */
    public static Bitmap getBitmapFromExternalStorage(String path, String fileName, int bufferSize) throws IOException{
        synchronized(sync){
            String name = path + fileName + PNG_SUFFIX;
            File file = new File(name); 
            
            FileInputStream fInput = new FileInputStream(file);
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            
            try {
                while((len=fInput.read(buffer)) != -1){
                    bos.write(buffer, 0, len); 
                }  
            } finally {
                fInput.close();
            }
            return decodeData(bos.toByteArray());
        }
    } 
    /**
    * 删除上一次的图片
    * @param prevFileName
    * @return 是否删除成功
    */
   private static boolean deleteFile(String prevFileName) {
        File myFile = new File(prevFileName);
        if (myFile.exists()) {
            return myFile.delete();
        }
        return false;
   }
    
    
    /**
     * 将Bitmap存入私有文件夹中
     * @param bm
     * @param imageName 存入的图片名称，不用加后缀
     * @return 是否保存成功
     */
    @SuppressLint("WorldReadableFiles")
	public static boolean bitmap2InternalStorage(Context context, Bitmap bm,
            String imageName) {
        boolean isfinish = false;
        FileOutputStream fos = null;
        if (bm != null) {
            try {
                // MODE_PRIVATE writes into the app's own files directory and replaces any existing
                // file of that name.
                fos = context.openFileOutput(imageName+PNG_SUFFIX, Context.MODE_PRIVATE);
                bm.compress(Bitmap.CompressFormat.PNG, 85, fos);
                isfinish = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isfinish;
    }

    /**
     * 从私有文件夹中读取Bitmap
     * @param imageName
     * @throws IOException
     */
    public static Bitmap getBitmapFromInternalStorage(Context context, String imageName, int bufferSize)
            throws IOException {
        // Throws FileNotFoundException, an IOException, if nothing was saved under this name.
        FileInputStream fis = context.openFileInput(imageName+PNG_SUFFIX);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        try {
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            fis.close();
        }
        bos.close();
        return decodeData(bos.toByteArray());
    }

    /**
     * Returns null for null input or when decoding runs out of memory.
     */
    public static Bitmap decodeData(byte[] mydata){
    	Bitmap bmp = null;
        if (mydata != null) {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // With this flag set, the first decode only fills outHeight and outWidth and allocates
            // no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(mydata, 0, mydata.length, opts);
            Log.d("Debug", "输出图片大小：" + opts.outHeight + ":" + opts.outWidth);
            opts.inJustDecodeBounds = false;
            // Integer division by 800 sets the downsampling step, for example 2400 gives 3 and
            // 1000 gives 1.25, truncated to 1.
            int sampleSize = (int) (opts.outHeight / (float) 800);
            // Heights under 800, or the -1 reported for unreadable data, give 0, which is raised
            // to 1 (no downsampling).
            sampleSize = (sampleSize > 0) ? sampleSize : 1;
            opts.inSampleSize = sampleSize;
            try {
                bmp = BitmapFactory.decodeByteArray(mydata, 0,
                        mydata.length, opts);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bmp = null;
                if (e.getMessage() != null) {
                    Log.d("Debug", e.getMessage());
                }

            }
        }
        return bmp;
    }
    /**
     * 质量压缩图片 100kb
     */
    private static Bitmap compressImage(Bitmap image,int jpgrate) {   
        ByteArrayOutputStream baos = new ByteArrayOutputStream();   
        // The first encoding uses the caller's quality; only if it is too large does the loop take
        // over.
        image.compress(Bitmap.CompressFormat.JPEG, jpgrate, baos);//质量压缩方法，把压缩后的数据存放到baos中  
        int options = 100;  
      //循环判断如果压缩后图片是否大于100kb,大于继续压缩         
        while ( baos.toByteArray().length / 1024>100) {   
            baos.reset();//重置baos即清空baos  
            // The loop restarts from quality 100 rather than jpgrate and then lowers it by 10 each
            // pass: 100, 90, 80 and so on.
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
            options -= 10;//每次都减少10  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片   
    } 
}
