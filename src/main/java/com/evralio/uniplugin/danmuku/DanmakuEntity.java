package com.evralio.uniplugin.danmuku;

/**
 * One danmaku line: who (name, avatar url) and what was said.
 */
public class DanmakuEntity {
    private String name;
    private String avatar;
    private String text;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
