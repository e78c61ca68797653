package cn.jiguang.imui.messages;

/**
 * The chat list's style, handed to each view holder.
 */
public class MessageListStyle {
}
