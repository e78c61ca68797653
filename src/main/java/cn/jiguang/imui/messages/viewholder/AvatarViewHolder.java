/*
 * Base holder for chat bubbles. It keeps the item view's context and the click and long-click
 * listeners that the adapter hands in. onBind and applyStyle do nothing here and are meant for
 * subclasses. The adapter calls applyStyle once at creation, and on each bind calls setListeners
 * before onBind, so the listeners are already set when a subclass binds.
 */
package cn.jiguang.imui.messages.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

/**
 * Base of the chat list's bubbles: the item view's context and the list's click listeners.
 */
public abstract class AvatarViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
    protected Context mContext;
    protected MsgListAdapter.OnMsgClickListener<MESSAGE> mMsgClickListener;
    protected MsgListAdapter.OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;

    public AvatarViewHolder(RecyclerView.Adapter adapter, View itemView, boolean isOutgoing) {
        super(itemView);
        mContext = itemView.getContext();
    }

    public void setListeners(MsgListAdapter.OnMsgClickListener<MESSAGE> clickListener,
                             MsgListAdapter.OnMsgLongClickListener<MESSAGE> longClickListener) {
        mMsgClickListener = clickListener;
        mMsgLongClickListener = longClickListener;
    }

    public void onBind(MESSAGE message) {
    }

    public void applyStyle(MessageListStyle style) {
    }
}
