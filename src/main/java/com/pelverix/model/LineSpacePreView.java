/*
 * A TextView that shows a fixed sample text and restyles it from a ReaderStyle, so that a chosen
 * typeface, size, boldness and line spacing can be previewed. setReaderStyle stores the style,
 * applies the typeface, size and bold flag to the paint, and then sets extra line spacing. That
 * spacing is the sum of three parts: a term from the font size, a term from the line-spacing rate,
 * and a per-font correction looked up in a map. init fills that map before any style is set, with
 * values scaled by one dip in pixels.
 */
package com.pelverix.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.core.ReaderStyle;

import java.util.HashMap;
import java.util.Map;

/**
 * 行间距预览;
 */
public class LineSpacePreView extends TextView {

    /**
     * Fixed text that init sets as the view's content, so the preview always shows the same
     * passage.
     */
    private final String drawTxt="\u5c31\u662f\u56e0\u4e3a\u5e74\u8f7b\uff0c\u6240\u6709\u7684\u60b2\u4f24\u548c\u5feb\u4e50\u90fd\u663e\u5f97\u90a3\u4e48\u6df1\u523b\uff0c\u8f7b\u8f7b\u4e00\u78b0\u5c31\u60ca\u5929\u52a8\u5730\u3002\u65f6\u95f4\u5728\u8ba9\u4f60\u6210\u957f\u7684\u540c\u65f6\uff0c\u4e5f\u8ba9\u4f60\u770b\u5f00\u4e86\u8bb8\u591a\uff0c\u6ca1\u4ec0\u4e48\u975e\u4f60\u4e0d\u53ef\uff0c\u4e5f\u6ca1\u4ec0\u4e48\u4e0d\u53ef\u5931\u53bb\uff0c\u5c3d\u7ba1\u8270\u96be\uff0c\u4f9d\u7136\u575a\u5f3a\u3002";
    /**
     * Maps a font label, compared with FontStyle.getFontStyleLable, to extra line-spacing pixels;
     * labels that are not in the map add nothing.
     */
    private Map<String, Integer> fontSizeMap=null;
    /**
     * Pixels in one dip on this screen; it scales the map values and each step of the line-spacing
     * rate.
     */
    private int dipUnit=0;
    /**
     * Last style passed to setReaderStyle; getRowSpaceByReaderStyle reads it directly.
     */
    private ReaderStyle readerStyle=null;

    public LineSpacePreView(Context context) {
        this(context.getApplicationContext(), null);
        init();
    }

    public LineSpacePreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public LineSpacePreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setText(drawTxt);
        // Must be set before the map is filled, because every map value is a multiple of it.
        dipUnit= ScreenUtil.dip2px(getContext(),1);
        fontSizeMap=new HashMap<String, Integer>();
        //在不同字体中，行间距有差异性，添加以下修正数据;
        fontSizeMap.put("\u65b9\u6b63\u5b8b\u523b\u672c\u79c0\u6977\u4f53",dipUnit*2);
        fontSizeMap.put("\u65b9\u6b63\u8424\u96ea\u4f53", dipUnit * 2);
        fontSizeMap.put("\u65b9\u6b63\u9f99\u722a\u4f53", dipUnit * 1);
        fontSizeMap.put("\u65b9\u6b63\u55b5\u545c\u4f53", dipUnit * 3);
        fontSizeMap.put("\u65b9\u6b63\u4e66\u5b8b\u4f53", dipUnit * 3);
        fontSizeMap.put("\u65b9\u6b63\u4eff\u5b8b\u4f53", dipUnit * 3);
        fontSizeMap.put("\u65b9\u6b63\u6977\u4f53", dipUnit * 4);
        fontSizeMap.put("\u65b9\u6b63\u9ed1\u4f53",dipUnit*3);
        // This label gets a correction of 0, the same result as a label that is missing from the
        // map.
        fontSizeMap.put("\u9ed8\u8ba4", 0);
    }

    /**
     * A null style stores null and leaves the paint unchanged, but the view is still invalidated.
     */
    public void setReaderStyle(ReaderStyle tmpReaderStyle){
        readerStyle=tmpReaderStyle;
        initTextPaintByReaderStyle(readerStyle);
        invalidate();
    }

    private void initTextPaintByReaderStyle(ReaderStyle rs){
        if(rs==null||getPaint()==null){
            return;
        }
        this.getPaint().setTypeface(FontStyle.getTypeface(rs.getFontStyle(), this.getContext()));
        this.getPaint().setTextSize(rs.getFontSize());
        if(rs.isBold())
            this.getPaint().setFakeBoldText(true);
        else
            this.getPaint().setFakeBoldText(false);

        // Adds the computed pixels to every line's height, with a multiplier of 1 so the font's
        // own line height is not scaled.
        this.setLineSpacing(getRowSpaceByReaderStyle(), 1);
    }

    /**
     * Example: font size 54 gives (54/3-18)*3 = 0, plus 42 is 42; a rate of 10.6 adds 0; a font
     * with no map entry adds 0. The total is 42 pixels.
     */
    private int getRowSpaceByReaderStyle(){
        int size1=getRowSpaceByTextSize(readerStyle.getFontSize());
        int size2=getRowSpaceByLineSpaceRate(readerStyle.getLineSpacing());
        String fontName=FontStyle.getFontStyleLable(readerStyle);
        int size3=0;
        if(fontSizeMap.containsKey(fontName)){
            size3=fontSizeMap.get(fontName);
        }
        size1=size1+42;
        return size1+size2+size3;
    }

    /**
     * Uses integer division, so 60 gives 20 and then (20-18)*3 = 6, while 45 gives 15 and then -9;
     * sizes below 54 reduce the spacing.
     */
    private static int getRowSpaceByTextSize(int fontSize){
        int reTmp=fontSize/3;
        reTmp=(reTmp-18)*3;
        return reTmp;
    }

    private int getRowSpaceByLineSpaceRate(float currLineSpaceRate){
        int currSpace=dipUnit;
        // Rates outside 10.1 to 11.1, and exactly 10.6, add no spacing.
        if(currLineSpaceRate<10.1f||currLineSpaceRate>11.1f||currLineSpaceRate==10.6f)
            return 0;
        float tmpDataNew=currLineSpaceRate-10.6f;
        float dataDelta=Math.abs(tmpDataNew);
        // Each tenth away from 10.6 adds one dip: 10.9 gives round(0.3*10) = 3 dips, and 10.3
        // gives the same 3 dips, negated below.
        currSpace=currSpace*Math.round(dataDelta*10.0f);
        if(tmpDataNew>0)
            return currSpace;
        return -1*currSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
