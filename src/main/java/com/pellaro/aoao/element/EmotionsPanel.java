/*
 * Builds an emoji panel inside a given container: three ViewPager pages of emoji grids, each
 * ending in a delete key, with an animated dot marking the current page. Tapping an emoji appends
 * its SmileUtils text to the EditText. The delete key removes a whole emoji code or one character
 * before the cursor. The shift button toggles between the panel and the soft keyboard.
 * ViewPagerDot looks up its views through the panel, so it is built only after the panel is
 * inflated.
 */
package com.pellaro.aoao.element;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellaro.aoao.R;
import com.pellaro.aoao.adapter.ExpressionAdapter;
import com.pellaro.aoao.adapter.ExpressionPagerAdapter;
import com.pellaro.aoao.utils.SmileUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EmotionsPanel {
	private Activity    activity;
	private View        panel;
	private EditText    mEditTextContent;
	private ViewPager   expressionViewpager;
	private ViewPagerDot pagerDot;
	
	/**
	 * Searches the inflated panel, not the activity; ViewPagerDot relies on this for its dot
	 * views.
	 */
	public View findViewById(int id) {
		return panel.findViewById(id);
	}
	
	public EmotionsPanel  (  Activity act , final FrameLayout container  , final EditText  edittext , final View shiftbtn , final InputMethodManager mInputMgr ){
		this.activity = act;
		this.mEditTextContent = edittext;
		this.panel = LayoutInflater.from(activity).inflate(R.layout.emotions_panel, null);
		this.expressionViewpager = (ViewPager) panel.findViewById(R.id.vPager);
		List<String> reslist = InputerBar.getExpressionRes();
		List<View> views = new ArrayList<View>();
		List<String> rlist = new ArrayList<String>();
		// Pages hold entries 0-19, 20-39, then 40 up to SmileUtils.visibleEEs.length, so that
		// length must be at least 40 and reslist must hold that many entries, or subList throws.
		// Each page gets a trailing delete_expression key.
		rlist.addAll(reslist.subList(0, 20));
		rlist.add( "delete_expression");
		View gv1 = getGridChildView(rlist, R.layout.expression_gridview);
		views.add(gv1);
		rlist.clear();
		rlist.addAll(reslist.subList(20, 40));
		rlist.add( "delete_expression");
		gv1 = getGridChildView(rlist, R.layout.expression_gridview);
		views.add(gv1);
		rlist.clear();
		rlist.addAll(reslist.subList(40, SmileUtils.visibleEEs.length));
		rlist.add( "delete_expression");
		gv1 = getGridChildView(rlist, R.layout.expression_gridview);
		views.add(gv1);
		this.expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		container.addView(this.panel);
		this.pagerDot = new ViewPagerDot( this.expressionViewpager );
		// Three dots to match the three pages built above; changing the page count means updating
		// both.
		pagerDot.initDot( 3 );
		shiftbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Showing the panel hides the keyboard, and hiding the panel asks for the keyboard
				// again, so only one of the two is requested at a time.
				if ( container.getVisibility() == View.VISIBLE ) {
					container.setVisibility(View.GONE);
				    mInputMgr.showSoftInput(mEditTextContent, 0);					
				}else{
					container.setVisibility(View.VISIBLE);
					mInputMgr.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);	
				}
			}
		});
	}

	/**
	 * 表情页的gridview
	 * 
	 * @param listX 该页的表情文件名
	 * @param gridViewRes gridview的布局资源
	 * @return 表情页
	 */
	private View getGridChildView(List<String> listX , int gridViewRes ) {
		
		// Each page inflates its own grid layout with its own adapter over a private copy of the
		// names.
		View view =  View.inflate(activity, gridViewRes, null);
		final ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		// 复制一份，传入的列表会被调用方清空重用
		List<String> list = new ArrayList<String>();
		list.addAll(listX);
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter( activity , 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = (String) expressionAdapter.getItem(position);
				try {
					// Names starting with ee_ are public static String fields of SmileUtils. The
					// field's value is turned into emoji text and appended at the end of the text,
					// not at the cursor.
					if (filename.startsWith("ee_")) { // 表情，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.pellaro.aoao.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText( activity,(String) field.get(null)));
					} else { // 删除文字或者表情
						// Delete does nothing on empty text or with the cursor at position 0.
						if ("delete_expression".equals(filename) && !TextUtils.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText().toString().substring(0, selectionStart);
								// Looks back to the last [ before the cursor. If the text from
								// there to the cursor is a SmileUtils key, the whole code is
								// removed, else one character. E.g. "ab[x]" with the cursor at 5
								// gives i = 2 and span "[x]"; if that is a key, positions 2-5 go,
								// otherwise only the ] goes.
								int i = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = body.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText().delete(i, selectionStart);
									else
										mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
								} else {
									mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}

					}
				} catch (Exception e) {
				}

			}
		});
		return view;

	}

	public class ViewPagerDot {
		private ImageView curDot;
		private LinearLayout dotContain;
		/**
		 * Number of pages shown, reset by initDot.
		 */
		private int       pageSize = 1;
		/**
		 * Width of the cursor dot; one page step moves the dot by this many pixels.
		 */
		private int       offset;
		private int       curPos = 0;
		
		public ViewPagerDot ( ViewPager  pager ){
			this.curDot = (ImageView)findViewById(R.id.cur_dot);
			this.dotContain = (LinearLayout) findViewById( R.id.dot_contain );
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
				@Override
				public void onPageSelected(int position) {
					ViewPagerDot.this.moveCursorTo( position , 300);								
					super.onPageSelected(position);
				}				
			});
			// Re-reads the dot width before every draw; returning true lets the draw go ahead.
			curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					ViewPagerDot.this.offset = curDot.getWidth();
					return true;
				}
			});
		}
		
		/**
		 * Clears old dots and adds size equal-weight dots that share the row. When size is 0 or
		 * less it returns false and leaves the row empty.
		 */
		boolean initDot ( int size ){
			this.pageSize = size;
			dotContain.removeAllViews();
			if ( this.pageSize > 0 ) {
				for ( int  i=0 ; i< this.pageSize ; i++ ){
					ImageView dotView = new ImageView(activity);
					dotView.setImageResource(R.drawable.dot1_w);
					dotView.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f) );
					dotContain.addView ( dotView  );
				}
				return true;
			}else{
				return false;
			}
		}
		
		private void moveCursorTo( int position , int time) {
			AnimationSet animationSet = new AnimationSet(true);
			// Slides from the old page's offset to the new one, e.g. with a 20 px dot, page 0 to 2
			// moves 0 to 40. curPos is updated first so the next move starts from here, and
			// setFillAfter keeps the dot at its end point.
			TranslateAnimation tAnim = new TranslateAnimation(offset * curPos, offset * position, 0, 0);
			this.curPos = position;
			animationSet.addAnimation(tAnim);
			animationSet.setDuration( time );
			animationSet.setFillAfter( true); 
			curDot.startAnimation( animationSet );
		}
	}
	
}
