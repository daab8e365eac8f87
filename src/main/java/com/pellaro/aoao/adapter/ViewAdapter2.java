/*
 * Adapter that turns a list of chat messages into list rows, choosing a layout by message type and
 * by whether the current user sent it. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view tag, then on every call sets the timestamp and hands off to a
 * per-type handler. Text and voice rows show the sender's avatar through setTextOrVoiceComment.
 * Image rows show a local file or fall back to a remote download, with a caption read from a
 * message attribute. The sender is decided everywhere by comparing the message sender to
 * DreamApi.huanXinId.
 */
package com.pellaro.aoao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.MainActivity;
import com.pellaro.aoao.myapi.DreamApi;
import com.pellaro.aoao.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewAdapter2 extends BaseAdapter implements ListAdapter {
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;

    private Activity activity;

    private List<EMMessage> msgList;

    private static final String TAG = "DM_MsgViewAdapter";

    public final static String IMAGE_DIR = "chat/image/";

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated; fields a
     * layout lacks stay null, e.g. imageView on text rows.
     */
    class ViewHolder {
        TextView textView;
        TextView dateText;
        ImageView imageView;
        ImageView txImageView;
        View yrqlTaskTagOfImg;
    }

    public ViewAdapter2(Context context, List<EMMessage> list) {
        super();
        // The cast means the context passed in must be an Activity, otherwise construction throws
        // ClassCastException.
        this.activity = (Activity) context;
        // Kept by reference, so count and items are always read from the caller's current list
        // contents.
        this.msgList = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return msgList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * One type for each layout createViewByMessage inflates, so a list recycles a row only for a
     * message of the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = msgList.get(position);
        switch (message.getType()) {
            case TXT:
                return isFromMe(message) ? 0 : 1;
            case IMAGE:
                return 2;
            case VOICE:
                return isFromMe(message) ? 3 : 4;
            default:
                return IGNORE_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        EMMessage message = msgList.get(position);
        // A new row is inflated for this message's type and sender and its children are stored in
        // the tag; a recycled convertView reuses the holder from its tag.
        if (convertView == null) {
            try {
                holder = new ViewHolder();
                convertView = this.createViewByMessage(message, position);

                holder.dateText = (TextView) convertView.findViewById(R.id.msgViewDateText);

                holder.textView = (TextView) convertView.findViewById(R.id.msgViewText);
                switch (message.getType()) {
                    case TXT:
                        holder.txImageView = (ImageView) convertView.findViewById(R.id.msgViewTxtImgView);
                        // 动态设置最大宽度为屏幕宽度的一半
                        holder.textView.setMaxWidth((int)(GValue.getSW()*0.5));
                        break;
                    case IMAGE:
                        holder.imageView = (ImageView) convertView.findViewById(R.id.msgViewImage);
                        ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                        // Makes the image view a square whose side equals GValue.getSW(), the same
                        // value halved for the text width cap.
                        layoutParams.width = layoutParams.height = GValue.getSW();
                        holder.imageView.setLayoutParams(layoutParams);
                        break;
                    case VOICE:
                        holder.txImageView = (ImageView) convertView.findViewById(R.id.msgViewTxtImgView);
                        // 动态设置最大宽度为屏幕宽度的一半
                        holder.textView.setMaxWidth((int)(GValue.getSW()*0.5));
                        break;
                    default:
                        break;
                }
                // Looked up for every row type, though only handleImageMessage uses it.
                holder.yrqlTaskTagOfImg=convertView.findViewById(R.id.yrqlTaskTagOfImg);

                convertView.setTag(holder);
            } catch (Exception e) {
                Log.e(TAG, "error:" + e.getMessage());
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置时间戳
        holder.dateText.setText(getDateStr(message.getMsgTime()));

        // Filling runs on every call, for new and recycled rows alike, so each handler must set
        // every view it uses rather than rely on values left from an earlier message.
        switch (message.getType()) {
            case TXT:
                handleTxtMessage(message, holder, position, convertView);
                break;
            case IMAGE:
                handleImageMessage(message, holder, position, convertView);
                break;
            case VOICE:
                handleVoiceMessage(message, holder, position, convertView);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Formats a millisecond timestamp relative to local midnight today: today gives 上午 or 下午 plus
     * a 24-hour HH:mm, yesterday gives 昨天HH:mm, and anything older gives MM-dd.
     */
    private String getDateStr(long msgTime) {
        String dateStr = "";
        Date date = new Date(msgTime);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date dateStart = cal.getTime();
        // before() is strict, so a message at exactly 00:00:00.000 today falls to the yesterday
        // branch. Example: today at 14:05 gives 下午14:05, because the hour is never converted to
        // 12-hour form.
        if(dateStart.before(date)){
            dateStr += (date.getHours() < 12 ? "上午" : "下午")
                    + getNumStr(date.getHours()) + ":"
                    + getNumStr(date.getMinutes());

        } else {
            // Moves the midnight back one day; a message sent yesterday at 09:03 then gives
            // 昨天09:03.
            cal.add(Calendar.DATE, -1);
            Date dBefore = cal.getTime();
            if(dBefore.before(date)){
                dateStr += "昨天" + getNumStr(date.getHours()) + ":"
                        + getNumStr(date.getMinutes());
            } else {
                // Older messages drop the time and the year, e.g. 5 March of any earlier year
                // gives 03-05.
                DateFormat df = new SimpleDateFormat("MM-dd");
                dateStr = df.format(date);
            }
        }

        return dateStr;
    }

    /**
     * Left-pads single-digit values with a zero: 7 gives 07, while 12 stays 12.
     */
    private String getNumStr(int num){
        String nS = num + "";
        if(nS.length() == 1){
            nS = "0" + nS;
        }
        return nS;
    }

    /**
     * A message counts as sent by the current user only when its sender id equals
     * DreamApi.huanXinId.
     */
    private boolean isFromMe(EMMessage message) {
        return DreamApi.huanXinId.equals(message.getFrom());
    }

    /**
     * A message is a yrql task when its yrql_task string attribute is present and non-empty; if
     * reading the attribute throws, the result stays false.
     */
    private boolean isYrqlTask(EMMessage message) {
        boolean yrqlTask = false;
        try {
            yrqlTask = !TextUtils.isEmpty(message.getStringAttribute("yrql_task"));
        } catch (Exception e) {
            // attribute missing: not a yrql task
        }
        return yrqlTask;
    }


    /**
     * Chooses whose avatar goes in the avatar view: the user's own info for sent messages,
     * otherwise MainActivity.msgContrler.currentUser; position and convertView are not used.
     */
    private void setTextOrVoiceComment(EMMessage message, ViewHolder holder,
                                       int position, View convertView) {
        boolean fromMe = isFromMe(message);
        if (fromMe) {
            ImageUtil.displayImage(holder.txImageView, DreamApi.myInfo, 20);

        } else {
            ImageUtil.displayImage(holder.txImageView, MainActivity.msgContrler.currentUser, 20);
        }
    }

    private void handleTxtMessage(EMMessage message, ViewHolder holder,
                                  int position, View convertView) {
        // The cast holds because getView calls this only for TXT messages.
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        holder.textView.setText(txtBody.getMessage());

        setTextOrVoiceComment(message, holder, position, convertView);
    }

    private void handleVoiceMessage(EMMessage message, ViewHolder holder,
                                    int position, View convertView) {
        VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
        // Voice rows show the clip length followed by two single quotes, e.g. a length of 5 shows
        // 5''.
        holder.textView.setText(voiceBody.getLength() + "''");

        setTextOrVoiceComment(message, holder, position, convertView);
    }

    private void handleImageMessage(EMMessage message, ViewHolder holder,
                                    int position, View convertView) {
        holder.imageView.setVisibility(View.VISIBLE);
        holder.textView.setVisibility(View.VISIBLE);
        holder.dateText.setVisibility(View.VISIBLE);

        // Set on every bind, so a recycled row never keeps the previous message's tag visibility.
        holder.yrqlTaskTagOfImg.setVisibility(isYrqlTask(message) ? View.VISIBLE : View.GONE);

        ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
        String remoteUrl = imgBody.getRemoteUrl();
        String localUrl = imgBody.getLocalUrl();
        File file=new File(localUrl);
        if(file.exists()){ // 如果存在本地文件且存在则不要远程加载
            // The tag records which image this view should show right now; the download callback
            // below compares against it.
            holder.imageView.setTag(localUrl);
            Uri uri = Uri.fromFile(file);
            holder.imageView.setImageURI(uri);
        } else{
            holder.imageView.setTag(remoteUrl);
            ImageLoader.getInstance().displayImage(remoteUrl, holder.imageView,new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // A recycled row may be rebound to another message before the download
                    // finishes, so the bitmap is applied only if the view's tag still equals the
                    // URL that was loaded.
                    if(view.getTag().equals(imageUri)){
                        ImageView idView=(ImageView) view;
                        idView.setImageBitmap(loadedImage);
                    }
                }
                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        // The caption comes from the text attribute; when reading it throws, the caption stays
        // empty, so the previous row's text is still cleared.
        String text = "";
        try {
            text = message.getStringAttribute("text");
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        holder.textView.setText(text);
    }

    // create chat row view
    private View createViewByMessage(EMMessage message, int position) {

        boolean fromMe = isFromMe(message);

        View view = null;
        // Text and voice pick separate sent and received layouts by sender, while images use one
        // layout for both directions.
        switch (message.getType()) {
            case TXT:
                view = fromMe ? inflater.inflate(
                        R.layout.el_msg_view_txt_to, null) : inflater.inflate(
                        R.layout.el_msg_view_txt_from, null);

                break;
            case IMAGE:
                view = inflater.inflate(
                        R.layout.el_msg_view_img, null);
                break;
            case VOICE:
                view = fromMe ? inflater.inflate(
                        R.layout.el_msg_view_voice_to, null) : inflater.inflate(
                        R.layout.el_msg_view_voice_from, null);

                break;

            default:
                view = null;
        }
        return view;
    }
}
