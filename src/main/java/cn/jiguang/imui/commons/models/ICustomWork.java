package cn.jiguang.imui.commons.models;

/**
 * The payload of a work-card message: its JSON content.
 */
public interface ICustomWork {

    String getContent();
}
