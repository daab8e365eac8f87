/*
 * Backs a grid of user buttons with one list held statically for the whole process. The
 * constructor reads the saved users and a saved order string from Core.mainActivity attributes. It
 * then calls setUserJsonList, which rebuilds the list: it drops users whose yrql time has run out,
 * hands the list to JsonUser.getSpecialBtns, sorts by the saved order and puts the yrql button
 * first. popUser moves a user forward, and SaveUserListInfo saves the list again. The static
 * helpers search either the list or the grid's visible children.
 */
package com.pellaro.aoao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pellaro.aoao.Core;
import com.pellaro.aoao.R;
import com.pellaro.aoao.element.CircleImageView;
import com.pellaro.aoao.element.UserBtn;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsrBtnAdapter extends BaseAdapter implements ListAdapter{
	private final static String TAG = "DM_UsrBtnAdapter";
	/**
	 * Shared by every instance and by the static helpers; each setUserJsonList clears and refills
	 * it.
	 */
	public static ArrayList<JsonUser> usrList = new ArrayList<JsonUser>();
	private Context context;
	/**
	 * Comma-joined HuanXin ids, as written by SaveUserListInfo; the sort comparator reads
	 * positions in it.
	 */
	private String orderStr = null;
	/**
	 * Holds the grid from the last constructor call; getUserBtn and refreshYrqlTx see only the
	 * children it has laid out.
	 */
	private static GridView usrListView;
	
    public UsrBtnAdapter(Context ctx, GridView gridView)  {
    	context = ctx;
    	usrListView = gridView;
    	// getAttr answers "" when nothing was saved, so the sort below then finds no user in the
    	// saved order.
    	orderStr = Core.mainActivity.getAttr("AoAoUserListOrder");
    	String jsonStr = Core.mainActivity.getAttr("AoAoUserList");
    	// Nothing saved yet is an empty list, which still gets the special buttons.
    	if(jsonStr == null || jsonStr.isEmpty()) 
    		jsonStr = "[]";
    	try {
			// If the JSON fails to parse, the error is swallowed and usrList keeps whatever it
			// held before.
			setUserJsonList(new JSONArray(jsonStr));
		}catch (Exception e) {
		}
    }
	@Override
	public int getCount() {
		return usrList.size();
	}
	@Override
	public Object getItem(int arg0) {
		return usrList.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}
	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		JsonUser user = usrList.get(arg0);
        ViewHolder holder = null;  
        if( convertView== null){  
            holder = new ViewHolder();  
            try{
            	// If inflation throws, the error is only logged and convertView is still null when
            	// it is cast below.
            	convertView = LayoutInflater.from(context).inflate(  
            		R.layout.el_user_btn, null);   
            	holder.userName = (TextView) convertView.findViewById(R.id.usrBtnUsrName);
            	holder.msgCount = (TextView) convertView.findViewById(R.id.usrBtnMsgCount);
            	holder.imageView = (CircleImageView) convertView.findViewById(R.id.usrBtnImage);
            	convertView.setTag(holder); 
            }
            catch(Exception ec){
            	Log.e(TAG, ec.getMessage());
            }
        }else{  
            holder = (ViewHolder) convertView.getTag();  
        }
        // The cast requires the root of R.layout.el_user_btn to be a UserBtn.
        UserBtn btn = (UserBtn)convertView;
        btn.setUser(user);
        btn.RefreshImage();
        if(user.specialBtn == 3){
        	user.imageSrc = UserBtn.hasYrqlLikeMe ? R.drawable.btn_yrql_love : R.drawable.btn_yrql;
        }
        holder.userName.setText(user.getUserName());
        Integer msgCount = 0;
        try{ msgCount = user.getUnreadMsgCount(); } catch(Exception ec) { msgCount = 0; }
        holder.msgCount.setText(msgCount.toString());
        // The badge is hidden at 0, which includes the case where getUnreadMsgCount threw.
        holder.msgCount.setVisibility(msgCount==0? View.GONE :  View.VISIBLE);
		return convertView;
	}
	class ViewHolder{  
        TextView userName; 
        TextView msgCount;
        CircleImageView imageView;
    }  
	/**
	 * Saves only ordinary users (specialBtn 0). For example, users a and b give the order string
	 * "a,b," with a trailing comma.
	 */
	public void SaveUserListInfo() {
		JSONArray sa = new JSONArray();
		String order = "";
		for(int i=0; i<usrList.size(); i++){
			JsonUser u = usrList.get(i);
			if(u.specialBtn != 0)
				continue;
			sa.put(u.getJson());
			order += u.getHuanXinId()+",";
		}
		Core.mainActivity.setAttr("AoAoUserList", sa.toString());
		Core.mainActivity.setAttr("AoAoUserListOrder", order);
	}
	
	public void setUserJsonList(JSONArray jsonArray) {
		usrList.clear();
		for(int i=0; i<jsonArray.length(); i++){
			try {
				JSONObject usrJson = jsonArray.getJSONObject(i);
				JsonUser u = new JsonUser(usrJson);
				Long timeLeft = u.getYrqlTimeLeft();
				// A null time left keeps the user; 0 or any negative value drops it.
				if(timeLeft == null || timeLeft > 0)
					usrList.add(u);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//设置一些特殊按钮
		JsonUser.getSpecialBtns(usrList);
		
		// Users with a null HuanXin id go last. Otherwise they are ranked by indexOf in orderStr,
		// and ids that are not found go after the found ones. With orderStr "u2,u1,", u2 (position
		// 0) comes before u1 (position 3).
		Collections.sort(usrList, new Comparator<JsonUser>(){
			@Override
			public int compare(JsonUser o1, JsonUser o2) {
				if(o1.getHuanXinId() == null) 
					return 1;
				if(o2.getHuanXinId() == null) 
					return -1;
				int p1 = orderStr.indexOf(o1.getHuanXinId());
				int p2 = orderStr.indexOf(o2.getHuanXinId());
				if(p1 == p2) return 0;
				if(p1<0)return 1;
				if(p2<0)return -1;
				return p1-p2;
			}
		});
		//加上一些特殊按钮
		usrList.add(0, JsonUser.getYrqlBtn());
		this.notifyDataSetChanged();
	}

	/**
	 * Each match is moved to index JsonUser.specialBtnSize, just after the special buttons. The
	 * grid then scrolls to the top and the new order is saved.
	 */
	public void popUser(String huanxinId) {
		if(huanxinId == null)
			return;
		
		for(int i=0; i<usrList.size(); i++){
			JsonUser curUsr = usrList.get(i);
			if(huanxinId.equals(curUsr.getHuanXinId())){
				usrList.remove(i);
				usrList.add(JsonUser.specialBtnSize, curUsr);
			}
		}
		// set first.
		this.notifyDataSetChanged();
		usrListView.setSelection(0);
		SaveUserListInfo();
	}
	
	/**
	 * Matches on user id, not HuanXin id, and returns null when no user matches.
	 */
	public static JsonUser getUser(String userId){
		for(int i=0; i<usrList.size(); i++){
			JsonUser curUsr = usrList.get(i);
			if(userId.equals(curUsr.getUserId()))
				return curUsr;
		}
		return null;
	}
	
	/**
	 * Returns null when no grid has been set or when the matching button is not among the visible
	 * children.
	 */
	public static UserBtn getUserBtn(String huanxinId){
		if(usrListView == null)
			return null;
		int count = usrListView.getChildCount();
		for(int i=0; i<count; i++){
			UserBtn userBtn = (UserBtn) usrListView.getChildAt(i);
			JsonUser user = userBtn.getUser();
			if(huanxinId.equals(user.getHuanXinId()))
				return userBtn;
		} 
		return null;
	}

	public static void refreshYrqlTx() {
		if(usrListView == null)
			return ;
		
		int count = usrListView.getChildCount();
		for(int i=0; i<count; i++){
			UserBtn userBtn = (UserBtn) usrListView.getChildAt(i);
			JsonUser user = userBtn.getUser();
			if(user.isYrql()){
				// For yrql users the cached bitmap is removed first, so RefreshImage loads the
				// image again.
				ImageUtil.removeTxBitmapCache(user, true);
				userBtn.RefreshImage();
			}else{
				userBtn.RefreshImage();
			}
		}
	}
	/**
	 * Counts over the whole list, not only the visible buttons.
	 */
	public static int getYrqlCount() {
		int count=0;
		for(JsonUser user : usrList){
			if(user.isYrql()){
				count++;
			}
		}
		return count;
	}
}
