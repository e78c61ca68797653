/*
 * Holds the chat messages in order and shows each as a work card laid out for its direction.
 * getItemViewType maps outgoing messages to the send type and the rest to the receive type.
 * onCreateViewHolder turns that type back into both the inflated layout and the holder's direction
 * flag. Listeners stored on the adapter reach a holder only when it is bound, so a listener set
 * later applies to rows bound after that.
 */
package cn.jiguang.imui.messages;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.imui.R;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.viewholder.CustomWorkViewHolder;

/**
 * The chat list's adapter: each message is shown as a work card of its direction.
 */
public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<CustomWorkViewHolder<MESSAGE>> {
    /**
     * The view type alone decides both the layout and the direction flag, so the two values must
     * stay distinct.
     */
    private static final int TYPE_SEND_WORK = 0;
    private static final int TYPE_RECEIVE_WORK = 1;

    private final List<MESSAGE> mItems = new ArrayList<>();
    private final MessageListStyle mStyle = new MessageListStyle();
    private OnMsgClickListener<MESSAGE> mMsgClickListener;
    private OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMsgLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        mMsgClickListener = listener;
    }

    public void setMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        mMsgLongClickListener = listener;
    }

    public void addToEnd(List<MESSAGE> messages) {
        int start = mItems.size();
        mItems.addAll(messages);
        // The insert starts at the old size, so only the appended range is laid out again; an
        // empty list gives a zero-count insert.
        notifyItemRangeInserted(start, messages.size());
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isOutgoing() ? TYPE_SEND_WORK : TYPE_RECEIVE_WORK;
    }

    @Override
    public CustomWorkViewHolder<MESSAGE> onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isOutgoing = viewType == TYPE_SEND_WORK;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                isOutgoing ? R.layout.item_send_work : R.layout.item_receive_work, parent, false);
        CustomWorkViewHolder<MESSAGE> holder = new CustomWorkViewHolder<>(this, view, isOutgoing);
        // Style is applied once, when the holder is created, not on every bind.
        holder.applyStyle(mStyle);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomWorkViewHolder<MESSAGE> holder, int position) {
        // Listeners are handed over on every bind, so a recycled holder picks up listeners changed
        // since it was created; null listeners are passed on unchanged.
        holder.setListeners(mMsgClickListener, mMsgLongClickListener);
        holder.onBind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
