/*
 * Draws the pull-to-refresh droplet: a circle at the top that stretches down into a teardrop and
 * shrinks as the finger drags. onTouchEvent turns the vertical drag into offsetY through
 * setOffsetY, which invalidates the view. draw sizes everything from the screen width on first
 * use, and update rebuilds the Path from offsetY on each draw. A drag past Y_OFFSET notifies the
 * attached XListView through isHeaderMaxHeight and resets the shape.
 */
package com.pellaro.aoao.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pellaro.aoao.GValue;

/**
 * 下拉刷新时绘制的拖拽水滴形状
 */
public class RefreshView extends View {
    private static final String TAG = "DM_RefreshView";
    /**
     * These sizes are static, shared by every instance and filled on the first draw; until then
     * they are 0.
     */
    static int BEZIER_OFFSET = 0;
    
    static int R = 0;
    private int offsetY;
    public XListView listView = null;
    private Path path;
    private boolean isReFreshed;
    private Paint paint;
    Context context;
    static int Y_OFFSET = 0;    //下拉触发刷新的Y距离
	int startX,startY,currentX,currentY;            //触摸的起始坐标和当前坐标

    public RefreshView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Adds a quadratic curve to (x2, y2) whose control point is the segment midpoint moved up and
     * left by BEZIER_OFFSET*span, so the neck bends more as the drag grows. addBcr2 moves it up
     * and right instead. The midpoint uses integer division before the float multiply.
     */
    static void addBcr(Path path, int x1,int y1, int x2, int y2, float span ){
    	int centX = (int)(((x1+x2)/2*1f));
    	int centY = (int)(((y1+y2)/2*1f));
    	
    	int t = (int)(BEZIER_OFFSET * span);
    	centX -= t;
    	centY -= t;
    	path.quadTo(centX, centY, x2, y2);
    }
    
    static void addBcr2(Path path, int x1,int y1, int x2, int y2, float span ){
    	int centX = (int)(((x1+x2)/2*1f));
    	int centY = (int)(((y1+y2)/2*1f));
    	
    	int t = (int)(BEZIER_OFFSET * span);
    	centX += t;
    	centY -= t;
    	path.quadTo(centX, centY, x2, y2);
    }
    
    
    @Override
    public void draw(Canvas canvas){
    	super.draw(canvas);
    	
    	//仅第一次取得参数
    	if( BEZIER_OFFSET == 0 ){
    		int sw = GValue.getSW();
    		BEZIER_OFFSET = sw/40;
    		R = sw/20;
    		Y_OFFSET = sw/2;
    	}
    	
    	update(canvas);
    }
    void init() {
        path = new Path();
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(com.pellaro.aoao.R.color.aoao_blue));
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	// Before the first draw Y_OFFSET is 0, and touches are consumed without changing the
    	// shape.
    	if( Y_OFFSET == 0 ){
    		return true;
    	}
        currentX = (int) event.getX();
        currentY = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startX = currentX;
            startY = currentY;
            break;
        case MotionEvent.ACTION_MOVE:
            int offsetY = currentY - startY;
            if (offsetY > Y_OFFSET && startY > 0) {    //下拉到指定距离 ，事件通报给列表(以RefreshView上部Y坐标为参照)
                // listView must be set before a drag gets this far.
                listView.isHeaderMaxHeight();
                
                setOffsetY(0);
                currentX = currentY = startX = startY = 0;
                return true;
            }
            setOffsetY(offsetY);
            
            break;
        case MotionEvent.ACTION_CANCEL:    
        case MotionEvent.ACTION_UP:
        	setOffsetY(0);
        	currentX = currentY = startX = startY = 0;
          break;
        }
        return true;
    }
    
    public boolean isReFreshed() {
        return isReFreshed;
    }
    
    public void setOffsetY(int offsetY) {
    	this.offsetY = offsetY;        		
    	// Negative offsets (dragging up) are stored but do not trigger a redraw.
    	if( this.offsetY >= 0 ){
    		invalidate();
    	}
    }
    
        void update(Canvas canvas) {
        path.reset();
        
        int x,y,width = getWidth(),height = getHeight();
        // The measured height is replaced by a fixed 730, so mSpan reaches 1 only after a 730 px
        // drag and then the radius r drops to 0 and stays there.
        height = 730;       
        // mSpan is the drag fraction in 0..1, and the top radius shrinks with it: with R 54 and
        // offsetY 365, mSpan is 0.5 and r is 27.
        float span = offsetY * 1f, mSpan = Math.min(1f, span/height);
        
        int r = (int) (R * (1 - mSpan));
        // Outline order: top-right quarter of the circle, curve down to the cap at y, half circle
        // under the cap from x2 to x1, curve back up to the circle's left point, then the top-left
        // quarter back to the start.
        x = width/2; y= 0;
        path.moveTo(x, y);
        path.arcTo(new RectF(width/2 - r, 0, width/2 + r, r*2), -90f, 90f);
        
        isReFreshed = false;
        
        // 右侧圆拖拽效果
        int x2 = (int) (width/2 + r - r*mSpan);
        // The cap drops by 9*r*mSpan and narrows to about 2r(1-mSpan). With r 27 and mSpan 0.5, y
        // is 27+121 = 148, the cap is 27 px wide and bottomRadius is 13.
        y = r + (int) (9f * (r * mSpan));
        
        // 中部圆角效果
        int x1 = (int) (width/2 - r + r*mSpan);
        addBcr(path, width/2 + r , r, x2, y, mSpan);
        
        
        int bottomRadius = (x2-x1)/2;
        path.arcTo(new RectF(x1, y -bottomRadius, x2, y + bottomRadius), 0f, 180f);
        
        addBcr2(path, x1, y, width/2 - r, r, mSpan);
        
        path.arcTo(new RectF(width/2 - r, 0, width/2 + r, r*2), 180f, 90f);        
      
      path.setFillType(Path.FillType.WINDING);
      canvas.drawPath(path, paint);
    }
}
