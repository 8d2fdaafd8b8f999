/*
 * A rounded progress bar view drawn in four layers each frame: a stroked border, a background
 * image clipped to the rounded box, a foreground image clipped to a box whose width scales with
 * progress, and a percentage or status text. Callers feed counts through setTotalAndCurrentCount,
 * which only stores them and requests a redraw. onDraw derives the ratio from displayCount and
 * then moves displayCount one step toward currentCount, posting another redraw until they meet.
 * onSizeChanged must run before the first draw because it builds boundsRect, the corner radius and
 * the text baseline. maskPaint and textPaint are shared across draw calls, so each draw method
 * sets an xfermode and clears it again.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taltevik.b2c.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 秒杀进度条
 * （1）进度条带有进度动画的展示
 * （2）进度条上显示已抢百分比，#%形式；即将满或已满时显示对应文案
 */
public class MiaoshaProgressView extends View {

    private int totalCount;//总个数
    private int currentCount;//目标进度number
    private int grabCount;//已抢件数
    /**
     * Rounded to two decimals in onDraw; it sets both the foreground width and the region where
     * the text turns white.
     */
    private float progressRatio;//百分比
    /**
     * When animated is true, onDraw moves this by one per frame; when it is false, onDraw copies
     * currentCount into it before drawing.
     */
    private int displayCount;//当前绘制的进度，逐步趋近目标进度

    private int progressColor;//进度条边框的颜色
    private int textColor;//文本的颜色
    private boolean animated;//是否需要加载进度动画

    private float strokeWidth;//边线宽度
    private float cornerRadius;//圆角半径

    private String fullText;//进度已满时显示
    private String nearlyFullText;//进度即将满时显示

    private float textSize;//字体大小
    private int viewWidth;//自定义View的宽度
    private int viewHeight;//自定义View的高度
    private RectF boundsRect;//边框矩形区域

    private Paint borderPaint;//画笔，用于绘制边框
    private Paint maskPaint;//画笔，用于绘制内容遮罩
    private Paint textPaint;//画笔，用于绘制文字

    private float textBaseline;//baseline
    private float nearlyFullTextWidth;//即将满时文本的宽度
    private float fullTextWidth;//已满时文本的宽度

    private Bitmap offscreenBitmap;//绘制背景用的内存bitmap
    private Bitmap progressBitmap;//进度条前景图
    private Bitmap backgroundBitmap;//进度条背景图

    private PorterDuffXfermode srcInXfermode;//用于在内存中绘制遮罩层

    public MiaoshaProgressView(Context context) {
        this(context, null);
    }

