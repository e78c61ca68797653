package cn.jiguang.imui.commons.models;

/**
 * A message of the chat list.
 */
public interface IMessage {

    /**
     * The message's extra payload; a work-card message carries an {@link ICustomWork}.
     */
    Object getExtend();

    boolean isOutgoing();
}
