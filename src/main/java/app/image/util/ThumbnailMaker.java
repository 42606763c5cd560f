/*
 * Builds thumbnail images and keeps an in-memory map from original image names to thumbnail names.
 * makeThumnailFileName derives a path in the storage's temp thumbnail directory, and makeThumbNail
 * writes a downscaled copy of the source there. addList records the pair so later lookups work in
 * either direction. Gif and png sources get PNG thumbnails; everything else gets JPEG.
 */
package app.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.storage.AppStorage;
import app.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ThumbnailMaker {
    AppStorage storage;
    /**
     * Pixel limit passed to BitmapUtil.getLimitPixelScaleBitmap when the source is decoded.
     */
    private int samplingSize = BitmapUtil.THUMBNAIL_PIXEL;
    /**
     * Keyed by original name, so adding the same original again replaces its thumbnail name.
     */
    HashMap<String, String> thumbnailNames = new HashMap<>();
//원본이미지 , 썸네일이미지 한쌍으로 이루어진 리스트입니다.


    public ThumbnailMaker(Context context) {
        storage = AppStorage.getInstance(context);
        Log.d("dev", "sampleing size : " + samplingSize);
    }

    //파일명 추출
    public static String getFileName(String filePath) {
        String filename = "";
        int length = 0;
        // split drops trailing empty pieces, so "pics/photo.jpg" gives "photo.jpg" and "pics/"
        // gives "pics". A path made only of slashes splits to an empty array, and the path itself
        // is returned.
        String[] fileNamePart = filePath.split("/");
        length = fileNamePart.length;
        if (length > 0) {
            filename = fileNamePart[length - 1];
        } else {
            filename = filePath;
        }
        return filename.trim();
    }

    //썸네일 확장자를 가져옵니다.
    public static String thumbnailExt(String oriimage) {
        String extString = ".jpg";
        // Case-insensitive suffix check: "IMG.JPEG" gives ".jpg", "a.PNG" or "a.gif" give ".png",
        // and any other ending falls back to ".jpg".
        String orilowercase = oriimage.toLowerCase();
        if (orilowercase.endsWith(".jpg") || orilowercase.endsWith(".jpeg")) {
            extString = ".jpg";
        } else if (orilowercase.endsWith(".gif") || orilowercase.endsWith(".png")) {
            extString = ".png";
        }
        return extString;
    }

    public void addList(String oriimg, String thumimg) {
        if (oriimg != null && thumimg != null) {
            Log.d("dev", "thumbnail list add : " + oriimg);
            thumbnailNames.put(oriimg, thumimg);
        }
    }

    public boolean existThumnailName(String oriimg) {
        if (thumbnailNames.containsKey(oriimg)) {
            return true;
        }
        return false;
    }

    public String getOriginalFileName(String thumimg) {
        String originalFileName = "";
        // A reverse lookup that scans every entry and compares ignoring case. If several originals
        // share one thumbnail name, which key is returned depends on HashMap iteration order. The
        // empty string means not found.
        if (thumimg == null || thumbnailNames.size() < 1) {
            return originalFileName;
        }
        Set<String> keys = thumbnailNames.keySet();
        Iterator<String> iterator = keys.iterator();
        String key = null;
        String value = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = thumbnailNames.get(key);
            if (thumimg.equalsIgnoreCase(value)) {
                originalFileName = key;
                break;
            }
        }
        return originalFileName;
    }

    public String getThumnailName(String oriimg) {
        String thumbnailName = "";
        // A miss returns the empty string, not null.
        if (thumbnailNames.containsKey(oriimg)) {
            thumbnailName = thumbnailNames.get(oriimg);
        }
        return thumbnailName;
    }

    /**
     * 함수설명 : 이미지를 축소시키는 함수
     *
     * @param sourceImagePath 원본이미지경로
     * @param targetFile      저장할 파일경로
     */
    public int makeThumbNail(String sourceImagePath, String targetFile) {
        // The source must exist, and the target is touched only after the bitmap loads, so a -1 or
        // -2 result leaves any earlier thumbnail at the target in place.
        if (new File(sourceImagePath).exists() == false) {
            return -1;//원본 이미지가 없습니다.
        }

        Log.d("dev", "thumnail make : " + sourceImagePath + " / samplingPixel : " + samplingSize);
        //이미지를 샘플링 크기에 맞게 축소해서 가져옵니다.

        Bitmap bitmap = BitmapUtil.getLimitPixelScaleBitmap(sourceImagePath, samplingSize);
        if (bitmap == null) {
            return -2;//이미지로딩 실패
        }

        File f = new File(targetFile);
        // 이미 파일이 존재한다면 삭제
        if (f.exists()) {
            // Deleting first lets createNewFile below start from an empty file; missing parent
            // directories are then created.
            f.delete();
        }
        String dirName = f.getParent();
        if (dirName != null) {
            File dir = new File(dirName);
            if (dir.exists() == false) {
                dir.mkdirs();
            }
        }

        FileOutputStream out = null;
        try {
            f.createNewFile();
            out = new FileOutputStream(f);
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            String lowerOriname = sourceImagePath.toLowerCase();
            // Looks for ".gif" or ".png" anywhere in the lowercased source path. Quality 100 is
            // the JPEG maximum, and PNG is lossless, so the value has no effect there.
            if (lowerOriname.indexOf(".gif") != -1 || lowerOriname.indexOf(".png") != -1) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            // A -3 return skips the recycle below, while the finally block still closes the
            // stream.
            if (bitmap.compress(compressFormat, 100, out) == false) {
                return -3;//썸네일 제작에 실패하였습니다.
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            return 0;//성공

        } catch (Exception e) {
            // Any exception from createNewFile, opening the stream or compressing ends in -4,
            // after the stream is closed.
            e.printStackTrace();
        } finally {
            // Runs for every return inside the try, including the success path.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -4;//썸네일생성중 오류가 발생하였습니다

    }

    public String makeThumnailFileName(String oriFilename) {

        // Null input gives null instead of a path.
        if (oriFilename == null) {
            return null;
        }

        // Keeps the generated name up to its last dot and appends thumbnailExt of the original.
        // For example, a generated "abc.jpeg" for a jpeg original becomes "abc.jpg", and a gif
        // original yields ".png".
        String isoriFilename = BitmapUtil.generateFileName(oriFilename);
        String extString = thumbnailExt(oriFilename);
        int dotposition = isoriFilename.lastIndexOf(".");
        String thumnail_name = isoriFilename.substring(0, dotposition) + extString;
        // Returns the full path in the temp thumbnail directory, not just the name; this is the
        // form makeThumbNail takes as its target.
        String thumnail_path = storage.getAbsolute_dir_temp_thumb() + "/" + thumnail_name;

        Log.d("dev", "make thumbnailName :" + thumnail_name);

        return thumnail_path;
    }


}