    public MiaoshaProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaints();
    }

    /**
     * 获取在layout xml文件中设置的属性值
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.MiaoshaProgressView);
        progressColor = array.getColor(R.styleable.MiaoshaProgressView_progressColor, 0xFFFF3C32);
        textColor = array.getColor(R.styleable.MiaoshaProgressView_textColor, 0xFFFF3C32);
        strokeWidth = array.getDimension(R.styleable.MiaoshaProgressView_strokeWidth, dpToPx(2));
        fullText = array.getString(R.styleable.MiaoshaProgressView_fullText);
        // A missing attribute becomes an empty string so that measureText in initPaints always
        // receives a string.
        if (fullText == null) {
            fullText = "";
        }
        nearlyFullText = array.getString(R.styleable.MiaoshaProgressView_nearlyFullText);
        if (nearlyFullText == null) {
            nearlyFullText = "";
        }
        textSize = array.getDimension(R.styleable.MiaoshaProgressView_textSize, spToPx(8));
        animated = array.getBoolean(R.styleable.MiaoshaProgressView_animated, true);

        array.recycle();
    }

    /**
     * Must run after initAttributes, because it reads strokeWidth, progressColor, textSize and
     * both status texts.
     */
    private void initPaints() {
        //初始化画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(progressColor);

        // No color is set, so the default opaque black is used; it only serves as the shape that
        // the SRC_IN image draws keep.
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);

        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // Measured once here, so the centring of the status texts in drawText assumes textSize and
        // the texts do not change later.
        nearlyFullTextWidth = textPaint.measureText(nearlyFullText);
        fullTextWidth = textPaint.measureText(fullText);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //获取当前view宽、高
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Half the height makes both ends fully round.
        cornerRadius = viewHeight / 2.0f;

        // Inset by strokeWidth on every side; for example, width 200 and stroke 2 give a box from
        // 2 to 198.
        boundsRect = new RectF(strokeWidth, strokeWidth,
                viewWidth - strokeWidth, viewHeight - strokeWidth);
        // Dropping the cached bitmap makes drawBackgroundImage allocate one at the new size.
        offscreenBitmap = null;

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically using integer font metrics; for example, height 20, ascent
        // -10 and descent 3 give 10 - (1 + -5) = 14.
        textBaseline = viewHeight / 2 - (fontMetrics.descent / 2 + fontMetrics.ascent / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //这里把自定义view的任务分为四步去做，边框绘制，内容绘制，进度绘制，文字绘制
        if (!animated) { //不需要动画效果，则直接绘制
            displayCount = currentCount;
        }

        //计算进度百分比
        if (totalCount == 0) {
            progressRatio = 0;
        } else {
            // Formats with US symbols so that parseFloat always sees a '.' separator, whatever the
            // device locale; for example, 1 of 3 becomes "0.33" and then 0.33.
            progressRatio = Float.parseFloat(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format((float) displayCount / (float) totalCount));
        }

        //绘制背景边框
        drawBorder(canvas);

        //绘制内容
        drawBackgroundImage(canvas);

        //绘制进度
        drawProgress(canvas);

        //绘制文本
        drawText(canvas);

        //页面重绘，二次动画绘制
        if (displayCount != currentCount) {
            // Steps one unit per frame and posts another redraw until displayCount reaches
            // currentCount; for example, going from 0 to 50 takes 50 more frames.
            if (displayCount < currentCount) {
                displayCount++;

            } else {
                displayCount--;

            }
            postInvalidate();
        }

    }

    /**
     * 绘制边框（空心矩形）
     */
    private void drawBorder(Canvas canvas) {
        //绘制空心矩形边框
        canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, borderPaint);
    }

    /**
     * 绘制内容（背景图片）
     * 关键：PorterDuffXfermode
     */
    private void drawBackgroundImage(Canvas canvas) {

        //创建一个内存画布
        if(offscreenBitmap == null ){
            // Allocated lazily and reused across frames until onSizeChanged clears it.
            offscreenBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas memoryCanvas = new Canvas(offscreenBitmap);
        //获取背景图片bitmap
        if(backgroundBitmap==null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_miaosha_progress); //背景图
        }

        // Draws the opaque rounded shape first, so the SRC_IN image draw that follows keeps only
        // the pixels inside it.
        memoryCanvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, maskPaint);
        // Set only after the shape is drawn, and cleared at the end, because drawProgress reuses
        // maskPaint and needs a plain shape draw first.
        maskPaint.setXfermode(srcInXfermode);
        // A null source rectangle scales the whole image into boundsRect.
        memoryCanvas.drawBitmap(backgroundBitmap, null, boundsRect, maskPaint);

        canvas.drawBitmap(offscreenBitmap, 0, 0, null);

        //复位
        maskPaint.setXfermode(null);
    }

    /**
     * 绘制进度
     */
    private void drawProgress(Canvas canvas) {
        // At zero progress, nothing is allocated or drawn.
        if(progressRatio != 0){
            //创建一个内存画布
            Bitmap memoryBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas memoryCanvas = new Canvas(memoryBitmap);
            //获取前景图片bitmap
            if(progressBitmap==null) {
                progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fg); //前景图
            }
            // The right edge is (viewWidth - strokeWidth) * ratio; for example, 200, 2 and 0.5
            // give 99. The image is still scaled to the full boundsRect, so the clip reveals its
            // left part rather than squeezing it.
            memoryCanvas.drawRoundRect(new RectF(strokeWidth, strokeWidth,
                    (viewWidth - strokeWidth) * progressRatio, viewHeight - strokeWidth), cornerRadius, cornerRadius, maskPaint);
            maskPaint.setXfermode(srcInXfermode);
            memoryCanvas.drawBitmap(progressBitmap, null, boundsRect, maskPaint);

            canvas.drawBitmap(memoryBitmap, 0, 0, null);

            //复位
            maskPaint.setXfermode(null);
        }

    }

    /**
     * 绘制文字，两遍绘制，一遍窗口上，一遍进度条上
     */
    private void drawText(Canvas canvas) {
        // "#%" multiplies by 100 and shows no decimals, so 0.33 prints as "33%".
        DecimalFormat decimalFormat = new DecimalFormat("#%");
        String progressRatioText = decimalFormat.format(progressRatio);
        String miaoshaJianCountText = String.format("已抢%s件", grabCount);
        float progressRatioTextWidth = textPaint.measureText(progressRatioText);

        Bitmap memoryBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas memoryCanvas = new Canvas(memoryBitmap);

        textPaint.setColor(textColor);
        //绘制文字，前提是进度不满
        if (progressRatio < 0.95f) {
            //绘制“23%”文本
            memoryCanvas.drawText(progressRatioText, viewWidth - progressRatioTextWidth - dpToPx(10), textBaseline, textPaint);

        } else {//95%以上时，必要判断是否已满了
            // At or above 0.95, the centred status text replaces the percentage; for example, 96
            // of 100 shows the nearly-full text, and only displayCount reaching totalCount shows
            // the full text.
            if (displayCount < totalCount) {//未满时，显示即将满的文本
                memoryCanvas.drawText(nearlyFullText,
                        viewWidth / 2 - nearlyFullTextWidth / 2.0f, textBaseline, textPaint);
            } else { //已满时，显示已满的文本
                memoryCanvas.drawText(fullText, viewWidth / 2 - fullTextWidth / 2.0f, textBaseline, textPaint);
            }

        }
        // SRC_IN paints white over only the text pixels that fall inside the progress region, so
        // text over the foreground turns white while the rest keeps textColor.
        textPaint.setXfermode(srcInXfermode);
        textPaint.setColor(Color.WHITE);
        memoryCanvas.drawRoundRect(new RectF(strokeWidth, strokeWidth,
                (viewWidth - strokeWidth) * progressRatio, viewHeight - strokeWidth), cornerRadius, cornerRadius, textPaint);
        canvas.drawBitmap(memoryBitmap, 0, 0, null);

        textPaint.setXfermode(null);
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 2dp at density 1.5
     * gives 3.5, which truncates to 3.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private int spToPx(float sp) {
        // scaledDensity also includes the user's font-size setting.
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }

    /**
     * 设置数据
     */
    public void setTotalAndCurrentCount(int totalCount, int currentCount, int grabCount) {
        this.totalCount = totalCount;
        // Clamps the target to the total; for example, total 100 and current 120 store 100.
        // grabCount is stored unclamped.
        this.currentCount = currentCount <= totalCount ? currentCount : totalCount;
        this.grabCount = grabCount;
        // postInvalidate can be called from any thread.
        postInvalidate();
    }
}
