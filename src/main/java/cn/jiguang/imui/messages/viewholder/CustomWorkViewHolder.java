/*
 * Draws a custom work card from the message's extend payload. The payload's JSON string holds a
 * second JSON string under "content". onBind builds a title TextView plus one colored block per
 * data entry, with a TextView for each detail line, and adds them all to the layout_top container.
 * Colors and text alignment follow the message's outgoing flag. Clicks and long clicks on the
 * container go to the listener fields of the base holder.
 */
package cn.jiguang.imui.messages.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.models.ICustomWork;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.utils.DisplayUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWorkViewHolder <MESSAGE extends IMessage> extends AvatarViewHolder<MESSAGE>{
    private LinearLayout layoutTop;
    private boolean isAdd =false;
    public CustomWorkViewHolder(RecyclerView.Adapter adapter, View itemView, boolean isOutgoing) {
        super(adapter, itemView, isOutgoing);
        layoutTop = itemView.findViewById(R.id.layout_top);
    }
    /**
     * Divides pixels by screen density and adds 0.5 before truncating, so it rounds; 300 px at
     * density 2.0 gives 150.
     */
    private int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        // Assumes the extend object is an ICustomWork; any other type throws ClassCastException,
        // which the catch below does not handle.
        ICustomWork work = (ICustomWork) message.getExtend();
        String item=  work.getContent();
        // Clears the container first, because a recycled holder would otherwise keep the previous
        // message's views.
        layoutTop.removeAllViews();
        if (item!=null){
            // A missing key or a bad number stops the build partway; views already added stay and
            // nothing is reported.
            try {
                JSONObject itemObj  = new JSONObject(item);
                String itemStr=  itemObj.getString("content");
                // "Height" is a numeric string read as dp and truncated, so "120.7" gives a 120 dp
                // minimum height.
                int layoutheight= (int)Float.parseFloat(itemObj.getString("Height"));
                layoutTop.setMinimumHeight(DisplayUtil.dp2px(mContext,layoutheight));
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                // Converts screen width to dp; 1080 px at density 3.0 gives 360 dp, so the card is
                // 234 dp wide.
                double screenWidthDp = dm.widthPixels / dm.density;
                int cardWidth =(int) (screenWidthDp * 0.65);
                boolean isOutGoing=message.isOutgoing();
                layoutTop.setMinimumWidth(DisplayUtil.dp2px(mContext,cardWidth));
                // The inner object needs "title" and a "data" array whose entries each hold a
                // "detail" array of strings.
                JSONObject obj  = new JSONObject(itemStr);
                String topStr =  obj.getString("title");
                TextView tvTop = new TextView(mContext);
                tvTop.setText(topStr);
                tvTop.setGravity(isOutGoing?Gravity.RIGHT:Gravity.LEFT);
                tvTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tvTop.setTextColor(isOutGoing?Color.WHITE:Color.rgb(51,51,51));
                // The title is 24 dp narrower than the card and has a fixed height of 27 dp.
                LinearLayout.LayoutParams lpTop = new LinearLayout.LayoutParams(DisplayUtil.dp2px(mContext,cardWidth-24),
                        DisplayUtil.dp2px(mContext,27));
                lpTop.setMargins(0, DisplayUtil.dp2px(mContext,3), 0, 0);
                lpTop.gravity = Gravity.LEFT;
                tvTop.setLayoutParams(lpTop);
                layoutTop.addView(tvTop);
                JSONArray dataArray = obj.getJSONArray("data");
                for (int i =0;i<dataArray.length();i++){
                    JSONArray detailArray = ((JSONObject)dataArray.get(i)).getJSONArray("detail");
                    LinearLayout mDetail = new LinearLayout(mContext);
                    mDetail.setOrientation(LinearLayout.VERTICAL);
                    // Allows 23 dp of padding, 14 dp per line and 8 dp between lines; three lines
                    // give 23+42+16 = 81 dp, and an empty detail array gives 15 dp.
                    int detailheight = 23+(detailArray.length()*14)+(detailArray.length()-1)*8;
                    LinearLayout.LayoutParams lpBlock =new LinearLayout.LayoutParams(DisplayUtil.dp2px(mContext,cardWidth-24),
                            DisplayUtil.dp2px(mContext,detailheight));
                    // Puts an 8 dp gap above every block except the first.
                    lpBlock.setMargins(0,i ==0?0:DisplayUtil.dp2px(mContext,8),0,0);
                    mDetail.setLayoutParams(lpBlock);
                    mDetail.setBackgroundColor(isOutGoing?Color.rgb(58,138,249):Color.rgb(230,230,230));
                    mDetail.setVerticalGravity(Gravity.CENTER_VERTICAL);
                    for (int j = 0;j<detailArray.length();j++){
                        String mDetailStr=  detailArray.getString(j);
                        TextView tvDetail = new TextView(mContext);
                        tvDetail.setText(mDetailStr);
                        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tvDetail.setTextColor(isOutGoing?Color.WHITE:Color.rgb(51,51,51));
                        // Detail lines are 20 dp narrower than their block and indented 10 dp.
                        // Each line after the first has 7 dp above it.
                        LinearLayout.LayoutParams lpDetail = new LinearLayout.LayoutParams(DisplayUtil.dp2px(mContext,cardWidth-24-20),
                                 DisplayUtil.dp2px(mContext,16));
                        lpDetail.setMargins(DisplayUtil.dp2px(mContext,10), j==0?0:DisplayUtil.dp2px(mContext,7), 0, 0);
                        lpDetail.gravity = Gravity.LEFT;
                        tvDetail.setLayoutParams(lpDetail);
                        mDetail.addView(tvDetail);
                    }
                    layoutTop.addView(mDetail);
                    isAdd=true;
                }
            }catch (JSONException | NumberFormatException e){

            }
        }
        // The listeners are set outside the try, so the card stays clickable even when the content
        // is null or fails to parse.
        layoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            }
        });
        layoutTop.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMsgLongClickListener != null) {
                    mMsgLongClickListener.onMessageLongClick(message);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });


    }


    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }
}
