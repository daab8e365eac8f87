/*
 * Controls a guide overlay in the activity's layout: a mask that swallows touches, a hint image
 * placed under a target view, and a button. The button closes the mask unless a caller has
 * supplied its own click listener. showGuide positions the image and shows the mask; show shows
 * the mask with the button hidden at first.
 */
package com.pellaro.aoao.element;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.BaseActivity;
import com.pellaro.aoao.utils.ImageUtil;

//设置一个引导蒙板，上面有一个按钮，调用show时按钮会在2秒之后才会显示
public class Guide {
   private ImageView imageView;
   private Button  button;
   private View    mainGuideMask;
   private View.OnClickListener clickListener;
   
   BaseActivity activity;
   
   public Guide (BaseActivity activity){
	   this.activity = activity;
       // Views come from the activity, so its layout must already hold these ids when the Guide is
       // built.
       this.imageView = (ImageView) findViewById(R.id.mainGuideImage);
	   ViewGroup.LayoutParams lp = this.imageView.getLayoutParams();
	   lp.width = GValue.getSW(0.8);
	   // Keeps a 552:230 aspect ratio, e.g. a width of 864 gives a height of 360 after integer
	   // division.
	   lp.height =  lp.width * 230 / 552 ;
	   this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	   this.imageView.setLayoutParams(lp);
	   this.button = (Button)findViewById(R.id.mainGuideButton);
	   // The button's Y is set to half the screen width; the default close action restores this
	   // value.
	   this.button.setY(GValue.getSW(0.5));
	   this.mainGuideMask = findViewById( R.id.mainGuideMask );	    
	   this.mainGuideMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				// Consumes every touch, so views under the mask get none while it is shown.
				return true;
			}
		});
		this.button.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				// A listener from show or showGuide replaces the default close and stays set until
				// the next such call, so that listener must hide the mask itself. Passing null
				// brings the default back.
				if ( clickListener != null )  clickListener.onClick(v);
				else{
					BaseActivity.btnVoice();
					mainGuideMask.setVisibility(View.GONE);
					button.setY( GValue.getSW( 0.5 ) );
				}
			} 
	    });
   }
   
   private View findViewById( int id ){
	   return activity.findViewById( id );
   }

   public void showGuide ( View target , int imageSrc , View.OnClickListener listener ) {
	   float  x = target.getX(); 
	   float  y = target.getY() ;
	   // Places the image at the target's left edge, just below its bottom, in the target's parent
	   // coordinates as given by getX and getY.
	   showGuide( x , y + target.getHeight() , imageSrc , listener );
   }
   
   public void showGuide ( float x , float y  , int imageSrc , View.OnClickListener listener ) {
	   this.clickListener = listener;   
       this.imageView.setImageBitmap( ImageUtil.getBitmapByRes(activity, imageSrc) );
       this.imageView.setX(x);
       this.imageView.setY(y);
   	   this.mainGuideMask.setVisibility(View.VISIBLE);
   }
   
   public View getMask () {
	   return this.mainGuideMask;
   }
   
   /**
    * Loads the image but neither moves it nor shows the mask.
    */
   public ImageView getImageView ( int imageSrc ) {
	   this.imageView.setImageBitmap( ImageUtil.getBitmapByRes(activity, imageSrc) );
	   return this.imageView;
   }
   
   public void show( View.OnClickListener listener ) {
	   this.clickListener = listener;
	   this.button.setVisibility(View.GONE);
	   this.mainGuideMask.setVisibility(View.VISIBLE);
	   new Handler().postDelayed(new Runnable(){public void run() {  button.setVisibility(View.VISIBLE);  }}, 2000);
   }
   
   public void setButtonY( float y ) {
	   button.setY(y);
   }
}
