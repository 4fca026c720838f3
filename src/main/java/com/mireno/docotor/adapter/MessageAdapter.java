/*
 * Builds the message list with a synthetic first row. updateData clears the list, inserts a row
 * whose nickname is "System message" and whose title is the data's sys_message, then appends the
 * real messages; addData appends further messages after them. getView styles position 0 as that
 * system row, with an icon, an arrow and no time. Every other row gets an avatar and a date and is
 * styled by its read status. Because rows are recycled through the ViewHolder tag, each branch
 * sets visibility and colors for every view it changes.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.utils.TXTimeUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.MessageBean;
import com.mireno.docotor.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: com.mireno.docotor.adapter.MessageAdapter.java
 * @Description: 消息列表适配器
 */
public class MessageAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private List<MessageBean.Message> messageList;

    private Context mContext;

    /**
     * The doctor avatar placeholder covers an empty URI, a failed load and loading;
     * resetViewBeforeLoading clears a recycled row's old avatar first.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_docotor_avatar)
            .showImageOnFail(R.drawable.default_docotor_avatar).
                    showImageOnLoading(R.drawable.default_docotor_avatar).
                    resetViewBeforeLoading(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    public MessageAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return null != messageList ? messageList.size() : 0;
    }

    @Override
    public MessageBean.Message getItem(int position) {
        return null != messageList ? messageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageBean.Message message = getItem(position);
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.message_list_item, null);
            viewHolder.imgMsg = (ImageView) convertView.findViewById(R.id.imgMsg);
            viewHolder.imgSys = (ImageView)convertView.findViewById(R.id.imgSys);
            viewHolder.imgNext=(ImageView)convertView.findViewById(R.id.imgNext);
            viewHolder.txtSummary = (TextView) convertView.findViewById(R.id.txtSummary);
            viewHolder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            viewHolder.layoutLinear=convertView.findViewById(R.id.layoutLinear);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 0 always holds the system row that updateData inserts, so the check is on
        // position rather than on message fields.
        if(0==position){
            viewHolder.imgSys.setImageResource(R.mipmap.news_ico_system);
            viewHolder.imgSys.setVisibility(View.VISIBLE);
            viewHolder.imgNext.setVisibility(View.VISIBLE);
            viewHolder.txtTime.setVisibility(View.GONE);
            // #ff222222 is the darker text color and #ff999999 the lighter one.
            viewHolder.txtSummary.setTextColor(Color.parseColor("#ff222222"));
            viewHolder.txtContent.setTextColor(Color.parseColor("#ff999999"));
        }else {
            viewHolder.imgSys.setVisibility(View.GONE);
            viewHolder.imgNext.setVisibility(View.GONE);
            viewHolder.txtTime.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(message.head, viewHolder.imgMsg, options);
            // Status 1 greys out both lines with the lighter color; any other status keeps them
            // dark.
            if(1==message.status){
                viewHolder.txtSummary.setTextColor(Color.parseColor("#ff999999"));
                viewHolder.txtContent.setTextColor(Color.parseColor("#ff999999"));
            }else{
                viewHolder.txtSummary.setTextColor(Color.parseColor("#ff222222"));
                viewHolder.txtContent.setTextColor(Color.parseColor("#ff222222"));
            }
            // The L suffix makes createtime times 1000 a long, so 1500000000 becomes 1500000000000
            // without int overflow before TXTimeUtil formats it as year-month-day.
            viewHolder.txtTime.setText(TXTimeUtil.convert2StringYMD(message.createtime * 1000L));
        }
        // Shared by both branches: the nickname goes on the first line and the title on the
        // second.
        viewHolder.txtSummary.setText(message.nickname);
        viewHolder.txtContent.setText(message.title);
        return convertView;
    }


    public void updateData(MessageBean.MessageData messageData){
        Logger.o(new Exception());
        if(null==this.messageList){
            this.messageList=new ArrayList<>();
        }
        // Clearing first means a second updateData does not duplicate the system row, while the
        // same list object is kept.
        this.messageList.clear();
        MessageBean.Message message=new MessageBean.Message();
        message.nickname="系统消息";
        message.title=messageData.sys_message;
        this.messageList.add(message);
        // messageData.message must not be null, since addAll throws on null.
        this.messageList.addAll(messageData.message);
        notifyDataSetChanged();
    }

    public void addData(MessageBean.MessageData messageData){
        Logger.o(new Exception());
        // Appends after the existing rows, so the system row stays at position 0; updateData must
        // have run first, because the list is only created there.
        this.messageList.addAll(messageData.message);
        notifyDataSetChanged();
    }

    public class ViewHolder {

        public ImageView imgMsg,imgSys,imgNext;

        public TextView txtSummary, txtContent, txtTime;

        public View layoutLinear;

    }
}
