/*
 * Works out the minimum pixel count an image needs for printing and tests images against it.
 * initQualityLow picks a page from the quality base object in GlobalConfig and passes it, with the
 * config XML, to checkValidPixels. That method reads the dpi from the product's validpixels node
 * and the page's real size, then stores the dpi and the pixel count. isQualityLow_imageSelector
 * compares against that stored count, so initQualityLow must run first. On failure a dialog
 * appears whose button finishes the host activity.
 */
package com.zentalin.ilark.activities.fullscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import album.config.AlbumConfig;
import album.config.PageTag;
import album.config.ValidPixels;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.stopbook.R;

import app.book.core.util.DeviceUtil;

import java.util.ArrayList;

/**
 * 추가된 이미지에 대한 유효화소 검사
 *
 */
public class QualityChecker {
    // validpixels
    private float validPixels;
    /**
     * Stays zero until checkValidPixels succeeds or the setter is called.
     */
    private int printDpi;

    /**
     * This must be an Activity whenever an error dialog can appear, because the dialog's button
     * casts it to Activity to finish it.
     */
    private Context context;

    public QualityChecker(Context context) {
        this.context = context;
    }

    /**
     * Multiplies the two sides by dpi; for example x 8, y 10 and dpi 300 give 2400 times 3000,
     * which is 7,200,000.
     */
    private static float computePixelCount(final float x, final float y, final float dpi) {
        return x * dpi * (y * dpi);
    }

    /**
     * Returns 0 on success. Returns -1 when an input, the validpixels node or the page size is
     * missing or not a number, and -2 when the dpi is below 1. The fields change only on success.
     */
    private int checkValidPixels(AlbumConfig configXML, PageTag pageTag) {
        if ( configXML == null || pageTag == null )
            return -1;

        ValidPixels validPixelsNode = null;
        try {
            validPixelsNode = configXML.getProduct().getValidpixels();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if ( validPixelsNode == null )
            return -1;

        int dpi = validPixelsNode.getDpi();
        if ( dpi < 1 ) {
            Log.i("dev", "유효화소수 설정에 실패하였습니다. config파일의 <product>의 <validpixels>정보를 확인바랍니다.");
            return -2;
        }

        String pageWidthStr = pageTag.getRealWidth();
        String pageHeightStr = pageTag.getRealHeight();
        if ( pageWidthStr == null || pageHeightStr == null )
            return -1;

        try {
            float pageWidth = Float.parseFloat(pageWidthStr);
            float pageHeight = Float.parseFloat(pageHeightStr);
            float convertedWidth = DeviceUtil.ptToInch(pageWidth, dpi);
            float convertedHeight = DeviceUtil.ptToInch(pageHeight, dpi);

            // 출력 해상도 지정
            validPixels = computePixelCount(convertedWidth, convertedHeight, dpi);
            printDpi = dpi;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }

        return 0; // SUCCESS
    }

    public int getmPrintDPI() {
        return printDpi;
    }

    public float getmValidPixels() {
        return validPixels;
    }

    public void initQualityLow(GlobalConfig mGlobalConfig) {
        PageTag tempPage = null;
        int result = -1;

        try {
            if (mGlobalConfig.getmQualityLowBaseObj() != null){
                ArrayList<PageTag> pageTagList = mGlobalConfig.getmQualityLowBaseObj().getBook().getPageTags();

                for (PageTag aPage : pageTagList) {
                    if (aPage != null) {
                        // For editor numbers 3050 and 3051 the first page of type page is used;
                        // any other editor uses the first non-null page. A null along the way is
                        // caught, leaves no page chosen and gives result -1.
                        if (mGlobalConfig.getEditorNum().equalsIgnoreCase("3050") || mGlobalConfig.getEditorNum().equalsIgnoreCase("3051")) {
                            // page type인것만 처리
                            if (aPage.getType() != null && aPage.getType().equalsIgnoreCase("page")) {
                                tempPage = aPage;
                                break;
                            }
                        }else{// 그 외에는 첫번째 pagetag 사용
                            tempPage = aPage;
                            break;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (tempPage != null)
            result = checkValidPixels(mGlobalConfig.getConfigXMLObj(), tempPage);

        if ( result < 0 ) { //error
            String errorMsg = "";
            switch (result) {
                case -1:
                    errorMsg = context.getString(R.string.validpixels_initerror);
                    break;
                case -2:
                    errorMsg = context.getString(R.string.validpixels_error);
                    break;
            }

            AlertDialog.Builder ab=new AlertDialog.Builder(context);
            ab.setTitle("알림");
            ab.setCancelable(false);
            ab.setMessage(errorMsg);
            ab.setNeutralButton("확인",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            }).show();
        }
    }

    /**
     * An image is low quality when its area is under a quarter of validPixels. With 7,200,000 the
     * limit is 1,800,000, so 1200 by 1500 passes and 1000 by 1500 fails.
     */
    public boolean isQualityLow_imageSelector(float imgWidth, float imgHeight) {
        Log.i("dev", "imgWidth : " + imgWidth + " / imgHeight : " + imgHeight);
        if((imgWidth * imgHeight) >= (validPixels/4))
            return false;
        else
            return true;
    }

    public void setmPrintDPI(int mPrintDPI) {
        this.printDpi = mPrintDPI;
    }

    public void setmValidPixels(float mValidPixels) {
        this.validPixels = mValidPixels;
    }
}
